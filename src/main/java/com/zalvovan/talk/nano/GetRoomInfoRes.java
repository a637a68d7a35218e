/*
 * Holds the reply to a room-info request: an error code, the RoomInfo entries found, and the
 * RoomID and int reason of each room that failed. It converts to and from protobuf wire format
 * through the nano runtime. failedRoomId and failedReason are separate arrays, and nothing here
 * checks that their lengths match. writeTo emits reasons unpacked, with one tag per value.
 * mergeFrom accepts reasons both unpacked (tag 32) and packed (tag 34) and appends either kind to
 * the existing array. computeSerializedSize follows writeTo field by field, so the cached size
 * matches the bytes written.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetRoomInfoRes extends MessageNano {
    private static volatile GetRoomInfoRes[] _emptyArray;
    public int error;
    public RoomInfo[] roomInfo;
    public RoomID[] failedRoomId;
    /**
     * Empty, never null, after clear; values are stored as read, with no range check.
     */
    public int[] failedReason;

    public static GetRoomInfoRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetRoomInfoRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public GetRoomInfoRes() {
        clear();
    }

    public GetRoomInfoRes clear() {
        error = 0;
        roomInfo = RoomInfo.emptyArray();
        failedRoomId = RoomID.emptyArray();
        // The library's shared empty int array, so no allocation is needed for the default.
        failedReason = WireFormatNano.EMPTY_INT_ARRAY;
        cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }
        // Null RoomInfo and RoomID slots are skipped both here and in computeSerializedSize.
        if (this.roomInfo != null && this.roomInfo.length > 0) {
            for (int i = 0; i < this.roomInfo.length; i++) {
                RoomInfo element = this.roomInfo[i];
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        if (this.failedRoomId != null && this.failedRoomId.length > 0) {
            for (int i2 = 0; i2 < this.failedRoomId.length; i2++) {
                RoomID element2 = this.failedRoomId[i2];
                if (element2 != null) {
                    output.writeMessage(3, element2);
                }
            }
        }
        // Unpacked form: every reason gets its own field 4 varint tag, even when the value is
        // zero.
        if (this.failedReason != null && this.failedReason.length > 0) {
            for (int i3 = 0; i3 < this.failedReason.length; i3++) {
                output.writeInt32(4, this.failedReason[i3]);
            }
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }
        if (this.roomInfo != null && this.roomInfo.length > 0) {
            for (int i = 0; i < this.roomInfo.length; i++) {
                RoomInfo element = this.roomInfo[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
        }
        if (this.failedRoomId != null && this.failedRoomId.length > 0) {
            for (int i2 = 0; i2 < this.failedRoomId.length; i2++) {
                RoomID element2 = this.failedRoomId[i2];
                if (element2 != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element2);
                }
            }
        }
        // With no reasons, the size is complete after the message fields.
        if (this.failedReason == null || this.failedReason.length <= 0) {
            return size;
        }
        int dataSize = 0;
        for (int i3 = 0; i3 < this.failedReason.length; i3++) {
            dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.failedReason[i3]);
        }
        // Each reason costs its varint bytes plus one byte for tag 32; reasons {5, 300} give
        // dataSize 1 + 2 = 3, so 3 + 2 = 5 bytes are added.
        return size + dataSize + (this.failedReason.length * 1);
    }

    public GetRoomInfoRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            switch (tag) {
                case 8:
                    // Tag 8 is field 1 as a varint; a later occurrence overwrites an earlier one.
                    this.error = input.readInt32();
                    break;
                case 18:
                    // Counts the consecutive tag-18 entries starting here and appends that many
                    // new RoomInfo objects after those already held.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    int i = this.roomInfo == null ? 0 : this.roomInfo.length;
                    RoomInfo[] newArray = new RoomInfo[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.roomInfo, 0, newArray, 0, i);
                    }
                    // All entries but the last consume the next repeat tag; the last leaves the
                    // following tag for the outer loop.
                    while (i < newArray.length - 1) {
                        newArray[i] = new RoomInfo();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    newArray[i] = new RoomInfo();
                    input.readMessage(newArray[i]);
                    this.roomInfo = newArray;
                    break;
                case 26:
                    // The same append scheme for field 3, with tag 26.
                    int arrayLength2 = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int i2 = this.failedRoomId == null ? 0 : this.failedRoomId.length;
                    RoomID[] newArray2 = new RoomID[(arrayLength2 + i2)];
                    if (i2 != 0) {
                        System.arraycopy(this.failedRoomId, 0, newArray2, 0, i2);
                    }
                    while (i2 < newArray2.length - 1) {
                        newArray2[i2] = new RoomID();
                        input.readMessage(newArray2[i2]);
                        input.readTag();
                        i2++;
                    }
                    newArray2[i2] = new RoomID();
                    input.readMessage(newArray2[i2]);
                    this.failedRoomId = newArray2;
                    break;
                case 32:
                    // Unpacked reasons: counts the consecutive tag-32 values; two new values
                    // joining one held value grow the array from 1 to 3.
                    int arrayLength3 = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                    int i3 = this.failedReason == null ? 0 : this.failedReason.length;
                    int[] newArray3 = new int[(i3 + arrayLength3)];
                    if (i3 != 0) {
                        System.arraycopy(this.failedReason, 0, newArray3, 0, i3);
                    }
                    // Each value but the last is followed by another tag 32, consumed here.
                    while (i3 < newArray3.length - 1) {
                        newArray3[i3] = input.readInt32();
                        input.readTag();
                        i3++;
                    }
                    newArray3[i3] = input.readInt32();
                    this.failedReason = newArray3;
                    break;
                case 34:
                    // Packed reasons come as one length prefix and then untagged varints;
                    // pushLimit bounds reading to that length and returns the old limit for
                    // popLimit.
                    int length = input.pushLimit(input.readRawVarint32());
                    int arrayLength4 = 0;
                    int startPos = input.getPosition();
                    // The first pass only counts values so the array can be sized exactly; a
                    // 3-byte payload holding 5 and 300 gives arrayLength4 = 2.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt32();
                        arrayLength4++;
                    }
                    // Returns to the start of the payload so the values are read again and stored.
                    input.rewindToPosition(startPos);
                    int i4 = this.failedReason == null ? 0 : this.failedReason.length;
                    int[] newArray4 = new int[(i4 + arrayLength4)];
                    if (i4 != 0) {
                        System.arraycopy(this.failedReason, 0, newArray4, 0, i4);
                    }
                    // No tags separate packed values, so every value, the last included, is read
                    // inside the loop.
                    while (i4 < newArray4.length) {
                        newArray4[i4] = input.readInt32();
                        i4++;
                    }
                    this.failedReason = newArray4;
                    // Restores the outer limit so parsing continues after the packed block.
                    input.popLimit(length);
                    break;
                default:
                    // Unknown fields are skipped; parsing stops early when parseUnknownField
                    // returns false.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance; malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static GetRoomInfoRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (GetRoomInfoRes) MessageNano.mergeFrom(new GetRoomInfoRes(), data);
    }

    public static GetRoomInfoRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new GetRoomInfoRes().mergeFrom(input);
    }
}
