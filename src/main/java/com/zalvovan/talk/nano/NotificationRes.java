/*
 * Holds a reply with an int error code, repeated SessionInfo entries and repeated int reasons, and
 * converts it to and from protobuf nano wire format. The constructor calls clear, so a new
 * instance has empty arrays rather than null. writeTo and computeSerializedSize must skip exactly
 * the same values, because the size is taken before the bytes are written. mergeFrom appends to
 * the arrays instead of replacing them, so parsing into a used instance keeps its earlier entries.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionInfo;

import java.io.IOException;

public final class NotificationRes extends MessageNano {
    /**
     * Shared zero-length array, created on the first call to emptyArray and reused afterwards. It
     * is volatile so that the double-checked locking publishes it safely to other threads.
     */
    private static volatile NotificationRes[] _emptyArray;
    public int error;
    public SessionInfo[] failedUser;
    public int[] failedReason;

    public static NotificationRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new NotificationRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public NotificationRes() {
        clear();
    }

    public NotificationRes clear() {
        this.error = 0;
        failedUser = com.zalvovan.core.nano.SessionInfo.emptyArray();
        failedReason = WireFormatNano.EMPTY_INT_ARRAY;
        // -1 marks the cached serialized size as unknown, so the next size query recomputes it
        // after the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Zero is the default and is not written. A reader that finds no field 1 leaves error at
        // 0, so the value still round-trips.
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }
        if (this.failedUser != null && this.failedUser.length > 0) {
            for (int i = 0; i < this.failedUser.length; i++) {
                com.zalvovan.core.nano.SessionInfo element = this.failedUser[i];
                // Null slots are skipped here and in computeSerializedSize alike, so the computed
                // size matches the bytes written.
                if (element != null) {
                    output.writeMessage(2, element);
                }
            }
        }
        if (this.failedReason != null && this.failedReason.length > 0) {
            for (int i = 0; i < this.failedReason.length; i++) {
                // Each reason gets its own field-3 tag as an unpacked varint (wire tag 24).
                // mergeFrom also accepts the packed form.
                output.writeInt32(3, this.failedReason[i]);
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
        if (this.failedUser != null && this.failedUser.length > 0) {
            for (int i = 0; i < this.failedUser.length; i++) {
                com.zalvovan.core.nano.SessionInfo element = this.failedUser[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
        }
        if (this.failedReason != null && this.failedReason.length > 0) {
            int dataSize = 0;
            for (int i = 0; i < this.failedReason.length; i++) {
                dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.failedReason[i]);
            }
            size += dataSize;
            // Adds one tag byte per element, since tag 24 fits in a single varint byte. For
            // example, reasons {1, 300} give 1+2 data bytes plus 2 tag bytes, 5 in total.
            size += 1 * this.failedReason.length;
        }
        return size;
    }

    @Override
    public NotificationRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown tags are skipped. A false return, such as for an end-group tag,
                    // stops parsing and keeps what was read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    this.error = input.readInt32();
                    break;
                }
                case 18: {
                    // Counts this tag and any directly following ones with the same tag, leaving
                    // the input at the first element. This lets the array grow once for the whole
                    // run.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    int i = this.failedUser == null ? 0 : this.failedUser.length;
                    com.zalvovan.core.nano.SessionInfo[] newArray = new com.zalvovan.core.nano.SessionInfo[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.failedUser, 0, newArray, 0, i);
                    }
                    // Every element but the last also reads the next tag to step past it, since
                    // the run is known to continue. For example, 2 existing users plus a run of 3
                    // gives length 5: indices 2 and 3 consume a following tag, and index 4 does
                    // not, so the outer loop reads the next tag itself.
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = new com.zalvovan.core.nano.SessionInfo();
                        input.readMessage(newArray[i]);
                        input.readTag();
                    }
                    newArray[i] = new com.zalvovan.core.nano.SessionInfo();
                    input.readMessage(newArray[i]);
                    this.failedUser = newArray;
                    break;
                }
                case 24: {
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                    int i = this.failedReason == null ? 0 : this.failedReason.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.failedReason, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length - 1; i++) {
                        newArray[i] = input.readInt32();
                        input.readTag();
                    }
                    newArray[i] = input.readInt32();
                    this.failedReason = newArray;
                    break;
                }
                case 26: {
                    // Packed form: the varint length bounds a sub-stream through pushLimit. The
                    // elements are first counted by reading them, then the stream is rewound and
                    // they are read again into the array.
                    int length = input.readRawVarint32();
                    int limit = input.pushLimit(length);
                    int arrayLength = 0;
                    int startPos = input.getPosition();
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt32();
                        arrayLength++;
                    }
                    input.rewindToPosition(startPos);
                    int i = this.failedReason == null ? 0 : this.failedReason.length;
                    int[] newArray = new int[i + arrayLength];
                    if (i != 0) {
                        System.arraycopy(this.failedReason, 0, newArray, 0, i);
                    }
                    for (; i < newArray.length; i++) {
                        newArray[i] = input.readInt32();
                    }
                    this.failedReason = newArray;
                    // Restores the outer limit so reading continues after the packed block.
                    input.popLimit(limit);
                    break;
                }
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance. Malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static NotificationRes parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NotificationRes(), data);
    }

    public static NotificationRes parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new NotificationRes().mergeFrom(input);
    }
}
