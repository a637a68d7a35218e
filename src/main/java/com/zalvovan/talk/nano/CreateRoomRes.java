/*
 * Holds the result of creating a room and converts it to and from the protobuf wire format. It
 * carries an error code, the room's details, and two parallel lists: users that could not be added
 * and a reason code for each. writeTo and computeSerializedSize cover only fields that differ from
 * their cleared defaults, so a zero error or a null room produces no bytes. mergeFrom decodes
 * fields in any order: it overwrites the error, merges into any existing room, and appends to the
 * two arrays, which is why the constructor resets everything through clear first.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * 방 생성 응답
 */
public final class CreateRoomRes extends MessageNano {
    /**
     * Shared zero-length array, created once under the library's lazy-init lock; volatile lets the
     * unsynchronized first check see a fully published array.
     */
    private static volatile CreateRoomRes[] _emptyArray;
    public static CreateRoomRes[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new CreateRoomRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public RoomInfo roomInfo;
    public int error;
    /**
     * Null elements are not written or counted, so a decoded copy has fewer entries than this
     * array and may no longer line up with failedReason.
     */
    public UserInfo[] failedUser;
    /**
     * Each value is written as its own field-4 varint; on read, both that form and the packed form
     * are accepted.
     */
    public int[] failedReason;


    public CreateRoomRes() {
        clear();
    }


    /**
     * Restores every field to its default and sets cachedSize to -1, so the next size query
     * recomputes instead of reusing a stale value; returns this for chaining.
     */
    public CreateRoomRes clear() {
        error = 0;
        roomInfo = null;
        failedUser = UserInfo.emptyArray();
        failedReason = WireFormatNano.EMPTY_INT_ARRAY;
        cachedSize = -1;
        return this;
    }

    /**
     * Writes fields in number order 1 to 4, then lets the base class write anything it holds; this
     * must stay in step with computeSerializedSize, which measures the same fields under the same
     * conditions.
     */
    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (error != 0) {
            output.writeInt32(1, error);
        }
        if (roomInfo != null) {
            output.writeMessage(2, roomInfo);
        }
        if (failedUser != null
                && failedUser.length > 0) {
            for (int i = 0; i < failedUser.length; i++) {
                UserInfo element = failedUser[i];
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }
        // Reasons are written unpacked, one tag per value, which is what the size count below
        // assumes.
        if (failedReason != null
                && failedReason.length > 0) {
            for (int i = 0; i < failedReason.length; i++) {
                output.writeInt32(4, failedReason[i]);
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, error);
        }
        if (roomInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, roomInfo);
        }
        if (failedUser != null
                && failedUser.length > 0) {
            for (int i = 0; i < failedUser.length; i++) {
                UserInfo element = failedUser[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano
                            .computeMessageSize(3, element);
                }
            }
        }
        if (failedReason != null
                && failedReason.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < failedReason.length; i++) {
                dataSize += CodedOutputByteBufferNano
                        .computeInt32SizeNoTag(failedReason[i]);
            }
            size += dataSize;
            // Each unpacked value carries a one-byte tag (field 4 as a varint, value 32). For
            // example, reasons {3, 300} cost 1 + 2 data bytes plus 2 tag bytes, 5 in all.
            size += 1 * failedReason.length;
        }
        return size;
    }

    /**
     * Reads tags until tag 0 or a tag the unknown-field parser refuses. Each tag is the field
     * number shifted left three bits plus the wire type, so 8 is field 1 as a varint and 34 is
     * field 4 length-delimited.
     */
    @Override
    public CreateRoomRes mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown fields are skipped rather than rejected; a false result ends the
                    // message, as at the end of a group.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    error = input.readInt32();
                    break;
                }
                // Merges into an existing room object instead of replacing it, so repeated
                // occurrences combine.
                case 18: {
                    if (roomInfo == null) {
                        roomInfo = new RoomInfo();
                    }
                    input.readMessage(roomInfo);
                    break;
                }
                case 26: {
                    // Counts how many consecutive field-3 entries follow, so the array grows once;
                    // with 2 existing users and 3 incoming, the new array has 5 slots.
                    int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 26);
                    int i = failedUser == null ? 0 : failedUser.length;
                    UserInfo[] newArray =
                            new UserInfo[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(failedUser, 0, newArray, 0, i);
                    }
                    // Each entry except the last consumes the next field-3 tag, since the count
                    // guarantees it is there. In the example, slots 2 and 3 read a tag, and slot 4
                    // leaves the following tag to the outer loop.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new UserInfo();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = new UserInfo();
                    input.readMessage(newArray[i]);
                    failedUser = newArray;
                    break;
                }
                case 32: {
                    int arrayLength = WireFormatNano
                            .getRepeatedFieldArrayLength(input, 32);
                    int i = failedReason == null ? 0 : failedReason.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(failedReason, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readInt32();
                        input.readTag();
                    }
                    // Last one without readTag.
                    newArray[i] = input.readInt32();
                    failedReason = newArray;
                    break;
                }
                // Packed form of field 4: one length prefix followed by raw varints, with a limit
                // pushed so reads stop at the end of the block.
                case 34: {
                    int length = input.readRawVarint32();
                    int limit = input.pushLimit(length);
                    // First pass to compute array length.
                    int arrayLength = 0;
                    int startPos = input.getPosition();
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt32();
                        arrayLength++;
                    }
                    // Returns to the block's start after counting, so the second pass reads the
                    // same values into an exactly sized array.
                    input.rewindToPosition(startPos);
                    int i = failedReason == null ? 0 : failedReason.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(failedReason, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = input.readInt32();
                    }
                    failedReason = newArray;
                    // Restores the outer limit only after the block is fully consumed.
                    input.popLimit(limit);
                    break;
                }
            }
        }
    }

    /**
     * Builds a fresh message from a complete byte array.
     */
    public static CreateRoomRes parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new CreateRoomRes(), data);
    }

    /**
     * Reads from a stream positioned at the message's first tag and stops at tag 0 or an end-group
     * tag.
     */
    public static CreateRoomRes parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new CreateRoomRes().mergeFrom(input);
    }
}
