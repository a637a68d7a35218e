/*
 * Holds a response made of an error code, two lists of user records and a list of integer reasons,
 * and converts it to and from the protobuf wire format through the nano runtime. writeTo and
 * computeSerializedSize test the same conditions, so the computed size matches the bytes written.
 * mergeFrom reads tags until the input ends and appends to the repeated fields instead of
 * replacing them. The parseFrom helpers run mergeFrom on a fresh instance. failedReasons is
 * written unpacked, but it is read in both unpacked and packed form.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetUsersRes extends MessageNano {
    /**
     * One shared zero-length array, created on first use and returned by emptyArray.
     */
    private static volatile GetUsersRes[] _emptyArray;
    public int error;
    public UserInfo[] users;
    public UserInfo[] failedUsers;
    public int[] failedReasons;

    /**
     * Double-checked locking: the volatile field and the second null check inside the shared lock
     * mean that only one thread creates the array, even when several threads first see null at
     * once.
     */
    public static GetUsersRes[] emptyArray() {
        if(_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if(_emptyArray == null) {
                    _emptyArray = new GetUsersRes[0];
                }
            }
        }

        return _emptyArray;
    }

    public GetUsersRes() {
        this.clear();
    }

    /**
     * Repeated fields are reset to empty arrays rather than null. Setting cachedSize to -1 marks
     * the cached size as stale, so the next size query recomputes it.
     */
    public GetUsersRes clear() {
        this.error = 0;
        this.users = UserInfo.emptyArray();
        this.failedUsers = UserInfo.emptyArray();
        this.failedReasons = WireFormatNano.EMPTY_INT_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A zero error is left out of the output; a reader keeps the 0 that clear set, so the
        // value still survives a round trip.
        if(this.error != 0) {
            output.writeInt32(1, this.error);
        }

        int i;
        if(this.users != null && this.users.length > 0) {
            for(i = 0; i < this.users.length; ++i) {
                UserInfo failedReason = this.users[i];
                // Null entries are skipped here and in computeSerializedSize alike; if only one of
                // them skipped nulls, the size would disagree with the bytes written.
                if(failedReason != null) {
                    output.writeMessage(2, failedReason);
                }
            }
        }

        if(this.failedUsers != null && this.failedUsers.length > 0) {
            for(i = 0; i < this.failedUsers.length; ++i) {
                UserInfo failedUser = this.failedUsers[i];
                if(failedUser != null) {
                    output.writeMessage(3, failedUser);
                }
            }
        }

        if(this.failedReasons != null && this.failedReasons.length > 0) {
            for(i = 0; i < this.failedReasons.length; ++i) {
                // Each reason gets its own tag (unpacked form), which the size calculation below
                // assumes.
                output.writeInt32(4, this.failedReasons[i]);
            }
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Starts from the base class size, then adds each field under the same conditions writeTo
        // uses to write it.
        int size = super.computeSerializedSize();
        if(this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }

        int i;
        if(this.users != null && this.users.length > 0) {
            for(i = 0; i < this.users.length; ++i) {
                UserInfo user = this.users[i];
                if(user != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, user);
                }
            }
        }

        if(this.failedUsers != null && this.failedUsers.length > 0) {
            for(i = 0; i < this.failedUsers.length; ++i) {
                UserInfo dataSize = this.failedUsers[i];
                if(dataSize != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, dataSize);
                }
            }
        }

        // Unpacked reasons cost one varint each plus one tag byte each, because the field 4 varint
        // tag (32) fits in a single byte.
        if(this.failedReasons != null && this.failedReasons.length > 0) {
            i = 0;

            for(int j = 0; j < this.failedReasons.length; ++j) {
                i += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.failedReasons[j]);
            }

            // Example: reasons {1, 300} give 1 + 2 value bytes plus 2 tag bytes, adding 5; a
            // negative int32 takes 10 value bytes.
            size = size + i + 1 * this.failedReasons.length;
        }

        return size;
    }

    @Override
    public GetUsersRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            // readTag returns 0 when the input is used up, which ends the loop through case 0.
            int tag = input.readTag();
            switch(tag) {
            case 0:
                return this;
            // A tag is (field number << 3) | wire type, so 8 is field 1 as a varint, 18 and 26 are
            // fields 2 and 3 length-delimited, and 32 and 34 are field 4 as a varint and packed.
            case 8:
                this.error = input.readInt32();
                break;
            case 18:
                // Counts how many records in a row carry tag 18, starting with the one just read,
                // and leaves the reader where it was, so arrayLimit is at least 1.
                int arrayLimit = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                int i = this.users == null?0:this.users.length;
                UserInfo[] newArray = new UserInfo[arrayLimit + i];
                if(i != 0) {
                    System.arraycopy(this.users, 0, newArray, 0, i);
                }

                // Example: with 2 users already held and 3 consecutive tags, the array has length
                // 5; this loop fills indexes 2 and 3, and index 4 is read below.
                while(i < newArray.length - 1) {
                    newArray[i] = new UserInfo();
                    input.readMessage(newArray[i]);
                    // Consumes the next tag, which the earlier count guarantees is another 18.
                    input.readTag();
                    ++i;
                }

                // The last element is read without consuming a tag, so the outer readTag sees the
                // tag that follows the run.
                newArray[i] = new UserInfo();
                input.readMessage(newArray[i]);
                this.users = newArray;
                break;
            case 26:
                arrayLimit = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                i = this.failedUsers == null?0:this.failedUsers.length;
                UserInfo[] newFailedUsers = new UserInfo[arrayLimit + i];
                if(i != 0) {
                    System.arraycopy(this.failedUsers, 0, newFailedUsers, 0, i);
                }

                while(i < newFailedUsers.length - 1) {
                    newFailedUsers[i] = new UserInfo();
                    input.readMessage(newFailedUsers[i]);
                    input.readTag();
                    ++i;
                }

                newFailedUsers[i] = new UserInfo();
                input.readMessage(newFailedUsers[i]);
                this.failedUsers = newFailedUsers;
                break;
            // Unpacked reasons are appended in the same count-then-read way as the user lists.
            case 32:
                arrayLimit = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                i = this.failedReasons == null?0:this.failedReasons.length;
                int[] newReasons = new int[arrayLimit + i];
                if(i != 0) {
                    System.arraycopy(this.failedReasons, 0, newReasons, 0, i);
                }

                while(i < newReasons.length - 1) {
                    newReasons[i] = input.readInt32();
                    input.readTag();
                    ++i;
                }

                newReasons[i] = input.readInt32();
                this.failedReasons = newReasons;
                break;
            case 34:
                // packed encoding: count the values first, then read them
                int length = input.readRawVarint32();
                // Restricts reads to the packed payload's length bytes; the returned outer limit
                // is restored by popLimit after the values are read.
                int limit = input.pushLimit(length);
                int startPosition = input.getPosition();

                int newFailedReasons;
                for(newFailedReasons = 0; input.getBytesUntilLimit() > 0; ++newFailedReasons) {
                    input.readInt32();
                }

                // Goes back to the first value so the counted values can be read again into an
                // array of exact size.
                input.rewindToPosition(startPosition);
                int index = this.failedReasons == null?0:this.failedReasons.length;
                int[] newArray1 = new int[index + newFailedReasons];
                if(index != 0) {
                    System.arraycopy(this.failedReasons, 0, newArray1, 0, index);
                }

                while(index < newArray1.length) {
                    newArray1[index] = input.readInt32();
                    ++index;
                }

                this.failedReasons = newArray1;
                input.popLimit(limit);
                break;
            // Other fields are skipped; parseUnknownField returns false on an end-group tag, which
            // ends this message.
            default:
                if(!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance; malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static GetUsersRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetUsersRes(), data);
    }

    public static GetUsersRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new GetUsersRes()).mergeFrom(input);
    }
}
