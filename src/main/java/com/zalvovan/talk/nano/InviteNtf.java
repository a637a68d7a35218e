/*
 * Holds a notification with two optional nested records, a room identifier and a message, and
 * converts it to and from the nano protobuf wire format under field numbers 2 and 3. writeTo and
 * computeSerializedSize apply the same null checks, so the computed length matches the bytes
 * written. mergeFrom merges into nested objects that already exist instead of replacing them, and
 * parseFrom runs it on a fresh instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class InviteNtf extends MessageNano {
    private static volatile InviteNtf[] _emptyArray;
    public RoomID roomId;
    public Message message;

    /**
     * Lazily creates one shared zero-length array under double-checked locking on the shared lock.
     */
    public static InviteNtf[] emptyArray() {
        if(_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if(_emptyArray == null) {
                    _emptyArray = new InviteNtf[0];
                }
            }
        }

        return _emptyArray;
    }

    public InviteNtf() {
        this.clear();
    }

    /**
     * Null marks each nested record as absent. The cachedSize of -1 forces the next size query to
     * recompute.
     */
    public InviteNtf clear() {
        this.roomId = null;
        this.message = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if(this.roomId != null) {
            output.writeMessage(2, this.roomId);
        }

        if(this.message != null) {
            output.writeMessage(3, this.message);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if(this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
        }

        if(this.message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.message);
        }

        return size;
    }

    @Override
    public InviteNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
            case 0:
                return this;
            case 18:
                // A RoomID is created only when none exists, so a second field 2 record merges
                // into the same object and overrides only the fields it carries.
                if(this.roomId == null) {
                    this.roomId = new RoomID();
                }

                input.readMessage(this.roomId);
                break;
            case 26:
                if(this.message == null) {
                    this.message = new Message();
                }

                input.readMessage(this.message);
                break;
            // Unknown fields, including field 1, are skipped; an end-group tag makes
            // parseUnknownField return false and ends parsing.
            default:
                if(!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    public static InviteNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new InviteNtf(), data);
    }

    public static InviteNtf parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new InviteNtf()).mergeFrom(input);
    }
}
