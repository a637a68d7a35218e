/*
 * Carries one nested history record in field 1 and converts it to and from wire bytes. A null
 * history is not written or counted, and parsing creates it only when tag 10 arrives. If the
 * record already exists, incoming bytes merge into it, so calling mergeFrom on a filled instance
 * combines data rather than resetting it.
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
 *  차단 취소 알림
 */
public final class UnblockUserNtf extends MessageNano {

  /**
   * Shared empty array created once under InternalNano's lock; volatile ensures other threads see
   * the finished array after the unlocked check.
   */
  private static volatile UnblockUserNtf[] _emptyArray;
  public static UnblockUserNtf[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new UnblockUserNtf[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   *  차단 취소 내역
   */
  public BlockHistory history;

  public UnblockUserNtf() {
    clear();
  }

  public UnblockUserNtf clear() {
    history = null;
    // Resetting cachedSize keeps a later size query from returning the length of the old history.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    // A null history produces no bytes, so the receiver sees history as null after parsing.
    if (history != null) {
      output.writeMessage(1, history);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (history != null) {
      // This size covers the tag, the varint length prefix and the nested record's bytes, and must
      // use the same null test as writeTo.
      size += CodedOutputByteBufferNano.computeMessageSize(1, history);
    }
    return size;
  }

  @Override
  public UnblockUserNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
        // Tag 10 = field 1 (1 << 3) with wire type 2 for length-delimited data.
        case 10: {
          // Only allocates when needed, so repeated field-1 entries are merged into one
          // BlockHistory.
          if (history == null) {
            history = new BlockHistory();
          }
          input.readMessage(history);
          break;
        }
      }
    }
  }

  public static UnblockUserNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new UnblockUserNtf(), data);
  }

  public static UnblockUserNtf parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new UnblockUserNtf().mergeFrom(input);
  }
}
