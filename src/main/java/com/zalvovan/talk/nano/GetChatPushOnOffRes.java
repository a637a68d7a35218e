/*
 * Wire message returning an int32 error code as field 1 and a boolean onOff as field 2. The
 * constructor calls clear(), which leaves 0 and false. writeTo and computeSerializedSize both omit
 * those default values and must stay in agreement. mergeFrom sets each field from its tag in any
 * order and keeps the last value when a field repeats, and both parseFrom overloads start from a
 * new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetChatPushOnOffRes extends MessageNano
{
  private static volatile GetChatPushOnOffRes[] _emptyArray;
  public int error;
  public boolean onOff;

  public static GetChatPushOnOffRes[] emptyArray()
  {
    // Double-checked locking: the volatile field makes the created array visible to readers that
    // skip the lock.
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetChatPushOnOffRes[0];
        }
      }
    return _emptyArray;
  }

  public GetChatPushOnOffRes()
  {
    clear();
  }

  public GetChatPushOnOffRes clear()
  {
    this.error = 0;
    this.onOff = false;
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.error != 0) {
      output.writeInt32(1, this.error);
    }
    if (this.onOff) {
      output.writeBool(2, this.onOff);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
    }
    if (this.onOff) {
      size += CodedOutputByteBufferNano.computeBoolSize(2, this.onOff);
    }

    return size;
  }

  public GetChatPushOnOffRes mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag) {
      case 0:
        return this;
      // Tag 8 is field 1 as a varint and tag 16 is field 2 as a varint, each computed as (field <<
      // 3) | 0.
      case 8:
        this.error = input.readInt32();
        break;
      case 16:
        this.onOff = input.readBool();
        break;
      default:
        // A false return, such as for an end-group tag, stops parsing early with what was read so
        // far.
        if (WireFormatNano.parseUnknownField(input, tag))
          continue;
        return this;
      }
    }
  }
  public static GetChatPushOnOffRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetChatPushOnOffRes(), data);
  }

  public static GetChatPushOnOffRes parseFrom(CodedInputByteBufferNano input) throws IOException {
    return new GetChatPushOnOffRes().mergeFrom(input);
  }
}
