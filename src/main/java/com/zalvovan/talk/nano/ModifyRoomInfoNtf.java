/*
 * Protobuf nano notification message that pairs an optional RoomInfo in field 1 with an optional
 * UserInfo in field 2, both encoded as nested length-delimited messages. writeTo and
 * computeSerializedSize visit the same non-null fields in the same order, so the computed size
 * matches the bytes written. mergeFrom reads tags until the input ends and reuses any nested
 * object already present.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ModifyRoomInfoNtf extends MessageNano {
    /**
     * Zero-length array shared through emptyArray, created once under the library's lazy-init lock
     * and published through the volatile field.
     */
    private static volatile ModifyRoomInfoNtf[] _emptyArray;
    public RoomInfo roomInfo;
    public UserInfo actor;

    public static ModifyRoomInfoNtf[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ModifyRoomInfoNtf[0];
                }
            }
        }
        return _emptyArray;
    }

    public ModifyRoomInfoNtf() {
        this.clear();
    }

    /**
     * Both nested messages default to null, which means absent; -1 marks the serialized size as
     * not yet computed.
     */
    public ModifyRoomInfoNtf clear() {
        this.roomInfo = null;
        this.actor = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Null fields are left out of the encoding rather than written as empty messages.
        if (this.roomInfo != null) {
            output.writeMessage(1, this.roomInfo);
        }

        if (this.actor != null) {
            output.writeMessage(2, this.actor);
        }

        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.roomInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomInfo);
        }

        if (this.actor != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.actor);
        }

        return size;
    }

    public ModifyRoomInfoNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag;
            do {
                tag = input.readTag();
                if (tag == 0) {
                    return this;
                }

                // 10 is field 1 and 18 is field 2, both with wire type 2 (length-delimited).
                if (tag == 10) {
                    if (this.roomInfo == null) {
                        this.roomInfo = new RoomInfo();
                    }

                    // readMessage fills the existing object, so a second roomInfo entry updates
                    // the fields of the first rather than replacing it.
                    input.readMessage(this.roomInfo);
                    // Leaving the inner loop returns control to the outer loop, which goes on
                    // reading tags.
                    break;
                }

                if (tag == 18) {
                    if (this.actor == null) {
                        this.actor = new UserInfo();
                    }

                    input.readMessage(this.actor);
                    break;
                }

                // Other tags are skipped; parsing ends here only when parseUnknownField returns
                // false.
                if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } while(true);
        }
    }

    /**
     * Parses a complete byte array into a fresh instance.
     */
    public static ModifyRoomInfoNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ModifyRoomInfoNtf(), data);
    }

    /**
     * Reads until readTag returns 0, so the stream must end where this message ends.
     */
    public static ModifyRoomInfoNtf parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new ModifyRoomInfoNtf()).mergeFrom(input);
    }
}
