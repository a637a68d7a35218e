/*
 * Encodes and decodes a join-room response: an error code, room info, a list of failed users and a
 * list of integer reasons. writeTo emits each reason as its own tagged varint, while mergeFrom
 * accepts both that form (tag 32) and the packed form (tag 34) and appends either kind to reasons
 * already held. computeSerializedSize counts the unpacked layout that writeTo produces, field for
 * field. Nothing in the code ties the lengths of failedUser and failedReason together.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class JoinRoomRes extends MessageNano {
    private static volatile JoinRoomRes[] _emptyArray;
    /**
     * Zero is the unset value and is never written, so an error of 0 reads back the same as an
     * absent field.
     */
    public int error;
    public RoomInfo roomInfo;
    public UserInfo[] failedUser;
    public int[] failedReason;

    public static JoinRoomRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new JoinRoomRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public JoinRoomRes() {
        this.clear();
    }

    public JoinRoomRes clear() {
        this.error = 0;
        this.roomInfo = null;
        this.failedUser = UserInfo.emptyArray();
        // Library-shared zero-length int array; both reason cases in mergeFrom allocate a fresh
        // array, so this one is never written into.
        this.failedReason = WireFormatNano.EMPTY_INT_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }

        if (this.roomInfo != null) {
            output.writeMessage(2, this.roomInfo);
        }

        int i;
        UserInfo element;
        if (this.failedUser != null && this.failedUser.length > 0) {
            for (i = 0; i < this.failedUser.length; ++i) {
                element = this.failedUser[i];
                // Null entries are not written, so they drop out of the list after parsing.
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }

        if (this.failedReason != null && this.failedReason.length > 0) {
            for (i = 0; i < this.failedReason.length; ++i) {
                // Each reason gets its own tag-4 varint rather than one packed block; a negative
                // value takes ten bytes.
                output.writeInt32(4, this.failedReason[i]);
            }
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }

        if (this.roomInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomInfo);
        }

        int i;
        UserInfo element;
        if (this.failedUser != null && this.failedUser.length > 0) {
            for (i = 0; i < this.failedUser.length; ++i) {
                element = this.failedUser[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
        }

        if (this.failedReason != null && this.failedReason.length > 0) {
            int dataSize = 0;

            for (i = 0; i < this.failedReason.length; ++i) {
                dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.failedReason[i]);
            }

            size += dataSize;
            // Tag 32 fits in one varint byte, so each reason adds one tag byte: for reasons {1,
            // 300} the size is 1 + 2 data bytes plus 2 tag bytes, 5 in all.
            size += 1 * this.failedReason.length;
        }

        return size;
    }

    @Override
    public JoinRoomRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.error = input.readInt32();
                    break;
                case 18:
                    if (this.roomInfo == null) {
                        this.roomInfo = new RoomInfo();
                    }

                    input.readMessage(this.roomInfo);
                    break;
                case 26:
                    // Counts the run of consecutive tag-26 entries starting at the current one;
                    // the array grows by that count with old entries copied to the front.
                    int i = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int k;
                    UserInfo[] element;
                    if (this.failedUser == null) {
                        k = 0;
                    } else {
                        k = this.failedUser.length;
                    }

                    element = new UserInfo[i + k];
                    if (k != 0) {
                        System.arraycopy(this.failedUser, 0, element, 0, k);
                    }

                    while (k < element.length - 1) {
                        element[k] = new UserInfo();
                        input.readMessage(element[k]);
                        // Consumes the tag of the next entry in the counted run; the final entry
                        // is read after the loop so the tag following it is left for the outer
                        // switch.
                        input.readTag();
                        ++k;
                    }

                    element[k] = new UserInfo();
                    input.readMessage(element[k]);
                    this.failedUser = element;
                    break;
                case 32:
                    // Unpacked reasons, each under its own tag 32, counted and appended the same
                    // way as failed users.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                    int[] failedReason;
                    if (this.failedReason == null) {
                        k = 0;
                    } else {
                        k = this.failedReason.length;
                    }

                    failedReason = new int[k + arrayLength];
                    if (k != 0) {
                        System.arraycopy(this.failedReason, 0, failedReason, 0, k);
                    }

                    while (k < failedReason.length - 1) {
                        failedReason[k] = input.readInt32();
                        input.readTag();
                        ++k;
                    }

                    failedReason[k] = input.readInt32();
                    this.failedReason = failedReason;
                    break;
                case 34:
                    // packed encoding: count the values first, then read them into the grown array
                    int byteLength = input.readRawVarint32();
                    // pushLimit returns the previous limit, which popLimit restores at the end so
                    // reading resumes past the packed block.
                    int limit = input.pushLimit(byteLength);
                    int arrayElements = 0;
                    int startPos = input.getPosition();

                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt32();
                        ++arrayElements;
                    }

                    // Rewinding lets the same bytes be read twice, once to count and once to
                    // store, so the array is sized exactly: with 3 reasons held and a block of 2
                    // values, the new array has 5 slots.
                    input.rewindToPosition(startPos);
                    int[] arraySecond;
                    if (this.failedReason == null) {
                        startPos = 0;
                    } else {
                        startPos = this.failedReason.length;
                    }

                    arraySecond = new int[arrayElements + startPos];
                    if (startPos != 0) {
                        System.arraycopy(this.failedReason, 0, arraySecond, 0, startPos);
                    }

                    while (startPos < arraySecond.length) {
                        arraySecond[startPos] = input.readInt32();
                        ++startPos;
                    }

                    this.failedReason = arraySecond;
                    input.popLimit(limit);
                    break;
                default:
                    // Other tags are skipped; only an end-group tag makes parseUnknownField return
                    // false and ends this message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed bytes; an empty array yields error
     * 0, null room info and two empty lists.
     */
    public static JoinRoomRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new JoinRoomRes(), data);
    }

    public static JoinRoomRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new JoinRoomRes()).mergeFrom(input);
    }
}
