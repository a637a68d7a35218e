/*
 * Holds a request with a boolean flag and an int room type, and converts it to and from the
 * protobuf nano wire format. Its fields and wire layout match the joined-room-ids request. clear()
 * sets the defaults and invalidates the cached size. writeTo and computeSerializedSize skip the
 * same default-valued fields, so the computed length matches the bytes written. mergeFrom loops
 * over tags until the input ends.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class GetSimpleJoinedRoomsReq extends MessageNano {
  private static volatile GetSimpleJoinedRoomsReq[] _emptyArray;
  public boolean byPid;
  public int roomType;

  /**
   * Shared zero-length array, created once under double-checked locking on the library-wide lock.
   * The volatile field makes the finished array visible to other threads.
   */
  public static GetSimpleJoinedRoomsReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetSimpleJoinedRoomsReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetSimpleJoinedRoomsReq() {
    clear();
  }

  public GetSimpleJoinedRoomsReq clear() {
    byPid = false;
    roomType = 0;
    // -1 tells getCachedSize that no size has been computed since the fields last changed.
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // false and 0 are the wire defaults and are left out. Example: byPid true with roomType 0
    // writes two bytes, tag 8 then 1.
    if (byPid != false) {
      output.writeBool(1, byPid);
    }
    if (roomType != 0) {
      output.writeInt32(2, roomType);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (byPid != false) {
      size += CodedOutputByteBufferNano.computeBoolSize(1, byPid);
    }
    if (roomType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, roomType);
    }
    return size;
  }

  public GetSimpleJoinedRoomsReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      // readTag returns 0 once the input is exhausted. Tags 8 and 16 are fields 1 and 2 encoded as
      // varints.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Any unrecognized field is skipped. A false return ends parsing of this message.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          byPid = input.readBool();
          break;
        }
        case 16: {
          roomType = input.readInt32();
          break;
        }
      }
    }
  }

  public static GetSimpleJoinedRoomsReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetSimpleJoinedRoomsReq(), data);
  }

  public static GetSimpleJoinedRoomsReq parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetSimpleJoinedRoomsReq().mergeFrom(input);
  }
}
