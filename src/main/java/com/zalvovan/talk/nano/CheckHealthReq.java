/*
 * Represents a health-check request with no fields. It keeps the base class's serialization and
 * only needs a parser that consumes and discards whatever fields arrive.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class CheckHealthReq extends MessageNano {

  private static volatile CheckHealthReq[] _emptyArray;
  public static CheckHealthReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new CheckHealthReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public CheckHealthReq() {
    clear();
  }

  public CheckHealthReq clear() {
    // Only the cached size needs resetting, since there is no field state to restore.
    cachedSize = -1;
    return this;
  }

  @Override
  public CheckHealthReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
      while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Every nonzero tag lands here and is skipped, so input carrying any fields parses to
          // the same empty request.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
      }
    }
  }

  public static CheckHealthReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new CheckHealthReq(), data);
  }

  public static CheckHealthReq parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new CheckHealthReq().mergeFrom(input);
  }
}
