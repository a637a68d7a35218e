/*
 * Encodes and decodes a leave-room notification: room id, message and acting user as nested
 * messages, plus a reason code limited to the five constants declared here. writeTo and
 * computeSerializedSize skip null nested fields and a reason of 0 in the same way, so the computed
 * size matches the bytes written. mergeFrom merges nested fields into instances already held and
 * takes a reason only when it equals one of the constants.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class LeaveRoomNtf extends MessageNano {
    /**
     * The only values mergeFrom stores in reason, running 0 to 4; any other value read from the
     * wire is dropped.
     */
    public static final int BY_REQUEST = 0;
    public static final int BY_ADMIN = 1;
    public static final int SIGN_OUT = 2;
    public static final int DESTROYED_ROOM = 3;
    public static final int KICKED = 4;
    private static volatile LeaveRoomNtf[] _emptyArray;
    public RoomID roomId;
    public Message message;
    public UserInfo actor;
    /**
     * Holds one of the constants above; clear() sets it to 0, which is BY_REQUEST.
     */
    public int reason;

    public static LeaveRoomNtf[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LeaveRoomNtf[0];
                }
            }
        }
        return _emptyArray;
    }

    public LeaveRoomNtf() {
        this.clear();
    }

    public LeaveRoomNtf clear() {
        this.roomId = null;
        this.message = null;
        this.actor = null;
        this.reason = 0;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.roomId != null) {
            output.writeMessage(1, this.roomId);
        }

        if (this.message != null) {
            output.writeMessage(2, this.message);
        }

        if (this.actor != null) {
            output.writeMessage(3, this.actor);
        }

        // BY_REQUEST equals the default 0, so it is never written, and a reader starting from
        // clear() still gets BY_REQUEST back.
        if (this.reason != 0) {
            output.writeInt32(4, this.reason);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
        }

        if (this.message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.message);
        }

        if (this.actor != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.actor);
        }

        if (this.reason != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.reason);
        }

        return size;
    }

    @Override
    public LeaveRoomNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.roomId == null) {
                        this.roomId = new RoomID();
                    }

                    input.readMessage(this.roomId);
                    break;
                case 18:
                    if (this.message == null) {
                        this.message = new Message();
                    }

                    input.readMessage(this.message);
                    break;
                case 26:
                    if (this.actor == null) {
                        this.actor = new UserInfo();
                    }

                    input.readMessage(this.actor);
                    break;
                case 32:
                    // For an out-of-range value such as 7, reason keeps its earlier value, which
                    // after clear() is 0 (BY_REQUEST); a valid later value still replaces an
                    // earlier one.
                    int readInt32 = input.readInt32();
                    // unknown reason values are ignored
                    switch (readInt32) {
                        case LeaveRoomNtf.BY_REQUEST:
                        case LeaveRoomNtf.BY_ADMIN:
                        case LeaveRoomNtf.SIGN_OUT:
                        case LeaveRoomNtf.DESTROYED_ROOM:
                        case LeaveRoomNtf.KICKED:
                            this.reason = readInt32;
                            break;
                    }
                    break;
                default:
                    // Other tags are skipped; only an end-group tag makes parseUnknownField return
                    // false and ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    public static LeaveRoomNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LeaveRoomNtf(), data);
    }

    /**
     * Reads until the input ends or an end-group tag appears; the stream's own limits decide where
     * this message stops.
     */
    public static LeaveRoomNtf parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new LeaveRoomNtf()).mergeFrom(input);
    }
}
