/*
 * Defines a protocol-buffer nano message for a room, plus two nested messages, Option and MyInfo,
 * that follow the same pattern. Each clears itself to defaults on construction, writes only
 * non-default fields, computes a byte size under the same conditions it writes, and reads fields
 * back by wire tag. RoomInfo holds nested RoomID, Option, Message and MyInfo instances and a
 * repeated UserInfo list, so writing and parsing recurse into those types through writeMessage and
 * readMessage. Parsing merges into the receiver rather than replacing it, so a fresh object needs
 * parseFrom or a prior clear.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RoomInfo extends MessageNano {
    public static final int CID = 0;
    public static final int PID = 1;
    public static final int NONE_TYPE = 0;
    public static final int GUILD_TYPE = 1;
    public static final int PARTY_TYPE = 2;
    public static final int PRIVATE_TYPE = 3;
    /**
     * Shared zero-length array, created lazily by emptyArray; volatile so a thread that reads it
     * as non-null also sees the finished array.
     */
    private static volatile RoomInfo[] _emptyArray;
    public RoomID roomId;
    public String roomName;
    public String worldId;
    public int maxUserCount;
    public UserInfo[] members;
    public int roomType;
    public int transmitType;
    public Option option;
    public Message lastMessage;
    public MyInfo myInfo;
    public long creationTimestamp;
    public String extraData;

    /**
     * Returns one shared empty array; the second null check inside the lock stops two racing
     * threads from each creating their own.
     */
    public static RoomInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RoomInfo[0];
                }
            }
        }
        return _emptyArray;
    }

    public RoomInfo() {
        // Runs clear so every string field starts as "" rather than null, which writeTo and
        // computeSerializedSize rely on because they call equals on those strings.
        this.clear();
    }

    /**
     * Resets every field to the value writeTo treats as absent and returns this so calls can be
     * chained, e.g. new RoomInfo().clear().mergeFrom(input).
     */
    public RoomInfo clear() {
        this.roomId = null;
        this.roomName = "";
        this.worldId = "";
        this.maxUserCount = 0;
        // The shared empty array stands for "no members" instead of null, so code can read
        // members.length right after clear.
        this.members = UserInfo.emptyArray();
        this.roomType = 0;
        this.transmitType = 0;
        this.option = null;
        this.lastMessage = null;
        this.myInfo = null;
        this.creationTimestamp = 0L;
        this.extraData = "";
        // -1 marks the cached size as not yet computed, so the next size query recomputes it after
        // the fields changed.
        this.cachedSize = -1;
        return this;
    }

    /**
     * Writes fields in ascending field-number order and skips any field at its default (null, "",
     * 0 or an empty list), so a field never set costs no bytes and reads back as that same
     * default. roomName, worldId and extraData must be non-null here.
     */
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.roomId != null) {
            output.writeMessage(1, this.roomId);
        }

        if (!this.roomName.equals("")) {
            output.writeString(2, this.roomName);
        }

        if (!this.worldId.equals("")) {
            output.writeString(3, this.worldId);
        }

        if (this.maxUserCount != 0) {
            output.writeInt32(4, this.maxUserCount);
        }

        // Each non-null element is written as its own field-5 entry; null entries are dropped, so
        // an array of three with one null writes two entries and parses back as a two-element
        // array.
        if (this.members != null && this.members.length > 0) {
            for (int i = 0; i < this.members.length; ++i) {
                UserInfo element = this.members[i];
                if (element != null) {
                    output.writeMessage(5, element);
                }
            }
        }

        if (this.roomType != 0) {
            output.writeInt32(6, this.roomType);
        }

        if (this.transmitType != 0) {
            output.writeInt32(7, this.transmitType);
        }

        if (this.option != null) {
            output.writeMessage(8, this.option);
        }

        if (this.lastMessage != null) {
            output.writeMessage(9, this.lastMessage);
        }

        if (this.myInfo != null) {
            output.writeMessage(10, this.myInfo);
        }

        if (this.creationTimestamp != 0L) {
            output.writeInt64(11, this.creationTimestamp);
        }

        if (!this.extraData.equals("")) {
            // Field 99 goes on the wire with tag 794 (99 shifted left three bits, OR wire type 2),
            // which needs two varint bytes instead of one.
            output.writeString(99, this.extraData);
        }

        super.writeTo(output);
    }

    /**
     * Sums per-field sizes under exactly the conditions writeTo uses; a field added to or removed
     * from one method must change in the other too, or the length prefix an enclosing message
     * writes from this size will not match the bytes written.
     */
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
        }

        if (!this.roomName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.roomName);
        }

        if (!this.worldId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, this.worldId);
        }

        if (this.maxUserCount != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(4, this.maxUserCount);
        }

        if (this.members != null && this.members.length > 0) {
            for (int i = 0; i < this.members.length; ++i) {
                UserInfo element = this.members[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(5, element);
                }
            }
        }

        if (this.roomType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(6, this.roomType);
        }

        if (this.transmitType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.transmitType);
        }

        if (this.option != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(8, this.option);
        }

        if (this.lastMessage != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(9, this.lastMessage);
        }

        if (this.myInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(10, this.myInfo);
        }

        if (this.creationTimestamp != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(11, this.creationTimestamp);
        }

        if (!this.extraData.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(99, this.extraData);
        }

        return size;
    }

    /**
     * Reads tags until the end of input (tag 0) or an end-group tag. Each tag is the field number
     * shifted left three bits, OR the wire type, e.g. 10 is field 1 length-delimited, 32 is field
     * 4 varint, 88 is field 11 varint. Strings and numbers are overwritten by the last value read,
     * nested messages are merged into any existing instance, and members entries are appended.
     */
    public RoomInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // An existing roomId is reused, so readMessage merges the new bytes into it
                    // instead of replacing its earlier values.
                    if (this.roomId == null) {
                        this.roomId = new RoomID();
                    }

                    input.readMessage(this.roomId);
                    break;
                case 18:
                    this.roomName = input.readString();
                    break;
                case 26:
                    this.worldId = input.readString();
                    break;
                case 32:
                    this.maxUserCount = input.readInt32();
                    break;
                case 42:
                    // Counts how many tag-42 entries follow back to back, the current one
                    // included, without moving the read position, so the array can be sized once
                    // for the whole run.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                    // New entries go after any already held from an earlier call or an earlier,
                    // separate run of field 5.
                    int idx = this.members == null ? 0 : this.members.length;
                    UserInfo[] newArray = new UserInfo[arrayLength + idx];
                    if (idx != 0) {
                        System.arraycopy(this.members, 0, newArray, 0, idx);
                    }

                    // Every element except the last is followed on the wire by the next tag 42,
                    // which readTag consumes here; the tag after the last element is left for the
                    // outer loop. Example: two existing members and three on the wire give a
                    // length-5 array, copies into slots 0-1, fills slots 2 and 3 here, then slot 4
                    // below.
                    while (idx < newArray.length - 1) {
                        newArray[idx] = new UserInfo();
                        input.readMessage(newArray[idx]);
                        input.readTag();
                        ++idx;
                    }

                    newArray[idx] = new UserInfo();
                    input.readMessage(newArray[idx]);
                    this.members = newArray;
                    break;
                case 48:
                    this.roomType = input.readInt32();
                    break;
                case 56:
                    this.transmitType = input.readInt32();
                    break;
                case 66:
                    if (this.option == null) {
                        this.option = new Option();
                    }

                    input.readMessage(this.option);
                    break;
                case 74:
                    if (this.lastMessage == null) {
                        this.lastMessage = new Message();
                    }

                    input.readMessage(this.lastMessage);
                    break;
                case 82:
                    if (this.myInfo == null) {
                        this.myInfo = new MyInfo();
                    }

                    input.readMessage(this.myInfo);
                    break;
                case 88:
                    this.creationTimestamp = input.readInt64();
                    break;
                case 794:
                    this.extraData = input.readString();
                    break;
                default:
                    // parseUnknownField skips a field with an unrecognized tag and returns false
                    // only for an end-group tag, which ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    /**
     * Delegates to MessageNano's static mergeFrom, which reads the whole byte array into the fresh
     * instance and reports malformed data as InvalidProtocolBufferNanoException.
     */
    public static RoomInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return mergeFrom(new RoomInfo(), data);
    }

    public static RoomInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
        // Parses into a new instance, so no earlier values are merged in.
        return (new RoomInfo()).mergeFrom(input);
    }

    /**
     * Seven boolean flags at fields 1 through 7; false is the default, so only true flags are
     * written and a parse leaves every absent flag false.
     */
    public static final class Option extends MessageNano {
        private static volatile Option[] _emptyArray;
        public boolean saveJoinInfo;
        public boolean saveMessages;
        public boolean useReadCount;
        public boolean useNotification;
        public boolean prohibitedWordsFilter;
        public boolean canJoin;
        public boolean usePush;

        public static Option[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new Option[0];
                    }
                }
            }
            return _emptyArray;
        }

        public Option() {
            this.clear();
        }

        public Option clear() {
            this.saveJoinInfo = false;
            this.saveMessages = false;
            this.useReadCount = false;
            this.useNotification = false;
            this.prohibitedWordsFilter = false;
            this.canJoin = false;
            this.usePush = false;
            // -1 marks the cached size as stale after the reset.
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.saveJoinInfo) {
                output.writeBool(1, this.saveJoinInfo);
            }

            if (this.saveMessages) {
                output.writeBool(2, this.saveMessages);
            }

            if (this.useReadCount) {
                output.writeBool(3, this.useReadCount);
            }

            if (this.useNotification) {
                output.writeBool(4, this.useNotification);
            }

            if (this.prohibitedWordsFilter) {
                output.writeBool(5, this.prohibitedWordsFilter);
            }

            if (this.canJoin) {
                output.writeBool(6, this.canJoin);
            }

            if (this.usePush) {
                output.writeBool(7, this.usePush);
            }

            super.writeTo(output);
        }

        /**
         * Each true flag adds two bytes, one for the tag and one for the value, so all seven true
         * gives 14 bytes and all false gives 0.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.saveJoinInfo) {
                size += CodedOutputByteBufferNano.computeBoolSize(1, this.saveJoinInfo);
            }

            if (this.saveMessages) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, this.saveMessages);
            }

            if (this.useReadCount) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.useReadCount);
            }

            if (this.useNotification) {
                size += CodedOutputByteBufferNano.computeBoolSize(4, this.useNotification);
            }

            if (this.prohibitedWordsFilter) {
                size += CodedOutputByteBufferNano.computeBoolSize(5, this.prohibitedWordsFilter);
            }

            if (this.canJoin) {
                size += CodedOutputByteBufferNano.computeBoolSize(6, this.canJoin);
            }

            if (this.usePush) {
                size += CodedOutputByteBufferNano.computeBoolSize(7, this.usePush);
            }

            return size;
        }

        /**
         * The tag for flag field n is n times 8 (varint wire type 0), so 8 through 56 map to
         * fields 1 through 7 in order; a later repeat of a tag overwrites the earlier value.
         */
        public Option mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.saveJoinInfo = input.readBool();
                        break;
                    case 16:
                        this.saveMessages = input.readBool();
                        break;
                    case 24:
                        this.useReadCount = input.readBool();
                        break;
                    case 32:
                        this.useNotification = input.readBool();
                        break;
                    case 40:
                        this.prohibitedWordsFilter = input.readBool();
                        break;
                    case 48:
                        this.canJoin = input.readBool();
                        break;
                    case 56:
                        this.usePush = input.readBool();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static Option parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return mergeFrom(new Option(), data);
        }

        public static Option parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new Option()).mergeFrom(input);
        }
    }

    /**
     * Five fields: int64 values at fields 1, 3, 4 and 5 and a bool at field 2; zero and false are
     * omitted on write and restored by clear.
     */
    public static final class MyInfo extends MessageNano {
        private static volatile MyInfo[] _emptyArray;
        public long lastReadMessageIndex;
        public boolean recvPush;
        public long newMessageCount;
        public long joinMessageIndex;
        public long joinTimestamp;

        public static MyInfo[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new MyInfo[0];
                    }
                }
            }
            return _emptyArray;
        }

        public MyInfo() {
            this.clear();
        }

        public MyInfo clear() {
            this.lastReadMessageIndex = 0L;
            this.recvPush = false;
            this.newMessageCount = 0L;
            this.joinMessageIndex = 0L;
            this.joinTimestamp = 0L;
            this.cachedSize = -1;
            return this;
        }

        /**
         * Same skip-defaults rule as the outer message, writing fields 1 through 5 in order.
         */
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.lastReadMessageIndex != 0L) {
                output.writeInt64(1, this.lastReadMessageIndex);
            }

            if (this.recvPush) {
                output.writeBool(2, this.recvPush);
            }

            if (this.newMessageCount != 0L) {
                output.writeInt64(3, this.newMessageCount);
            }

            if (this.joinMessageIndex != 0L) {
                output.writeInt64(4, this.joinMessageIndex);
            }

            if (this.joinTimestamp != 0L) {
                output.writeInt64(5, this.joinTimestamp);
            }

            super.writeTo(output);
        }

        /**
         * int64 sizes follow varint length, e.g. lastReadMessageIndex of 300 costs one tag byte
         * plus two value bytes, 3 in all; a negative int64 always takes ten value bytes.
         */
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.lastReadMessageIndex != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.lastReadMessageIndex);
            }

            if (this.recvPush) {
                size += CodedOutputByteBufferNano.computeBoolSize(2, this.recvPush);
            }

            if (this.newMessageCount != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.newMessageCount);
            }

            if (this.joinMessageIndex != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, this.joinMessageIndex);
            }

            if (this.joinTimestamp != 0L) {
                size += CodedOutputByteBufferNano.computeInt64Size(5, this.joinTimestamp);
            }

            return size;
        }

        /**
         * Tags 8, 16, 24, 32 and 40 are fields 1 through 5 with varint wire type; each read
         * overwrites the field.
         */
        public MyInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        this.lastReadMessageIndex = input.readInt64();
                        break;
                    case 16:
                        this.recvPush = input.readBool();
                        break;
                    case 24:
                        this.newMessageCount = input.readInt64();
                        break;
                    case 32:
                        this.joinMessageIndex = input.readInt64();
                        break;
                    case 40:
                        this.joinTimestamp = input.readInt64();
                        break;
                    default:
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }

        public static MyInfo parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return mergeFrom(new MyInfo(), data);
        }

        public static MyInfo parseFrom(CodedInputByteBufferNano input) throws IOException {
            return (new MyInfo()).mergeFrom(input);
        }
    }
}
