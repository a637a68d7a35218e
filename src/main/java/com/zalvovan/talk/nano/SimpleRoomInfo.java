/*
 * Holds a room reference and two 64-bit times, and converts them to and from protobuf wire format.
 * clear() sets the defaults the constructor relies on. writeTo and computeSerializedSize emit
 * exactly the same fields, so the cached size matches the bytes written. mergeFrom reads tags
 * until the input ends and folds each value into the current object. The parseFrom helpers start
 * from a fresh instance, so they return a new object rather than merging into one.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class SimpleRoomInfo extends MessageNano {
  /**
   * Zero-length array created lazily under the library lock; volatile lets the double-checked null
   * test see a fully built array.
   */
  private static volatile SimpleRoomInfo[] _emptyArray;
  public RoomID roomId;
  public long updateTime;
  public long joinTime;
  
  public static SimpleRoomInfo[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) _emptyArray = new SimpleRoomInfo[0];
      }
    }
    return _emptyArray;
  }

  public SimpleRoomInfo() {
    clear();
  }

  public SimpleRoomInfo clear() {
    roomId = null;
    updateTime = 0L;
    joinTime = 0L;
    // -1 marks the cached serialized size as not yet computed, so it is worked out again after the
    // fields change.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (roomId != null) {
      output.writeMessage(1, roomId);
    }
    // Zero is the default and is not written; a reader leaves the field at 0 anyway, so an absent
    // value and a zero value cannot be told apart on the wire.
    if (updateTime != 0L) {
      output.writeInt64(2, updateTime);
    }
    if (joinTime != 0L) {
      output.writeInt64(3, joinTime);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (roomId != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, roomId);
    }
    if (updateTime != 0L) {
      // Tag 16 fits in one byte, so an updateTime of 1 costs 2 bytes; a negative value is
      // sign-extended to a 10-byte varint.
      size += CodedOutputByteBufferNano.computeInt64Size(2, updateTime);
    }
    if (joinTime != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(3, joinTime);
    }
    return size;
  }

  @Override
  public SimpleRoomInfo mergeFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      // Each tag is the field number shifted left three bits plus the wire type: 10 is field 1
      // length-delimited, and 16 and 24 are fields 2 and 3 as varints. A tag of 0 means the input
      // is exhausted.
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
        case 10: {
          // An existing roomId is merged into rather than replaced, so several field-1 entries
          // combine.
          if (roomId == null) {
            roomId = new RoomID();
          }
          input.readMessage(roomId);
          break;
        }
        case 16: {
          updateTime = input.readInt64();
          break;
        }
        case 24: {
          joinTime = input.readInt64();
          break;
        }
      }
    }
  }

  public static SimpleRoomInfo parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SimpleRoomInfo(), data);
  }

  public static SimpleRoomInfo parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SimpleRoomInfo().mergeFrom(input);
  }
}
