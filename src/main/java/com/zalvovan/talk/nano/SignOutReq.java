/*
 * A nano message with no declared fields, so writing it emits no field bytes and parsing skips
 * every field it meets. parseFrom makes a fresh instance and runs mergeFrom on it. emptyArray
 * lazily creates one zero-length array and shares it.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Signs the user out of talk. Declares no fields.
 */
public final class SignOutReq extends MessageNano {

  /**
   * Read without a lock first. The lock and the second check run only while the field is still
   * null, so at most one array is built.
   */
  private static volatile SignOutReq[] _emptyArray;

  public static SignOutReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SignOutReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public SignOutReq() {
    clear();
  }

  public SignOutReq clear() {
    // -1 tells the library the serialized size must be computed again.
    cachedSize = -1;
    return this;
  }

  @Override
  public SignOutReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
      while (true) {
      // readTag yields 0 once the input is exhausted.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // parseUnknownField returns false on an end-group tag, and that returns early.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  public static SignOutReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    // Invalid data is reported as InvalidProtocolBufferNanoException.
    return MessageNano.mergeFrom(new SignOutReq(), data);
  }

  public static SignOutReq parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SignOutReq().mergeFrom(input);
  }
}
