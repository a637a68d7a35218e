/*
 * Holds a response with an error code and a repeated list of SimpleRoomInfo records, and converts
 * it to and from protobuf nano bytes. Each non-null room is written as a separate length-delimited
 * entry under field 2. computeSerializedSize adds up those same entries. mergeFrom appends rooms
 * to the existing array rather than replacing it, so parsing into an object that already has rooms
 * keeps them. clear() resets the error to 0 and the list to SimpleRoomInfo's shared empty array.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class GetSimpleJoinedRoomsRes extends MessageNano {
  private static volatile GetSimpleJoinedRoomsRes[] _emptyArray;
  public int error;
  public SimpleRoomInfo[] rooms;

  public static GetSimpleJoinedRoomsRes[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetSimpleJoinedRoomsRes[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetSimpleJoinedRoomsRes() {
    clear();
  }

  public GetSimpleJoinedRoomsRes clear() {
    error = 0;
    // The shared empty array stands for "no rooms" without a null. writeTo and
    // computeSerializedSize also accept null.
    rooms = SimpleRoomInfo.emptyArray();
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (error != 0) {
      output.writeInt32(1, error);
    }
    // Null entries are skipped, so the wire count can be lower than rooms.length. Both methods
    // skip them alike, keeping the size accurate.
    if (rooms != null && rooms.length > 0) {
      for (int i = 0; i < rooms.length; i++) {
        SimpleRoomInfo element = rooms[i];
        if (element != null) {
          output.writeMessage(2, element);
        }
      }
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, error);
    }
    if (rooms != null && rooms.length > 0) {
      for (int i = 0; i < rooms.length; i++) {
        SimpleRoomInfo element = rooms[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(2, element);
        }
      }
    }
    return size;
  }

  public GetSimpleJoinedRoomsRes mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      // Tag 8 is field 1 as a varint. Tag 18 is field 2, length-delimited, carrying one
      // SimpleRoomInfo per occurrence.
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
          error = input.readInt32();
          break;
        }
        case 18: {
          // Counts the consecutive tag-18 entries from the current position and rewinds afterward,
          // so the array is reallocated once per run of rooms.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
          // Example: no rooms held and 1 entry ahead gives a one-slot array. The loop body is
          // skipped, and the single room is read by the final step.
          int i = rooms == null ? 0 : rooms.length;
          SimpleRoomInfo[] newArray = new SimpleRoomInfo[i + arrayLength];
          if (i != 0) {
            System.arraycopy(rooms, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = new SimpleRoomInfo();
            input.readMessage(newArray[i]);
            // Consumes the tag of the next room in the run. The count above guarantees it is
            // another tag 18.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new SimpleRoomInfo();
          // No tag is read here, so the outer loop's readTag picks up whatever field follows the
          // run.
          input.readMessage(newArray[i]);
          rooms = newArray;
          break;
        }
      }
    }
  }

  public static GetSimpleJoinedRoomsRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetSimpleJoinedRoomsRes(), data);
  }

  public static GetSimpleJoinedRoomsRes parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetSimpleJoinedRoomsRes().mergeFrom(input);
  }
}
