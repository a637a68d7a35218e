/*
 * Holds the reply to a leave-room request: an int error code, a RoomID, a list of UserInfo entries
 * for failed users and a list of int reasons, all encoded as protobuf wire bytes with the nano
 * runtime. writeTo emits each reason as its own tag-4 varint. mergeFrom accepts both that unpacked
 * form and the packed form under tag 34, and appends to whatever lists are already held.
 * computeSerializedSize has to mirror writeTo field by field, because the cached size must equal
 * the bytes written.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class LeaveRoomRes extends MessageNano {
    /**
     * A lazily built, shared zero-length array guarded by the library's init lock.
     */
    private static volatile LeaveRoomRes[] _emptyArray;
    public int error;
    public RoomID roomId;
    public UserInfo[] failedUser;
    public int[] failedReason;

    public static LeaveRoomRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LeaveRoomRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public LeaveRoomRes() {
        super();
        this.clear();
    }

    public LeaveRoomRes clear() {
        // A zero error and empty arrays are the defaults that writeTo omits, so a freshly cleared
        // reply encodes these fields as no bytes.
        this.error = 0;
        this.roomId = null;
        this.failedUser = UserInfo.emptyArray();
        this.failedReason = WireFormatNano.EMPTY_INT_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int i;
        // An error of 0 is not written, so on the receiving side it cannot be told apart from an
        // absent field.
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }

        if (this.roomId != null) {
            output.writeMessage(2, this.roomId);
        }

        if (this.failedUser != null && this.failedUser.length > 0) {
            for(i = 0; i < this.failedUser.length; ++i) {
                UserInfo element = this.failedUser[i];
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }

        // Reasons are written unpacked, as one field-4 varint per element, and zero values are
        // included.
        if (this.failedReason != null && this.failedReason.length > 0) {
            for(i = 0; i < this.failedReason.length; ++i) {
                output.writeInt32(4, this.failedReason[i]);
            }
        }

        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }

        int i;
        if (this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
        }

        if (this.failedUser != null && this.failedUser.length > 0) {
            for(i = 0; i < this.failedUser.length; ++i) {
                UserInfo element = this.failedUser[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
        }

        if (this.failedReason != null && this.failedReason.length > 0) {
            i = 0;

            // Adds the varint size of each reason without its tag. The field-4 tag fits in one
            // byte, which is why one byte per element is added next. For example, reasons {3, -1}
            // give 1 + 10 = 11 payload bytes, since a negative int32 takes ten bytes, plus 2 tag
            // bytes, for 13 bytes in all.
            for(int i1 = 0; i1 < this.failedReason.length; ++i1) {
                i += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.failedReason[i1]);
            }

            size = size + i + 1 * this.failedReason.length;
        }

        return size;
    }

    public LeaveRoomRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            while(true) {
                int tag = input.readTag();
                switch(tag) {
                    case 0:
                        return this;
                    case 8:
                        this.error = input.readInt32();
                        break;
                    case 18:
                        if (this.roomId == null) {
                            this.roomId = new RoomID();
                        }

                        input.readMessage(this.roomId);
                        break;
                    case 26:
                        // Uses the same batching as LeaveRoomReq's users: it counts consecutive
                        // tag-26 entries (field 3) and appends them after any failed users already
                        // held.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        int i = this.failedUser == null ? 0 : this.failedUser.length;
                        UserInfo[] newArray = new UserInfo[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.failedUser, 0, newArray, 0, i);
                        }

                        while(i < newArray.length - 1) {
                            newArray[i] = new UserInfo();
                            input.readMessage(newArray[i]);
                            input.readTag();
                            ++i;
                        }

                        newArray[i] = new UserInfo();
                        input.readMessage(newArray[i]);
                        this.failedUser = newArray;
                        break;
                    case 32:
                        // Tag 32 is field 4 as a plain varint, which is the form writeTo produces.
                        // Consecutive entries are counted and appended, and readTag consumes the
                        // tag between values but not after the last one.
                        int arrayLength1 = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                        int i1 = this.failedReason == null ? 0 : this.failedReason.length;
                        int[] newArray1 = new int[i1 + arrayLength1];
                        if (i1 != 0) {
                            System.arraycopy(this.failedReason, 0, newArray1, 0, i1);
                        }

                        while(i1 < newArray1.length - 1) {
                            newArray1[i1] = input.readInt32();
                            input.readTag();
                            ++i1;
                        }

                        newArray1[i1] = input.readInt32();
                        this.failedReason = newArray1;
                        break;
                    case 34:
                        // Tag 34 is field 4 packed: one length prefix followed by back-to-back
                        // varints. pushLimit confines reads to that block, a first pass counts the
                        // values, and the rewind lets a second pass store them after the existing
                        // reasons.
                        int length = input.readRawVarint32();
                        int limit = input.pushLimit(length);
                        int arrayLength2 = 0;

                        int pos;
                        for(pos = input.getPosition(); input.getBytesUntilLimit() > 0; ++arrayLength2) {
                            input.readInt32();
                        }

                        // Returns to the block start saved in pos before pos is reused as the
                        // write index.
                        input.rewindToPosition(pos);
                        pos = this.failedReason == null ? 0 : this.failedReason.length;
                        int[] newArray2 = new int[pos + arrayLength2];
                        if (pos != 0) {
                            System.arraycopy(this.failedReason, 0, newArray2, 0, pos);
                        }

                        while(pos < newArray2.length) {
                            newArray2[pos] = input.readInt32();
                            ++pos;
                        }

                        this.failedReason = newArray2;
                        // Restores the outer limit so that parsing continues with the bytes after
                        // the packed block.
                        input.popLimit(limit);
                        break;
                    default:
                        // Unknown tags are skipped; a false result ends the merge.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                }
            }
        }
    }

    public static LeaveRoomRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        // Malformed bytes surface as InvalidProtocolBufferNanoException from the library's static
        // merge.
        return (LeaveRoomRes)MessageNano.mergeFrom(new LeaveRoomRes(), data);
    }

    public static LeaveRoomRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new LeaveRoomRes()).mergeFrom(input);
    }
}
