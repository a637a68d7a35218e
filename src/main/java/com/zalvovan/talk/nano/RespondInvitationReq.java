/*
 * Holds a request with an inviter UserInfo, an accept flag, an optional Message and an optional
 * RoomID, and converts it to and from protobuf nano wire format. Field numbers run 1 to 4 in
 * declaration order. It carries the same flag, message and room as RespondInvitationNtf, but each
 * one field number higher, with inviter taking field 1.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RespondInvitationReq extends MessageNano {
    private static volatile RespondInvitationReq[] _emptyArray;
    public UserInfo inviter;
    public boolean accept;
    public Message message;
    public RoomID roomId;

    public static RespondInvitationReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RespondInvitationReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public RespondInvitationReq() {
        clear();
    }

    /**
     * Resets every nested field to null so that a reused instance does not merge new input into
     * old objects. Setting cachedSize to -1 forces the size to be recomputed.
     */
    public RespondInvitationReq clear() {
        inviter = null;
        accept = false;
        message = null;
        roomId = null;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Null means absent: each nested message is written only when set. computeSerializedSize
        // uses the same tests, so the sizes agree.
        if (inviter != null) {
            output.writeMessage(1, inviter);
        }
        if (accept != false) {
            output.writeBool(2, accept);
        }
        if (message != null) {
            output.writeMessage(3, message);
        }
        if (roomId != null) {
            output.writeMessage(4, roomId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (inviter != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, inviter);
        }
        if (accept != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, accept);
        }
        if (message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, message);
        }
        if (roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, roomId);
        }
        return size;
    }

    @Override
    public RespondInvitationReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
                case 10: {
                    // An inviter already present is merged into, not replaced, so fields missing
                    // from a later occurrence keep their earlier values.
                    if (inviter == null) {
                        inviter = new UserInfo();
                    }
                    input.readMessage(inviter);
                    break;
                }
                // Tag 16 is field 2 as a varint (2 << 3 | 0). RespondInvitationNtf has the flag at
                // field 1, so the two messages' bytes cannot stand in for each other.
                case 16: {
                    accept = input.readBool();
                    break;
                }
                case 26: {
                    if (message == null) {
                        message = new Message();
                    }
                    input.readMessage(message);
                    break;
                }
                case 34: {
                    if (roomId == null) {
                        roomId = new RoomID();
                    }
                    input.readMessage(roomId);
                    break;
                }
            }
        }
    }

    /**
     * Parses a complete byte array into a new request, throwing InvalidProtocolBufferNanoException
     * on malformed input.
     */
    public static RespondInvitationReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RespondInvitationReq(), data);
    }

    public static RespondInvitationReq parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new RespondInvitationReq().mergeFrom(input);
    }
}
