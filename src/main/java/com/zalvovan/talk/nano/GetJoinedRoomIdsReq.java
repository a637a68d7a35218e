/*
 * Holds a request with a boolean flag and an int room type, and converts it to and from the
 * protobuf nano wire format. The constructor calls clear() to set defaults. writeTo and
 * computeSerializedSize must emit exactly the same fields, because the base class sizes the
 * message from the computed count. mergeFrom reads tags until the input ends. A field left at
 * false or 0 is omitted, so a request with both fields at their defaults serializes to zero bytes.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class GetJoinedRoomIdsReq extends MessageNano {
  private static volatile GetJoinedRoomIdsReq[] _emptyArray;
  public boolean byPid;
  public int roomType;

  /**
   * Double-checked locking over the volatile field hands every caller one shared zero-length
   * array. The lock is the library-wide InternalNano.LAZY_INIT_LOCK.
   */
  public static GetJoinedRoomIdsReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetJoinedRoomIdsReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetJoinedRoomIdsReq() {
    clear();
  }

  public GetJoinedRoomIdsReq clear() {
    byPid = false;
    roomType = 0;
    // A value of -1 marks the size as not yet computed, so a later getCachedSize call recomputes
    // it rather than trusting a stale count.
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Example: byPid true and roomType 3 write tag 8, value 1, tag 16, value 3, four bytes in all.
    // A negative roomType takes a ten-byte varint.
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

  public GetJoinedRoomIdsReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      // A tag is the field number shifted left three bits, OR'd with the wire type, so 8 is field
      // 1 as a varint and 16 is field 2 as a varint. A tag of 0 means the input is exhausted.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unknown fields are skipped, keeping newer senders readable. A false result ends this
          // message.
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

  public static GetJoinedRoomIdsReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetJoinedRoomIdsReq(), data);
  }

  public static GetJoinedRoomIdsReq parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetJoinedRoomIdsReq().mergeFrom(input);
  }
}
