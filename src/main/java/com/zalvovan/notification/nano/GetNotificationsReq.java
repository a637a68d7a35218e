/*
 * Holds one request for notifications and converts it to and from the protobuf wire format with
 * the nano runtime. writeTo and computeSerializedSize skip the same defaults (sequence 0, user
 * null), so the size reported matches the bytes written. mergeFrom reads tags until the input ends
 * and fills the two fields, and each parseFrom wraps it around a new instance. The constructor
 * calls clear, so a fresh object encodes to zero bytes.
 */
package com.zalvovan.notification.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Asks for the notifications newer than sequence (field 1) for user (field 2).
 */
public final class GetNotificationsReq extends MessageNano {
  /**
   * Shared zero-length array, built once by double-checked locking on the nano runtime's lock;
   * volatile makes the finished array visible to other threads.
   */
  private static volatile GetNotificationsReq[] _emptyArray;
  public long sequence;
  public User user;

  public static GetNotificationsReq[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetNotificationsReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetNotificationsReq() {
    clear();
  }

  public GetNotificationsReq clear() {
    sequence = 0L;
    user = null;
    // -1 drops any size cached by the base class, so the next size query recomputes it.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (sequence != 0L) {
      output.writeInt64(1, sequence);
    }
    if (user != null) {
      output.writeMessage(2, user);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (sequence != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(1, sequence);
    }
    if (user != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, user);
    }
    return size;
  }

  @Override
  public GetNotificationsReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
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
        // Tags are field number << 3 plus wire type: 8 is field 1 as a varint, 18 below is field
        // 2, length-delimited (2 << 3 | 2).
        case 8: {
          sequence = input.readInt64();
          break;
        }
        case 18: {
          // A second occurrence of field 2 merges into the User already read instead of replacing
          // it.
          if (user == null) {
            user = new User();
          }
          input.readMessage(user);
          break;
        }
      }
    }
  }

  public static GetNotificationsReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetNotificationsReq(), data);
  }

  public static GetNotificationsReq parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetNotificationsReq().mergeFrom(input);
  }
}
