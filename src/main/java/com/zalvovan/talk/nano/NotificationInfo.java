/*
 * A protocol-buffer nano message with a filtered int32 type (field 1), an int32 newMessageCount
 * (field 2), a nested Message as lastMessage (field 3) and a string extraData (field 99). writeTo
 * and computeSerializedSize each leave out fields that still hold their defaults (0, null, empty
 * string). mergeFrom reads fields in any order and keeps only type values it recognises.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class NotificationInfo extends MessageNano {
    private static volatile NotificationInfo[] _emptyArray;
    /**
     * Never null after clear(); writeTo and computeSerializedSize call equals on it, so assigning
     * null would make them throw.
     */
    public String extraData;
    public Message lastMessage;
    public int newMessageCount;
    /**
     * Holds only 0 through 6 when set by parsing; other values read from the wire leave it
     * unchanged.
     */
    public int type;

    public static NotificationInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new NotificationInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public NotificationInfo() {
        clear();
    }

    public NotificationInfo clear() {
        this.type = 0;
        this.newMessageCount = 0;
        this.lastMessage = null;
        this.extraData = "";
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int type = this.type;
        if (type != 0) {
            output.writeInt32(1, type);
        }
        int newMessageCount = this.newMessageCount;
        if (newMessageCount != 0) {
            output.writeInt32(2, newMessageCount);
        }
        Message message = this.lastMessage;
        if (message != null) {
            output.writeMessage(3, message);
        }
        // Field 99 is written only when non-empty, matching the check in computeSerializedSize.
        if (!this.extraData.equals("")) {
            output.writeString(99, this.extraData);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int type = this.type;
        if (type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, type);
        }
        int newMessageCount = this.newMessageCount;
        if (newMessageCount != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, newMessageCount);
        }
        Message message = this.lastMessage;
        if (message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, message);
        }
        return !this.extraData.equals("") ? size + CodedOutputByteBufferNano.computeStringSize(99, this.extraData) : size;
    }

    public NotificationInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                // The value is read first so the varint is consumed even when it is rejected
                // below.
                int value = input.readInt32();
                // Unknown enum values are ignored
                switch (value) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // An out-of-range value, say 9, matches no case, so the earlier type value
                        // (0 after clear) stays in place.
                        this.type = value;
                        break;
                }
            } else if (tag != 16) {
                if (tag == 26) {
                    // Reusing an existing lastMessage makes a repeated field 3 merge into it.
                    if (this.lastMessage == null) {
                        this.lastMessage = new Message();
                    }
                    input.readMessage(this.lastMessage);
                } else if (tag == 794) {
                    this.extraData = input.readString();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            } else {
                this.newMessageCount = input.readInt32();
            }
        }
    }

    public static NotificationInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NotificationInfo(), data);
    }

    public static NotificationInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new NotificationInfo().mergeFrom(input);
    }
}
