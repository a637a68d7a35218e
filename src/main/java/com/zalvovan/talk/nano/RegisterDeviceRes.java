/*
 * Carries one integer result code and converts it to and from protobuf wire bytes as field 1.
 * writeTo and computeSerializedSize both skip the field when it is zero, and mergeFrom reads tag 8
 * back into it. clear resets the value and the cached size, so a reused instance starts out empty.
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
 *  가입 완료
 */
public final class RegisterDeviceRes extends MessageNano {

  /**
   * Shared zero-length array, built at most once under the library's lazy-init lock; volatile lets
   * the unlocked null check see a fully published array.
   */
  private static volatile RegisterDeviceRes[] _emptyArray;
  public static RegisterDeviceRes[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new RegisterDeviceRes[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * 결과값
   */
  public int error;

  public RegisterDeviceRes() {
    clear();
  }

  public RegisterDeviceRes clear() {
    error = 0;
    // Setting cachedSize to -1 marks the size as unknown, so the next size query recomputes it
    // instead of reusing a stale value.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    // A zero code is never written; a reader that finds no field 1 keeps its cleared default of 0,
    // so both ends still agree.
    if (error != 0) {
      output.writeInt32(1, error);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Must test the same condition as writeTo, or the reported size would not match the bytes
    // written. Example: error 5 costs one tag byte plus one varint byte, 2 in all.
    if (error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, error);
    }
    return size;
  }

  @Override
  public RegisterDeviceRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
        // Tag 8 is field 1 with wire type 0 (1 << 3 | 0), a varint.
        case 8: {
          error = input.readInt32();
          break;
        }
      }
    }
  }

  public static RegisterDeviceRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new RegisterDeviceRes(), data);
  }

  public static RegisterDeviceRes parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new RegisterDeviceRes().mergeFrom(input);
  }
}
