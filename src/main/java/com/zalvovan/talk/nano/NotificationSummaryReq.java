/*
 * Holds one int type value as field 1 of a protobuf nano message and converts it to and from
 * bytes. Zero is the default and is never written, so a message with type 0 encodes to no bytes
 * for that field. When reading, mergeFrom keeps only type values from 0 to 6 and silently drops
 * any other value. The parseFrom helpers start from a cleared instance, so a dropped or missing
 * value leaves type at 0.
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
 * Notification Summary
 */
public final class NotificationSummaryReq extends MessageNano {

    /**
     * Shared empty array, built lazily under InternalNano.LAZY_INIT_LOCK.
     */
    private static volatile NotificationSummaryReq[] _emptyArray;
    public int type;

    public static NotificationSummaryReq[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new NotificationSummaryReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public NotificationSummaryReq() {
        clear();
    }

    public NotificationSummaryReq clear() {
        // 0 is both the default and the value that writeTo omits.
        type = 0;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // Skipping zero keeps the encoding minimal; computeSerializedSize uses the same test so
        // its size matches the written bytes.
        if (this.type != 0) {
            output.writeInt32(1, this.type);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.type != 0) {
            // For small non-negative values the size is one tag byte plus one varint byte; for
            // example, type 3 gives 2 bytes.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }
        return size;
    }

    @Override
    public NotificationSummaryReq mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // Tag 8 is field 1 with the varint wire type, (1 << 3) | 0.
                case 8: {
                    int value = input.readInt32();
                    // Only known notification type values are accepted
                    switch (value) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            this.type = value;
                            break;
                        // An out-of-range value is consumed but ignored, so type keeps its earlier
                        // value; for example, parsing 9 into a new instance leaves type at 0, and
                        // the value is then not written back out.
                        default:
                            break;
                    }
                    break;
                }
                default: {
                    // Unknown fields are skipped; a false result stops parsing and returns what
                    // has been read.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static NotificationSummaryReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NotificationSummaryReq(), data);
    }

    public static NotificationSummaryReq parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new NotificationSummaryReq().mergeFrom(input);
    }
}
