/*
 * Wire message holding an int32 error (field 1) and a repeated list of nested BlockHistory
 * messages (field 2). clear() sets history to the shared empty array from
 * BlockHistory.emptyArray() rather than null. writeTo and computeSerializedSize walk the array the
 * same way, skipping null elements, so the predicted size equals the bytes written. mergeFrom
 * appends each run of field-2 entries to whatever history already holds.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetBlockHistoryRes extends MessageNano
{
  private static volatile GetBlockHistoryRes[] _emptyArray;
  public int error;
  public BlockHistory[] history;

  public static GetBlockHistoryRes[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetBlockHistoryRes[0];
        }
      }
    return _emptyArray;
  }

  public GetBlockHistoryRes()
  {
    clear();
  }

  public GetBlockHistoryRes clear()
  {
    this.error = 0;
    this.history = BlockHistory.emptyArray();
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.error != 0) {
      output.writeInt32(1, this.error);
    }
    if ((this.history != null) && (this.history.length > 0)) {
      for (int i = 0; i < this.history.length; i++) {
        BlockHistory element = this.history[i];
        // Null slots are skipped here and in computeSerializedSize, so they are dropped on a round
        // trip and the list shrinks.
        if (element != null) {
          output.writeMessage(2, element);
        }
      }
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
    }
    if ((this.history != null) && (this.history.length > 0)) {
      for (int i = 0; i < this.history.length; i++) {
        BlockHistory element = this.history[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(2, element);
        }
      }
    }

    return size;
  }

  public GetBlockHistoryRes mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag) {
      case 0:
        return this;
      case 8:
        this.error = input.readInt32();
        break;
      case 18:
        // Counts how many consecutive field-2 tags start at this point, reading ahead and then
        // rewinding, so the array is grown once for the whole run.
        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);

        int i = this.history == null ? 0 : this.history.length;
        BlockHistory[] newArray = new BlockHistory[i + arrayLength];
        if (i != 0) {
          System.arraycopy(this.history, 0, newArray, 0, i);
        }
        // Every element but the last is followed by readTag, which consumes the next field-2 tag.
        // The last is not, because the outer loop reads the tag that follows. Example: history has
        // 2 entries and 3 arrive, so newArray has 5 slots; indexes 2 and 3 are filled in this loop
        // and index 4 after it.
        while (i < newArray.length - 1) {
          newArray[i] = new BlockHistory();
          input.readMessage(newArray[i]);
          input.readTag();
          i++;
        }

        newArray[i] = new BlockHistory();
        input.readMessage(newArray[i]);
        this.history = newArray;
        break;
      default:
        if (WireFormatNano.parseUnknownField(input, tag))
          continue;
        return this;
      }
    }
  }
  public static GetBlockHistoryRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetBlockHistoryRes(), data);
  }

  public static GetBlockHistoryRes parseFrom(CodedInputByteBufferNano input) throws IOException {
    return new GetBlockHistoryRes().mergeFrom(input);
  }
}
