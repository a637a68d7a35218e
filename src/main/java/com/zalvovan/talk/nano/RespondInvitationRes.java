/*
 * Holds a single int32 result code for field 1 and serializes, sizes and parses it. Zero is
 * treated as "absent" on output, and parsing stops at tag 0 or when the unknown-field skipper
 * refuses a tag. parseFrom builds a fresh instance, so it never inherits values from another
 * message.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RespondInvitationRes extends MessageNano {

  /**
   * Lazily created empty array shared by all callers; the second null check inside the lock keeps
   * two racing threads from each building one.
   */
  private static volatile RespondInvitationRes[] _emptyArray;
  public static RespondInvitationRes[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new RespondInvitationRes[0];
        }
      }
    }
    return _emptyArray;
  }

  public int error;

  public RespondInvitationRes() {
    clear();
  }

  public RespondInvitationRes clear() {
    error = 0;
    // Forces the next size lookup to recompute rather than trust a size cached before the reset.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (error != 0) {
      output.writeInt32(1, error);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // A negative error code is sign-extended to a 10-byte varint, so field 1 then costs 11 bytes
    // instead of 2.
    if (error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, error);
    }
    return size;
  }

  @Override
  public RespondInvitationRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Any tag other than 8 is passed to the library skipper; if it declines the tag, parsing
          // ends here with the fields read so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          error = input.readInt32();
          break;
        }
      }
    }
  }

  public static RespondInvitationRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    // Malformed bytes surface as InvalidProtocolBufferNanoException rather than a partly filled
    // result.
    return MessageNano.mergeFrom(new RespondInvitationRes(), data);
  }

  public static RespondInvitationRes parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new RespondInvitationRes().mergeFrom(input);
  }
}
