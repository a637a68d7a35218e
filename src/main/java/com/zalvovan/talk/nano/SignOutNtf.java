/*
 * Encodes and decodes a message whose only content is one nested session record under field 1.
 * Absence is represented by null: nothing is written or counted for it, and parsing allocates it
 * on first sight of tag 10. Unknown tags are skipped through the library until the input ends with
 * tag 0 or a tag that cannot be skipped.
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
 * 퇴장 통보
 */
public final class SignOutNtf extends MessageNano {

  /**
   * Zero-length array created once and shared; the synchronized block on the library-wide lock
   * keeps concurrent first calls from racing.
   */
  private static volatile SignOutNtf[] _emptyArray;
  public static SignOutNtf[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SignOutNtf[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * 접속자
   */
  public com.zalvovan.core.nano.SessionInfo others;

  public SignOutNtf() {
    clear();
  }

  public SignOutNtf clear() {
    others = null;
    // With cachedSize at -1, the next serialized-size query recomputes instead of returning the
    // length from before the reset.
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
      // Must match the writeTo test exactly; otherwise a parent message would write a wrong length
      // prefix for this one.
      size += CodedOutputByteBufferNano.computeMessageSize(1, others);
    }
    return size;
  }

  @Override
  public SignOutNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // When the skipper returns false the loop stops early and returns the message as parsed
          // so far, without raising an error.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Field 1, wire type 2: 1 << 3 | 2 gives 10.
        case 10: {
          if (others == null) {
            // Allocated lazily, so a message with no field 1 leaves others null after parsing.
            others = new com.zalvovan.core.nano.SessionInfo();
          }
          input.readMessage(others);
          break;
        }
      }
    }
  }

  public static SignOutNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SignOutNtf(), data);
  }

  public static SignOutNtf parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new SignOutNtf().mergeFrom(input);
  }
}
