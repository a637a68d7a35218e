/*
 * Protocol-buffer nano message with an int32 error at field 1, a nested UserInfo at field 2 and a
 * repeated RoomID list at field 3. writeTo omits zero, null and empty values,
 * computeSerializedSize counts bytes under the same conditions, and mergeFrom merges wire data
 * into the receiver. Because mergeFrom appends to roomIds and merges into an existing userInfo,
 * parseFrom is the way to get an object holding only the parsed data.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class SignInRes extends MessageNano {
    private static volatile SignInRes[] _emptyArray;
    public int error;
    public UserInfo userInfo;
    public RoomID[] roomIds;

    /**
     * Returns one shared zero-length array, created once under the library's lazy-init lock.
     */
    public static SignInRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SignInRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public SignInRes() {
        this.clear();
    }

    /**
     * roomIds gets the shared empty array rather than null, and cachedSize -1 forces the size to
     * be recomputed.
     */
    public SignInRes clear() {
        this.error = 0;
        this.userInfo = null;
        this.roomIds = RoomID.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }

        if (this.userInfo != null) {
            output.writeMessage(2, this.userInfo);
        }

        // Each non-null RoomID becomes its own field-3 entry; nulls are skipped, so they disappear
        // on a round trip.
        if (this.roomIds != null && this.roomIds.length > 0) {
            for (int i = 0; i < this.roomIds.length; ++i) {
                RoomID element = this.roomIds[i];
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }

        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }

        if (this.userInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.userInfo);
        }

        if (this.roomIds != null && this.roomIds.length > 0) {
            for (int i = 0; i < this.roomIds.length; ++i) {
                RoomID element = this.roomIds[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
        }

        return size;
    }

    /**
     * Tag 8 is field 1 varint, 18 is field 2 length-delimited and 26 is field 3 length-delimited;
     * tag 0 or an end-group tag ends the loop.
     */
    public SignInRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.error = input.readInt32();
                    break;
                case 18:
                    if (this.userInfo == null) {
                        this.userInfo = new UserInfo();
                    }

                    input.readMessage(this.userInfo);
                    break;
                case 26:
                    // Counts the adjacent tag-26 entries, current one included, so the grown array
                    // is allocated once for the whole run.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int idx = this.roomIds == null ? 0 : this.roomIds.length;
                    RoomID[] newArray = new RoomID[arrayLength + idx];
                    if (idx != 0) {
                        System.arraycopy(this.roomIds, 0, newArray, 0, idx);
                    }

                    // All but the last element consume the following tag 26 here. Example: no
                    // existing ids and one entry on the wire give a length-1 array, this loop is
                    // skipped, and the single element is read below with no extra tag consumed.
                    while (idx < newArray.length - 1) {
                        newArray[idx] = new RoomID();
                        input.readMessage(newArray[idx]);
                        input.readTag();
                        ++idx;
                    }

                    newArray[idx] = new RoomID();
                    input.readMessage(newArray[idx]);
                    this.roomIds = newArray;
                    break;
                default:
                    // Skips unrecognized fields; a false result means an end-group tag, which ends
                    // this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    public static SignInRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return mergeFrom(new SignInRes(), data);
    }

    public static SignInRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new SignInRes()).mergeFrom(input);
    }
}
