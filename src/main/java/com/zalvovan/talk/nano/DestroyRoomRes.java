/*
 * Carries the outcome of destroying a room: an error code and the id of the room concerned. A zero
 * error and a null id are the defaults and are left off the wire, so such a reply encodes to
 * nothing beyond what the base class writes. mergeFrom reverses the encoding and reads fields in
 * any order.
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
 * 특정 방 삭제 응답
 */
public final class DestroyRoomRes extends MessageNano {
    private static volatile DestroyRoomRes[] _emptyArray;
    public static DestroyRoomRes[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DestroyRoomRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public int error;
    public RoomID roomId;


    public DestroyRoomRes() {
        clear();
    }


    /**
     * Resets to defaults and marks the cached size unknown with -1, so the size is recomputed on
     * the next query.
     */
    public DestroyRoomRes clear() {
        error = 0;
        roomId = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (error != 0) {
            output.writeInt32(1, error);
        }
        if (roomId != null) {
            output.writeMessage(2, roomId);
        }
        super.writeTo(output);
    }

    /**
     * Must mirror writeTo's conditions exactly, or the byte count used to size output and length
     * prefixes will be wrong.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, error);
        }
        if (roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, roomId);
        }
        return size;
    }

    @Override
    public DestroyRoomRes mergeFrom(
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
                // Tag 8 is field 1 as a varint; a repeated occurrence overwrites the error.
                case 8: {
                    error = input.readInt32();
                    break;
                }
                // Tag 18 is field 2 length-delimited; the id is created the first time it appears
                // and merged into after that.
                case 18: {
                    if (roomId == null) {
                        roomId = new RoomID();
                    }
                    input.readMessage(roomId);
                    break;
                }
            }
        }
    }

    public static DestroyRoomRes parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DestroyRoomRes(), data);
    }

    /**
     * Parses from a stream and stops at tag 0 or at a tag the unknown-field parser rejects.
     */
    public static DestroyRoomRes parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new DestroyRoomRes().mergeFrom(input);
    }
}
