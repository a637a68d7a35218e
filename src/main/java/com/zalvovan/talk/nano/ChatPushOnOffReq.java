/*
 * Wire message with a single boolean, onOff, as field 1. writeTo and computeSerializedSize skip
 * the field when it is false, so an instance with onOff false encodes to no bytes of its own. A
 * reader therefore cannot tell false from absent, and mergeFrom then keeps the false set by
 * clear(). Both parseFrom overloads run mergeFrom on a new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ChatPushOnOffReq extends MessageNano
{
  private static volatile ChatPushOnOffReq[] _emptyArray;
  public boolean onOff;

  public static ChatPushOnOffReq[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ChatPushOnOffReq[0];
        }
      }
    return _emptyArray;
  }

  public ChatPushOnOffReq()
  {
    clear();
  }

  public ChatPushOnOffReq clear()
  {
    this.onOff = false;
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    // False is the default and is left off the wire. The same test in computeSerializedSize keeps
    // the two methods in step.
    if (this.onOff) {
      output.writeBool(1, this.onOff);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.onOff) {
      size += CodedOutputByteBufferNano.computeBoolSize(1, this.onOff);
    }

    return size;
  }

  public ChatPushOnOffReq mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag) {
      case 0:
        return this;
      // Tag 8 is field 1 as a varint: (1 << 3) | 0. A later occurrence overwrites an earlier one.
      case 8:
          break;
      default:
        if (WireFormatNano.parseUnknownField(input, tag)) {
          continue;
        }
        return this;
      }

      this.onOff = input.readBool();
    }
  }

  public static ChatPushOnOffReq parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new ChatPushOnOffReq(), data);
  }

  public static ChatPushOnOffReq parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new ChatPushOnOffReq().mergeFrom(input);
  }
}
