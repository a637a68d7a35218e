/*
 * Wraps a single user record in field 1 and serializes, sizes and parses it. The write and size
 * paths both treat null as absent, so they stay in step. The parse loop handles tag 10 by reading
 * into the record, hands other tags to the library skipper, and returns at tag 0 or when the
 * skipper refuses.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 *  차단 취소 요청
 */
public final class UnblockUserReq extends MessageNano {

  /**
   * Single shared zero-length array, allocated on the first call and reused afterwards.
   */
  private static volatile UnblockUserReq[] _emptyArray;
  public static UnblockUserReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new UnblockUserReq[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * 차단 취소 할 유저
   */
  public UserInfo user;

  public UnblockUserReq() {
    clear();
  }

  public UnblockUserReq clear() {
    // Null is the "no user" state; an empty UserInfo would instead be written as a zero-length
    // field 1.
    user = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (user != null) {
      output.writeMessage(1, user);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (user != null) {
      // Example: a user record encoding to 20 bytes costs 1 tag byte + 1 length byte + 20 = 22
      // bytes here.
      size += CodedOutputByteBufferNano.computeMessageSize(1, user);
    }
    return size;
  }

  @Override
  public UnblockUserReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          // An existing record is reused, so multiple field-1 entries merge into one UserInfo
          // rather than the last replacing the others.
          if (user == null) {
            user = new UserInfo();
          }
          input.readMessage(user);
          break;
        }
      }
    }
  }

  public static UnblockUserReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new UnblockUserReq(), data);
  }

  public static UnblockUserReq parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    // Builds a new cleared instance first, so any field missing from the stream comes back null.
    return new UnblockUserReq().mergeFrom(input);
  }
}
