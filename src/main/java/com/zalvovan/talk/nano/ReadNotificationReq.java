/*
 * Carries a notification type (field 1) and a long messageIndex (field 2), converting them to and
 * from the protobuf nano wire format. writeTo and computeSerializedSize both skip zero values, so
 * the counted size matches the bytes written. When reading, mergeFrom accepts only type values 0
 * through 6, while messageIndex takes any long. clear, called by the constructor and reached
 * through parseFrom, starts both fields at zero, so a rejected or missing type reads back as 0.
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
 * Notification 읽음 처리
 */
public final class ReadNotificationReq extends MessageNano {

    /**
     * Shared zero-length array, created once on demand.
     */
    private static volatile ReadNotificationReq[] _emptyArray;
    public int type;
    public long messageIndex;

    public static ReadNotificationReq[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ReadNotificationReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public ReadNotificationReq() {
        clear();
    }

    public ReadNotificationReq clear() {
        type = 0;
        messageIndex = 0L;
        // -1 invalidates the cached size so it is recomputed on the next query.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // Zero is the default for both fields and is never written; the size computation below
        // uses the same tests.
        if (this.type != 0) {
            output.writeInt32(1, this.type);
        }
        if (this.messageIndex != 0L) {
            output.writeInt64(2, this.messageIndex);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }
        if (this.messageIndex != 0L) {
            // The size is a tag byte plus the varint bytes of the index; for example, messageIndex
            // 1 costs 2 bytes.
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.messageIndex);
        }
        return size;
    }

    @Override
    public ReadNotificationReq mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // Tag 8 is field 1 with the varint wire type.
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
                        // A value outside 0..6 is read and then discarded; type keeps its prior
                        // value, for example staying 0 when 7 arrives in a fresh message.
                        default:
                            break;
                    }
                    break;
                }
                // Tag 16 is field 2 as a varint; a later occurrence overwrites an earlier one.
                case 16: {
                    this.messageIndex = input.readInt64();
                    break;
                }
                default: {
                    // Unknown fields are skipped; a false result returns the message read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static ReadNotificationReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReadNotificationReq(), data);
    }

    public static ReadNotificationReq parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new ReadNotificationReq().mergeFrom(input);
    }
}
