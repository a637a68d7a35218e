/*
 * Wire message holding one optional nested BlockHistory as field 1. The constructor runs clear(),
 * so a new instance starts with no field set. writeTo and computeSerializedSize test the same null
 * condition, which keeps the precomputed size equal to the bytes written. mergeFrom reads tags
 * until the input ends and fills or merges into history, and both parseFrom overloads run it on a
 * fresh instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class BlockUserNtf extends MessageNano
{
  private static volatile BlockUserNtf[] _emptyArray;
  public BlockHistory history;

  public static BlockUserNtf[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new BlockUserNtf[0];
        }
      }
    return _emptyArray;
  }

  public BlockUserNtf()
  {
    clear();
  }

  public BlockUserNtf clear()
  {
    this.history = null;
    // -1 marks the cached size as stale, so it is recomputed after the field changes.
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.history != null) {
      output.writeMessage(1, this.history);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.history != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.history);
    }

    return size;
  }

  public BlockUserNtf mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag) {
      case 0:
        return this;
      // Tag 10 is field 1 with the length-delimited wire type: (1 << 3) | 2.
      case 10:
          break;
      default:
        if (WireFormatNano.parseUnknownField(input, tag)) {
          continue;
        }
        return this;
      }

      // A second occurrence of field 1 merges into the existing history instead of replacing it.
      if (this.history == null) {
        this.history = new BlockHistory();
      }
      input.readMessage(this.history);
    }
  }

  public static BlockUserNtf parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new BlockUserNtf(), data);
  }

  public static BlockUserNtf parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new BlockUserNtf().mergeFrom(input);
  }
}
