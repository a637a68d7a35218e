/*
 * Holds an int32 result code as field 1 and handles its wire encoding, size calculation and
 * parsing. Zero is the default and is left out of the output, so an empty byte array parses back
 * to error 0. mergeFrom overwrites the code each time tag 8 appears, so the last occurrence wins.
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
 * 퇴장 응답
 */
public final class SignOutRes extends MessageNano {

  /**
   * Lazily built shared empty array; the inner null check under the lock prevents a duplicate
   * build.
   */
  private static volatile SignOutRes[] _emptyArray;
  public static SignOutRes[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SignOutRes[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * 결과
   */
  public int error;

  public SignOutRes() {
    clear();
  }

  public SignOutRes clear() {
    // Both the field and the cached size are reset, so a reused instance behaves like a new one.
    error = 0;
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
    // Example: error 300 needs a two-byte varint, giving 1 tag byte + 2 = 3 bytes.
    if (error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, error);
    }
    return size;
  }

  @Override
  public SignOutRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
        case 8: {
          // Replaces any earlier value, so if field 1 appears twice only the later code is kept.
          error = input.readInt32();
          break;
        }
      }
    }
  }

  public static SignOutRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SignOutRes(), data);
  }

  /**
   * Reads from the stream's current position until tag 0, which the stream returns at end of input
   * or at the end of an enclosing length limit.
   */
  public static SignOutRes parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new SignOutRes().mergeFrom(input);
  }
}
