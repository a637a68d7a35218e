/*
 * A protocol-buffer nano message with two fields: an int32 error code as field 1 and a nested
 * RoomInfo as field 2. writeTo and computeSerializedSize visit the fields in the same order, and
 * both skip a field left at its default (error 0, roomInfo null), so the two must stay in step.
 * mergeFrom reads tags until the input ends, and parseFrom always merges into a freshly cleared
 * instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ModifyRoomInfoRes extends MessageNano {
    /**
     * A zero-length array made once and then shared by every caller; the volatile field and the
     * second null check under the shared nano lock ensure only one instance is ever published.
     */
    private static volatile ModifyRoomInfoRes[] _emptyArray;
    public int error;
    public RoomInfo roomInfo;

    public static ModifyRoomInfoRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ModifyRoomInfoRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public ModifyRoomInfoRes() {
        clear();
    }

    public ModifyRoomInfoRes clear() {
        this.error = 0;
        this.roomInfo = null;
        // -1 marks the serialized size as not yet computed, so the next size query recomputes it
        // instead of reusing a stale value.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int error = this.error;
        if (error != 0) {
            output.writeInt32(1, error);
        }
        RoomInfo roomInfo = this.roomInfo;
        if (roomInfo != null) {
            output.writeMessage(2, roomInfo);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int error = this.error;
        if (error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, error);
        }
        RoomInfo roomInfo = this.roomInfo;
        return roomInfo != null ? size + CodedOutputByteBufferNano.computeMessageSize(2, roomInfo) : size;
    }

    public ModifyRoomInfoRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            // readTag returns 0 once the input is exhausted, which ends a normal parse.
            if (tag == 0) {
                return this;
            }
            // Tag 8 is field 1 with varint wire type (1 << 3 | 0); tag 18 is field 2 as
            // length-delimited (2 << 3 | 2).
            if (tag == 8) {
                this.error = input.readInt32();
            } else if (tag == 18) {
                // An existing RoomInfo is reused, so a repeated field 2 merges into it rather than
                // replacing it.
                if (this.roomInfo == null) {
                    this.roomInfo = new RoomInfo();
                }
                input.readMessage(this.roomInfo);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ModifyRoomInfoRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ModifyRoomInfoRes(), data);
    }

    public static ModifyRoomInfoRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ModifyRoomInfoRes().mergeFrom(input);
    }
}
