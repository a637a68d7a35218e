/*
 * A nano message with one string field, the game code, as field 1. clear sets the field to "", and
 * writeTo and computeSerializedSize both skip it while it is empty. mergeFrom reads field 1 and
 * skips any other field, and the two parseFrom methods create a fresh instance and merge into it.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Asks for the channels joined in one game (game code, field 1). The game code must not be null.
 */
public final class GetJoinedChannelsReq extends MessageNano {

  private static volatile GetJoinedChannelsReq[] _emptyArray;
  /**
   * Because an empty string is never written, a request with "" and one whose field is absent
   * parse to the same value.
   */
  public String gameCode;

  public static GetJoinedChannelsReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetJoinedChannelsReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetJoinedChannelsReq() {
    clear();
  }

  public GetJoinedChannelsReq clear() {
    gameCode = "";
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Calling equals on the field means a null gameCode throws a NullPointerException here.
    if (!gameCode.equals("")) {
      output.writeString(1, gameCode);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // This test must match the one in writeTo exactly, or the computed size would differ from the
    // bytes actually written.
    if (!gameCode.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, gameCode);
    }
    return size;
  }

  @Override
  public GetJoinedChannelsReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
      while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // The switch matches on tag value, so putting default before case 10 does not change
          // which branch runs.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // 10 is (field 1 << 3) | wire type 2, the length-delimited type. A string arriving under
        // any other wire type therefore goes to default and is skipped.
        case 10: {
          // If field 1 appears more than once, each read overwrites the previous one, so the last
          // value wins.
          gameCode = input.readString();
          break;
        }
      }
    }
  }

  public static GetJoinedChannelsReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetJoinedChannelsReq(), data);
  }

  public static GetJoinedChannelsReq parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetJoinedChannelsReq().mergeFrom(input);
  }
}
