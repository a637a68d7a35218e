/*
 * Holds one message record (index, payload, extra data, a UserInfo, two int type codes, language,
 * timestamp and an origin payload) and encodes it as protobuf fields 1 to 9 with the nano runtime.
 * writeTo and computeSerializedSize both skip any field equal to its clear default (0, an empty
 * string or null), and they must stay in step so that the cached size matches the output.
 * mergeFrom maps each tag back to its field: it overwrites numbers and strings, merges into an
 * existing UserInfo, and skips unknown fields.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Message extends MessageNano {
    private static volatile Message[] _emptyArray;
    public static final int TEXT = 0;
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;
    public static final int AUDIO = 3;
    public static final int FILE = 4;
    public static final int DEEP_LINK = 5;
    public static final int EMOJI = 6;
    public static final int WEB_LINK = 7;
    public static final int STICKER = 8;
    public static final int GAME_DEFINED_CONTENT_TYPE = 100;
    public static final int CHATTING = 0;
    public static final int JOIN = 1;
    public static final int LEAVE = 2;
    public static final int INVITATION = 3;
    public static final int NOTIFICATION = 4;
    public static final int GAME_DEFINED_MESSAGE_TYPE = 100;
    public static final int JSON = 99;
    public long index;
    public String payload;
    public String extraData;
    public UserInfo user;
    public int messageType;
    public int contentType;
    public String lang;
    public long timestamp;
    public String originPayload;

    public static Message[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new Message[0];
                }
            }
        }
        return _emptyArray;
    }

    public Message() {
        super();
        this.clear();
    }

    /**
     * Strings reset to the empty string rather than null, because writeTo and
     * computeSerializedSize call equals on them; a null string field would fail there.
     */
    public Message clear() {
        this.index = 0L;
        this.payload = "";
        this.extraData = "";
        this.user = null;
        this.messageType = 0;
        this.contentType = 0;
        this.lang = "";
        this.timestamp = 0L;
        this.originPayload = "";
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // index and timestamp are written as int64 varints, so any negative value takes ten bytes.
        if (this.index != 0L) {
            output.writeInt64(1, this.index);
        }

        if (!this.payload.equals("")) {
            output.writeString(2, this.payload);
        }

        if (!this.extraData.equals("")) {
            output.writeString(3, this.extraData);
        }

        // user is written as a nested, length-delimited message, and null means it is absent.
        if (this.user != null) {
            output.writeMessage(4, this.user);
        }

        if (this.messageType != 0) {
            output.writeInt32(5, this.messageType);
        }

        if (this.contentType != 0) {
            output.writeInt32(6, this.contentType);
        }

        if (!this.lang.equals("")) {
            output.writeString(7, this.lang);
        }

        if (this.timestamp != 0L) {
            output.writeInt64(8, this.timestamp);
        }

        if (!this.originPayload.equals("")) {
            output.writeString(9, this.originPayload);
        }

        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        // Must add exactly the fields writeTo writes, under the same conditions; any difference
        // makes the cached size disagree with the bytes actually written.
        int size = super.computeSerializedSize();
        if (this.index != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(1, this.index);
        }

        if (!this.payload.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.payload);
        }

        if (!this.extraData.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.extraData);
        }

        if (this.user != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, this.user);
        }

        if (this.messageType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(5, this.messageType);
        }

        if (this.contentType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.contentType);
        }

        if (!this.lang.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(7, this.lang);
        }

        if (this.timestamp != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(8, this.timestamp);
        }

        if (!this.originPayload.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(9, this.originPayload);
        }

        return size;
    }

    public Message mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            while(true) {
                int tag = input.readTag();
                // Each case value is the field number times 8 plus the wire type: 0 for varints
                // (8, 40, 48, 64) and 2 for strings and the nested user (18, 26, 34, 58, 74). For
                // example, timestamp is field 8, so 8*8+0 = 64, and originPayload is field 9, so
                // 9*8+2 = 74.
                switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        this.index = input.readInt64();
                        break;
                    case 18:
                        this.payload = input.readString();
                        break;
                    case 26:
                        this.extraData = input.readString();
                        break;
                    case 34:
                        // A repeated user entry merges into the existing UserInfo instead of
                        // replacing it.
                        if (this.user == null) {
                            this.user = new UserInfo();
                        }

                        input.readMessage(this.user);
                        break;
                    case 40:
                        // The type codes are stored as read, with no check against the constants
                        // declared above.
                        this.messageType = input.readInt32();
                        break;
                    case 48:
                        this.contentType = input.readInt32();
                        break;
                    case 58:
                        this.lang = input.readString();
                        break;
                    case 64:
                        this.timestamp = input.readInt64();
                        break;
                    case 74:
                        this.originPayload = input.readString();
                        break;
                    default:
                        // Unknown fields are skipped; a false result, such as for an end-group
                        // tag, returns the fields read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }

    public static Message parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Invalid input surfaces as InvalidProtocolBufferNanoException from the library's merge of
        // the whole byte array.
        return (Message)MessageNano.mergeFrom(new Message(), data);
    }

    public static Message parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new Message()).mergeFrom(input);
    }
}
