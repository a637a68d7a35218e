/*
 * Carries a request to destroy one room, identified by a nested room id, plus an optional push
 * header string sent as field 99. Both fields are written only when set. mergeFrom reads them back
 * in any order and merges into an existing room id.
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
 * 특정 방 삭제 요청
 */
public final class DestroyRoomReq extends MessageNano {
    private static volatile DestroyRoomReq[] _emptyArray;
    public static DestroyRoomReq[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new DestroyRoomReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public RoomID roomId;
    /**
     * An empty string means absent; the value must not be null, since writeTo and
     * computeSerializedSize call equals on it.
     */
    public String pushHeader;


    public DestroyRoomReq() {
        clear();
    }


    public DestroyRoomReq clear() {
        roomId = null;
        pushHeader = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (roomId != null) {
            output.writeMessage(1, roomId);
        }
        // Field 99 needs a two-byte tag, which computeStringSize accounts for below.
        if (!pushHeader.equals("")) {
            output.writeString(99, pushHeader);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, roomId);
        }
        if (!pushHeader.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(99, pushHeader);
        }
        return size;
    }

    @Override
    public DestroyRoomReq mergeFrom(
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
                // Tag 10 is field 1 length-delimited; an existing room id is merged into rather
                // than replaced.
                case 10: {
                    if (roomId == null) {
                        roomId = new RoomID();
                    }
                    input.readMessage(roomId);
                    break;
                }
                // Tag 794 is field 99 (99 × 8 = 792) plus wire type 2 for a length-delimited
                // string; a later occurrence overwrites an earlier one.
                case 794: {
                    pushHeader = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Decodes a complete byte array into a new request.
     */
    public static DestroyRoomReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new DestroyRoomReq(), data);
    }

    public static DestroyRoomReq parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new DestroyRoomReq().mergeFrom(input);
    }
}
