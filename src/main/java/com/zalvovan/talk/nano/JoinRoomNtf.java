/*
 * Holds a join-room notification made of three optional nested messages (room info, a message and
 * the acting user) and converts it to and from the protocol buffer wire format. writeTo and
 * computeSerializedSize both emit fields 1, 2 and 3 in that order and skip nulls, so the computed
 * size matches the bytes written. mergeFrom merges into any nested message already present, so
 * parsing into a reused instance combines data rather than replacing it.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class JoinRoomNtf extends MessageNano {
    /**
     * Zero-length array built once under the library's shared lock; volatile so the double-checked
     * read in emptyArray sees a fully built array.
     */
    private static volatile JoinRoomNtf[] _emptyArray;
    public RoomInfo roomInfo;
    public Message message;
    public UserInfo actor;

    public static JoinRoomNtf[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new JoinRoomNtf[0];
                }
            }
        }
        return _emptyArray;
    }

    public JoinRoomNtf() {
        this.clear();
    }

    /**
     * cachedSize -1 marks the byte size as unknown, so the next size query recomputes it instead
     * of using a stale value.
     */
    public JoinRoomNtf clear() {
        this.roomInfo = null;
        this.message = null;
        this.actor = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.roomInfo != null) {
            output.writeMessage(1, this.roomInfo);
        }

        if (this.message != null) {
            output.writeMessage(2, this.message);
        }

        if (this.actor != null) {
            output.writeMessage(3, this.actor);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.roomInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomInfo);
        }

        if (this.message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.message);
        }

        if (this.actor != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.actor);
        }

        return size;
    }

    @Override
    public JoinRoomNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // readTag returns 0 at end of input; a tag is the field number shifted left three bits
            // plus wire type 2 for nested messages, so fields 1, 2 and 3 arrive as 10, 18 and 26.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    if (this.roomInfo == null) {
                        this.roomInfo = new RoomInfo();
                    }

                    input.readMessage(this.roomInfo);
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
                default:
                    // Other tags are skipped; parseUnknownField returns false only on an end-group
                    // tag, which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed bytes; an empty array yields a
     * message with all three fields null.
     */
    public static JoinRoomNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new JoinRoomNtf(), data);
    }

    public static JoinRoomNtf parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new JoinRoomNtf()).mergeFrom(input);
    }
}
