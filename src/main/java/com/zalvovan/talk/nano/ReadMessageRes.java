/*
 * Holds an int error code (field 1) and a long messageIndex (field 2) and converts them to and
 * from protobuf nano bytes. Both fields are left out when zero, and computeSerializedSize uses the
 * same tests as writeTo so the two agree. Unlike the notification type fields elsewhere in this
 * package, error is stored exactly as read, with no range check. mergeFrom reads tags until the
 * input ends; the parseFrom helpers run it on a new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ReadMessageRes extends MessageNano {

    /**
     * Lazily created shared empty array, guarded by double-checked locking on a volatile field.
     */
    private static volatile ReadMessageRes[] _emptyArray;
    public int error;
    public long messageIndex;

    public static ReadMessageRes[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ReadMessageRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public ReadMessageRes() {
        clear();
    }

    public ReadMessageRes clear() {
        error = 0;
        messageIndex = 0L;
        // Forces the cached serialized size to be recomputed after the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // A zero error is not written, so a reader sees it as the default 0.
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
            // int32 values use varint encoding, so a negative error such as -1 is sign-extended
            // and takes 10 bytes plus the 1 tag byte, 11 in all; small positive codes take 2.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }
        if (this.messageIndex != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.messageIndex);
        }
        return size;
    }

    @Override
    public ReadMessageRes mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // Tag 8 is field 1 as a varint; any int value is accepted.
                case 8: {
                    this.error = input.readInt32();
                    break;
                }
                // Tag 16 is field 2 as a varint; a repeated field 2 overwrites the earlier value.
                case 16: {
                    this.messageIndex = input.readInt64();
                    break;
                }
                default: {
                    // Unknown tags are skipped; a false result ends parsing with what has been
                    // read.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static ReadMessageRes parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReadMessageRes(), data);
    }

    public static ReadMessageRes parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new ReadMessageRes().mergeFrom(input);
    }
}
