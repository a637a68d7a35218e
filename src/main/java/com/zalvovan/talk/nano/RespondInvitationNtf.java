/*
 * Holds a notification with an accept flag, an optional Message and an optional RoomID, and
 * converts it to and from protobuf nano wire format. Null nested fields and a false flag are left
 * out on write. mergeFrom builds a nested object only when its field appears.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RespondInvitationNtf extends MessageNano {
    private static volatile RespondInvitationNtf[] _emptyArray;
    public boolean accept;
    public Message message;
    public RoomID roomId;

    public static RespondInvitationNtf[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RespondInvitationNtf[0];
                }
            }
        }
        return _emptyArray;
    }

    public RespondInvitationNtf() {
        clear();
    }

    /**
     * Nested messages reset to null rather than to empty instances, so an absent field stays
     * distinct from an empty one when writing.
     */
    public RespondInvitationNtf clear() {
        accept = false;
        message = null;
        roomId = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (accept != false) {
            output.writeBool(1, accept);
        }
        // A non-null but empty Message is still written, as field 2 with a zero length prefix (2
        // bytes), unlike a null one.
        if (message != null) {
            output.writeMessage(2, message);
        }
        if (roomId != null) {
            output.writeMessage(3, roomId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (accept != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(1, accept);
        }
        if (message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, message);
        }
        if (roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, roomId);
        }
        return size;
    }

    @Override
    public RespondInvitationNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown fields are skipped rather than stored, so a parsed notification
                    // loses them when written again.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // The last occurrence of the flag wins.
                    accept = input.readBool();
                    break;
                }
                case 18: {
                    // An existing Message is reused, so a repeated field 2 merges into it instead
                    // of replacing it. The same holds for roomId below.
                    if (message == null) {
                        message = new Message();
                    }
                    input.readMessage(message);
                    break;
                }
                case 26: {
                    if (roomId == null) {
                        roomId = new RoomID();
                    }
                    input.readMessage(roomId);
                    break;
                }
            }
        }
    }

    public static RespondInvitationNtf parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RespondInvitationNtf(), data);
    }

    /**
     * Reads from the stream's current position until it ends or reaches its current limit.
     */
    public static RespondInvitationNtf parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new RespondInvitationNtf().mergeFrom(input);
    }
}
