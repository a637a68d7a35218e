/*
 * Holds a leave-room request made of a list of UserInfo entries, a RoomID and a header string, and
 * converts it to and from protobuf wire bytes with the nano runtime. clear sets the defaults that
 * writeTo and computeSerializedSize treat as absent, so unset fields produce no bytes. mergeFrom
 * reads tags until the input ends and folds them into the current object: users are appended and
 * the room is merged into. Both parseFrom helpers start from a fresh instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class LeaveRoomReq extends MessageNano {
    /**
     * A zero-length array built once, on first request, and then shared; volatile lets the
     * double-checked setup below publish it correctly to other threads.
     */
    private static volatile LeaveRoomReq[] _emptyArray;
    public UserInfo[] user;
    public RoomID roomId;
    public String pushHeader;

    public static LeaveRoomReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LeaveRoomReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public LeaveRoomReq() {
        super();
        this.clear();
    }

    public LeaveRoomReq clear() {
        this.user = UserInfo.emptyArray();
        this.roomId = null;
        this.pushHeader = "";
        // -1 marks the cached serialized size as not yet computed, so it is worked out again after
        // a reset.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int i;
        if (this.user != null && this.user.length > 0) {
            for(i = 0; i < this.user.length; ++i) {
                UserInfo element = this.user[i];
                // Null slots are skipped here and in computeSerializedSize, so only the non-null
                // users are written.
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }

        if (this.roomId != null) {
            output.writeMessage(2, this.roomId);
        }

        // pushHeader must be non-null at this point; clear sets it to the empty string, which
        // counts as unset and writes nothing.
        if (!this.pushHeader.equals("")) {
            output.writeString(99, this.pushHeader);
        }

        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int i;
        if (this.user != null && this.user.length > 0) {
            for(i = 0; i < this.user.length; ++i) {
                UserInfo element = this.user[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }

        if (this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
        }

        if (!this.pushHeader.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(99, this.pushHeader);
        }

        return size;
    }

    public LeaveRoomReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    // readTag returns 0 at the end of input, which ends the merge.
                    case 0:
                        return this;
                    case 10:
                        // Counts how many tag-10 entries (field 1, length-delimited) follow in a
                        // row, so that one new array can hold all of them after any users already
                        // present.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                        int i = this.user == null ? 0 : this.user.length;
                        UserInfo[] newArray = new UserInfo[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.user, 0, newArray, 0, i);
                        }

                        // Between elements the loop consumes the next repeated tag, but it does
                        // not do so after the last one, because the outer loop reads the following
                        // tag itself. For example, 2 existing users and 3 consecutive entries give
                        // a length-5 array: indices 2 and 3 are read here and index 4 is read
                        // below.
                        while(i < newArray.length - 1) {
                            newArray[i] = new UserInfo();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            ++i;
                        }

                        newArray[i] = new UserInfo();
                        input.readMessage(newArray[i]);
                        this.user = newArray;
                        break;
                    case 18:
                        // A second room entry merges into the existing RoomID rather than
                        // replacing it.
                        if (this.roomId == null) {
                            this.roomId = new RoomID();
                        }

                        input.readMessage(this.roomId);
                        break;
                    // 794 is field 99 times 8 plus wire type 2 (792 + 2), which matches
                    // writeString(99, ...) in writeTo.
                    case 794:
                        this.pushHeader = input.readString();
                        break;
                    default:
                        // Unknown fields are skipped; a false result, such as for an end-group
                        // tag, stops parsing and keeps what has been read so far.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }

    public static LeaveRoomReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (LeaveRoomReq)MessageNano.mergeFrom(new LeaveRoomReq(), data);
    }

    public static LeaveRoomReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new LeaveRoomReq()).mergeFrom(input);
    }
}
