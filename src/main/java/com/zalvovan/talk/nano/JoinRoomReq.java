/*
 * Encodes and decodes a join-room request naming a room, a list of users, a flag and a header
 * string. Defaults set by clear() (empty user array, null room, false, empty string) are never
 * sent, and writeTo and computeSerializedSize skip the same fields so they stay in step. mergeFrom
 * appends repeated user entries to any already held, merges into an existing room id and
 * overwrites the flag and header with the last value seen.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class JoinRoomReq extends MessageNano {
    private static volatile JoinRoomReq[] _emptyArray;
    public UserInfo[] user;
    public RoomID roomId;
    public boolean failUnlessAllSuccess;
    public String pushHeader;

    public static JoinRoomReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new JoinRoomReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public JoinRoomReq() {
        this.clear();
    }

    public JoinRoomReq clear() {
        // Starts as the shared zero-length array from UserInfo; mergeFrom always builds a new
        // array rather than writing into this one.
        this.user = UserInfo.emptyArray();
        this.roomId = null;
        this.failUnlessAllSuccess = false;
        // Empty string is the unset value; writeTo and computeSerializedSize call equals on it, so
        // it must stay non-null.
        this.pushHeader = "";
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.user != null && this.user.length > 0) {
            for (int i = 0; i < this.user.length; ++i) {
                UserInfo element = this.user[i];
                // Null entries are skipped, so an array with gaps comes back shorter after a round
                // trip: {a, null, b} parses as {a, b}.
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }

        if (this.roomId != null) {
            output.writeMessage(2, this.roomId);
        }

        if (this.failUnlessAllSuccess) {
            output.writeBool(3, this.failUnlessAllSuccess);
        }

        // Field 99 gets tag 99 * 8 + 2 = 794, which takes a two-byte varint; mergeFrom matches
        // that same value.
        if (!this.pushHeader.equals("")) {
            output.writeString(99, this.pushHeader);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.user != null && this.user.length > 0) {
            for (int i = 0; i < this.user.length; ++i) {
                UserInfo element = this.user[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }

        if (this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
        }

        if (this.failUnlessAllSuccess) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.failUnlessAllSuccess);
        }

        if (!this.pushHeader.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(99, this.pushHeader);
        }

        return size;
    }

    @Override
    public JoinRoomReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 10:
                    // Counts the consecutive entries with tag 10 starting at the one just read,
                    // without consuming them, so the result is at least 1.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int i;
                    UserInfo[] element;
                    if (this.user == null) {
                        i = 0;
                    } else {
                        i = this.user.length;
                    }

                    // Old entries go to the front and the new run fills the rest: with 2 users
                    // held and 3 tag-10 entries in a row, the array has 5 slots and indices 2 to 4
                    // are read.
                    element = new UserInfo[arrayLength + i];
                    if (i != 0) {
                        System.arraycopy(this.user, 0, element, 0, i);
                    }

                    while (i < element.length - 1) {
                        element[i] = new UserInfo();
                        input.readMessage(element[i]);
                        // Consumes the next tag, which the counted run guarantees is another 10,
                        // before the following entry.
                        input.readTag();
                        ++i;
                    }

                    // The last entry is read without consuming the tag after it, so the outer loop
                    // can dispatch that tag.
                    element[i] = new UserInfo();
                    input.readMessage(element[i]);
                    this.user = element;
                    break;
                case 18:
                    if (this.roomId == null) {
                        this.roomId = new RoomID();
                    }

                    input.readMessage(this.roomId);
                    break;
                case 24:
                    // A repeated flag overwrites the earlier one; the last value on the wire wins.
                    this.failUnlessAllSuccess = input.readBool();
                    break;
                case 794:
                    this.pushHeader = input.readString();
                    break;
                default:
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    public static JoinRoomReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new JoinRoomReq(), data);
    }

    public static JoinRoomReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new JoinRoomReq()).mergeFrom(input);
    }
}
