/*
 * Holds an int error (field 1) and a long messageIndex (field 2) as a protobuf nano message. The
 * write and size methods skip zero fields in the same way, so a message with both fields zero
 * encodes to no field bytes. mergeFrom stores error without any range check and lets a later
 * occurrence of either field override an earlier one. The parseFrom overloads run mergeFrom on a
 * new cleared instance.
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
 * Notification 읽음 처리 응답
 */
public final class ReadNotificationRes extends MessageNano {

    /**
     * Lazily built shared empty array; volatile so the unlocked null check is valid.
     */
    private static volatile ReadNotificationRes[] _emptyArray;
    public int error;
    public long messageIndex;

    public static ReadNotificationRes[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ReadNotificationRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public ReadNotificationRes() {
        clear();
    }

    public ReadNotificationRes clear() {
        error = 0;
        messageIndex = 0L;
        // Drops any cached size so that stale values are not reused after the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // Omitting a zero error means a reader cannot tell an explicit 0 from a missing field;
        // both read as 0.
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }
        if (this.messageIndex != 0L) {
            output.writeInt64(2, this.messageIndex);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            // A negative error is encoded as a 10-byte varint, so with the tag byte it takes 11
            // bytes.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }
        if (this.messageIndex != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.messageIndex);
        }
        return size;
    }

    @Override
    public ReadNotificationRes mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // Tag 8 is field 1 as a varint; unlike type fields, any error value is kept.
                case 8: {
                    this.error = input.readInt32();
                    break;
                }
                // Tag 16 is field 2, the index, read as a 64-bit varint.
                case 16: {
                    this.messageIndex = input.readInt64();
                    break;
                }
                default: {
                    // Skips undefined fields; a false result stops parsing and returns the fields
                    // read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static ReadNotificationRes parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReadNotificationRes(), data);
    }

    public static ReadNotificationRes parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new ReadNotificationRes().mergeFrom(input);
    }
}
