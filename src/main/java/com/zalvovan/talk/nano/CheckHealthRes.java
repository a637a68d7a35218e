/*
 * Wire message with one int32 error code as field 1. An error of 0 is treated as unset: writeTo
 * and computeSerializedSize both skip it, so a zero result yields an empty encoding. mergeFrom
 * leaves the 0 from clear() when the field is absent. parseFrom builds a new instance and feeds it
 * through mergeFrom.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class CheckHealthRes extends MessageNano
{
  private static volatile CheckHealthRes[] _emptyArray;
  public int error;

  public static CheckHealthRes[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new CheckHealthRes[0];
        }
      }
    return _emptyArray;
  }

  public CheckHealthRes()
  {
    clear();
  }

  public CheckHealthRes clear()
  {
    this.error = 0;
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.error != 0) {
      output.writeInt32(1, this.error);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
    }

    return size;
  }

  public CheckHealthRes mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag) {
      case 0:
        return this;
      // Tag 8 = (1 << 3) | 0, which is field 1 as a varint. The value is read after the switch,
      // and a later copy overwrites an earlier one.
      case 8:
          break;
      default:
        // Skips the body of an unrecognised field. A false result ends parsing early and keeps the
        // fields read so far.
        if (WireFormatNano.parseUnknownField(input, tag)) {
          continue;
        }
        return this;
      }

      this.error = input.readInt32();
    }
  }

  public static CheckHealthRes parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new CheckHealthRes(), data);
  }

  public static CheckHealthRes parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new CheckHealthRes().mergeFrom(input);
  }
}
