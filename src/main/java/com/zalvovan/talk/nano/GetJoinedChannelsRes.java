/*
 * Wire message holding an int32 error (field 1) and a repeated list of nested ChannelID messages
 * (field 2). Decoding merges rather than replaces: mergeFrom grows channels by each run of
 * consecutive field-2 entries and copies the entries already present, while error is overwritten.
 * Encoding writes error only when it is nonzero and writes each non-null channel as its own
 * length-delimited field. computeSerializedSize follows the same rules, so the two stay equal.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetJoinedChannelsRes extends MessageNano
{
  private static volatile GetJoinedChannelsRes[] _emptyArray;
  public int error;
  public ChannelID[] channels;

  public static GetJoinedChannelsRes[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetJoinedChannelsRes[0];
        }
      }
    return _emptyArray;
  }

  public GetJoinedChannelsRes()
  {
    clear();
  }

  public GetJoinedChannelsRes clear()
  {
    this.error = 0;
    // Starts from the shared empty array rather than null, so the append in mergeFrom begins with
    // zero existing entries. Both writeTo and mergeFrom also accept null.
    this.channels = ChannelID.emptyArray();
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.error != 0) {
      output.writeInt32(1, this.error);
    }
    if ((this.channels != null) && (this.channels.length > 0)) {
      for (int i = 0; i < this.channels.length; i++) {
        ChannelID element = this.channels[i];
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
    if ((this.channels != null) && (this.channels.length > 0)) {
      for (int i = 0; i < this.channels.length; i++) {
        ChannelID element = this.channels[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(2, element);
        }
      }
    }

    return size;
  }

  public GetJoinedChannelsRes mergeFrom(CodedInputByteBufferNano input)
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
        // Tag 18 is field 2 with the length-delimited wire type: (2 << 3) | 2. The call counts the
        // run of identical tags ahead, including the current one, without consuming them, so
        // arrayLength is at least 1.
        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);

        int i = this.channels == null ? 0 : this.channels.length;
        ChannelID[] newArray = new ChannelID[i + arrayLength];
        if (i != 0) {
          System.arraycopy(this.channels, 0, newArray, 0, i);
        }
        // Reads all but the last new element, each followed by readTag to step past the next tag
        // 18. The last is read after the loop because the outer loop reads the tag that follows
        // it. With 0 existing entries and 1 incoming, newArray has length 1 and this loop runs
        // zero times.
        while (i < newArray.length - 1) {
          newArray[i] = new ChannelID();
          input.readMessage(newArray[i]);
          input.readTag();
          i++;
        }

        newArray[i] = new ChannelID();
        input.readMessage(newArray[i]);
        this.channels = newArray;
        break;
      default:
        if (WireFormatNano.parseUnknownField(input, tag))
          continue;
        return this;
      }
    }
  }
  public static GetJoinedChannelsRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetJoinedChannelsRes(), data);
  }

  public static GetJoinedChannelsRes parseFrom(CodedInputByteBufferNano input) throws IOException {
    return new GetJoinedChannelsRes().mergeFrom(input);
  }
}
