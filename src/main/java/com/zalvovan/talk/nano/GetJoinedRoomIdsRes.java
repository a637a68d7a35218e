/*
 * Answers a query for joined rooms with an error code and a list of room ids, and converts that to
 * and from the protobuf wire format. Each id is encoded as its own field-2 entry. On decoding,
 * consecutive entries are counted first so the array grows once per run, and each run is appended
 * to the ids the object already holds. Because of that appending, parsing starts from a cleared
 * instance, which the constructor provides.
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
 * 참여중인 룸 리스트 응답
 */
public final class GetJoinedRoomIdsRes extends MessageNano {
    private static volatile GetJoinedRoomIdsRes[] _emptyArray;
    public static GetJoinedRoomIdsRes[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetJoinedRoomIdsRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public int error;
    /**
     * Never null after clear; null elements are tolerated on write and simply omitted.
     */
    public RoomID[] roomIds;


    public GetJoinedRoomIdsRes() {
        clear();
    }


    public GetJoinedRoomIdsRes clear() {
        error = 0;
        roomIds = RoomID.emptyArray();
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (error != 0) {
            output.writeInt32(1, error);
        }
        // Ids are written in array order, so order survives a round trip apart from dropped null
        // elements.
        if (roomIds != null
                && roomIds.length > 0) {
            for (int i = 0; i < roomIds.length; i++) {
                RoomID element = roomIds[i];
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, error);
        }
        // Each entry adds its tag, length prefix and body through computeMessageSize.
        if (roomIds != null
                && roomIds.length > 0) {
            for (int i = 0; i < roomIds.length; i++) {
                RoomID element = roomIds[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(2, element);
                }
            }
        }
        return size;
    }

    @Override
    public GetJoinedRoomIdsRes mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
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
                case 8: {
                    error = input.readInt32();
                    break;
                }
                // Tag 18 is field 2 length-delimited. getRepeatedFieldArrayLength looks ahead to
                // count this tag and the field-2 tags that directly follow it, then returns to the
                // current position.
                case 18: {
                    int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 18);
                    int i = roomIds == null ? 0 : roomIds.length;
                    RoomID[] newArray =
                            new RoomID[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(roomIds, 0, newArray, 0, i);
                    }
                    // Example: 1 existing id and 2 incoming give 3 slots; slot 1 reads a message
                    // and then its following tag, and slot 2 reads only the message, leaving the
                    // next tag for the outer loop.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new RoomID();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new RoomID();
                    input.readMessage(newArray[i]);
                    roomIds = newArray;
                    break;
                }
            }
        }
    }

    /**
     * Parses a complete byte array into a new response.
     */
    public static GetJoinedRoomIdsRes parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetJoinedRoomIdsRes(), data);
    }

    public static GetJoinedRoomIdsRes parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new GetJoinedRoomIdsRes().mergeFrom(input);
    }
}
