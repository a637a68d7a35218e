/*
 * A nano message that declares no fields, so writing it produces no field bytes. parseFrom creates
 * a new instance and runs mergeFrom, which discards every field it reads. emptyArray returns a
 * single shared zero-length array, built lazily.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Asks for the chat push setting. Declares no fields.
 */
public final class GetChatPushOnOffReq extends MessageNano {

  /**
   * Double-checked locking on the library's shared lock, with a volatile field, so concurrent
   * first calls create the array only once.
   */
  private static volatile GetChatPushOnOffReq[] _emptyArray;

  public static GetChatPushOnOffReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetChatPushOnOffReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetChatPushOnOffReq() {
    clear();
  }

  public GetChatPushOnOffReq clear() {
    // Resetting the cached size to -1 forces the next size request to recompute it.
    cachedSize = -1;
    return this;
  }

  @Override
  public GetChatPushOnOffReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
      while (true) {
      // A tag of 0 means the input has ended.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Any field is skipped. A false result from parseUnknownField, caused by an end-group
          // tag, returns the message as parsed so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  public static GetChatPushOnOffReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    // Malformed bytes surface as InvalidProtocolBufferNanoException rather than a plain
    // IOException.
    return MessageNano.mergeFrom(new GetChatPushOnOffReq(), data);
  }

  public static GetChatPushOnOffReq parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetChatPushOnOffReq().mergeFrom(input);
  }
}
