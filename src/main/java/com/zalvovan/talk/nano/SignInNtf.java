/*
 * Wraps one nested session record in field 1 and converts it to and from wire bytes. A null
 * reference means the field is absent: writeTo and computeSerializedSize skip it, and mergeFrom
 * creates the record only when tag 10 appears. When the record is already set, parsing merges new
 * data into the existing object instead of replacing it.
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
 * 1명 접속 통보
 */
public final class SignInNtf extends MessageNano {

  /**
   * One zero-length array shared by every caller, created on first request under the library's
   * lazy-init lock.
   */
  private static volatile SignInNtf[] _emptyArray;
  public static SignInNtf[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SignInNtf[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * 접속자
   */
  public com.zalvovan.core.nano.SessionInfo others;

  public SignInNtf() {
    clear();
  }

  public SignInNtf clear() {
    // Null, not an empty record, is the "no session" state that the write and size methods test
    // for.
    others = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (others != null) {
      output.writeMessage(1, others);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (others != null) {
      // The nested size includes the tag byte, the length prefix and the record's own encoded
      // bytes.
      size += CodedOutputByteBufferNano.computeMessageSize(1, others);
    }
    return size;
  }

  @Override
  public SignInNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
        // Tag 10 is field 1 with wire type 2 (1 << 3 | 2), a length-delimited nested message.
        case 10: {
          // Reusing an existing record means a second occurrence of field 1 merges into the first
          // rather than overwriting it.
          if (others == null) {
            others = new com.zalvovan.core.nano.SessionInfo();
          }
          input.readMessage(others);
          break;
        }
      }
    }
  }

  public static SignInNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SignInNtf(), data);
  }

  public static SignInNtf parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new SignInNtf().mergeFrom(input);
  }
}
