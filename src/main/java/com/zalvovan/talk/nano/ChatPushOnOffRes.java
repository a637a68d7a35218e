/*
 * Wire message pairing an int32 error code (field 1) with a boolean onOff (field 2). Fields
 * holding their defaults, 0 and false, are left out by writeTo and by computeSerializedSize, which
 * must match it field for field. mergeFrom assigns each field as its tag arrives, so repeats
 * overwrite and field order in the input does not matter. It returns on end of input or on a tag
 * that parseUnknownField rejects.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ChatPushOnOffRes extends MessageNano
{
  private static volatile ChatPushOnOffRes[] _emptyArray;
  public int error;
  public boolean onOff;

  public static ChatPushOnOffRes[] emptyArray()
  {
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ChatPushOnOffRes[0];
        }
      }
    return _emptyArray;
  }

  public ChatPushOnOffRes()
  {
    clear();
  }

  public ChatPushOnOffRes clear()
  {
    this.error = 0;
    this.onOff = false;
    // Resets the cached size so a later size query does not reuse a value computed before clear().
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.error != 0) {
      // writeInt32 sign-extends a negative value into a ten-byte varint, so a negative error takes
      // more space than a small positive one.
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

  public ChatPushOnOffRes mergeFrom(CodedInputByteBufferNano input)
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
      // Tag 16 is field 2 as a varint: (2 << 3) | 0 = 16.
      case 16:
        this.onOff = input.readBool();
        break;
      default:
        if (WireFormatNano.parseUnknownField(input, tag))
          continue;
        return this;
      }
    }
  }
  public static ChatPushOnOffRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new ChatPushOnOffRes(), data);
  }

  public static ChatPushOnOffRes parseFrom(CodedInputByteBufferNano input) throws IOException {
    return new ChatPushOnOffRes().mergeFrom(input);
  }
}
