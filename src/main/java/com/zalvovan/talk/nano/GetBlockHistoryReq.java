/*
 * A protocol buffer nano message that declares no fields, so it adds no bytes of its own when
 * written. Parsing only skips whatever fields arrive. parseFrom builds a fresh instance and fills
 * it through mergeFrom. emptyArray hands out one shared zero-length array.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Asks for the list of blocked users. Declares no fields.
 */
public final class GetBlockHistoryReq extends MessageNano {

  /**
   * volatile, together with the double check under the library's shared lock, means only one array
   * is ever created and every thread sees it once it is set.
   */
  private static volatile GetBlockHistoryReq[] _emptyArray;

  public static GetBlockHistoryReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetBlockHistoryReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetBlockHistoryReq() {
    clear();
  }

  public GetBlockHistoryReq clear() {
    // -1 marks the serialized size as unknown, so the library computes it again the next time it
    // is needed.
    cachedSize = -1;
    return this;
  }

  @Override
  public GetBlockHistoryReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
      while (true) {
      // readTag returns 0 at the end of the input, and that ends the loop.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Every tag lands here. parseUnknownField skips the field and returns false on an
          // end-group tag, which stops parsing early.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  public static GetBlockHistoryReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    // The byte-array form reports malformed input as InvalidProtocolBufferNanoException.
    return MessageNano.mergeFrom(new GetBlockHistoryReq(), data);
  }

  public static GetBlockHistoryReq parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetBlockHistoryReq().mergeFrom(input);
  }
}
