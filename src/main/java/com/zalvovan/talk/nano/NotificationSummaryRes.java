/*
 * Holds a reply with an int error code and an optional nested NotificationInfo, and converts it to
 * and from protobuf nano wire format. A null notificationInfo means absent: clear sets it to null,
 * writeTo and computeSerializedSize leave it out, and mergeFrom creates it only when field 2
 * arrives.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class NotificationSummaryRes extends MessageNano {
    private static volatile NotificationSummaryRes[] _emptyArray;
    public int error;
    public NotificationInfo notificationInfo;

    public static NotificationSummaryRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new NotificationSummaryRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public NotificationSummaryRes() {
        clear();
    }

    public NotificationSummaryRes clear() {
        this.error = 0;
        notificationInfo = null;
        // Resets the cached size so the next size query recomputes it after the fields change.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }
        if (this.notificationInfo != null) {
            output.writeMessage(2, this.notificationInfo);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }
        if (this.notificationInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.notificationInfo);
        }
        return size;
    }

    @Override
    public NotificationSummaryRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Skips fields this class does not know. A false result ends parsing early,
                    // keeping the fields read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 8: {
                    // A later occurrence overwrites an earlier one, as for any scalar field.
                    this.error = input.readInt32();
                    break;
                }
                case 18: {
                    // An existing instance is reused, so several field-2 occurrences merge into
                    // one object rather than the last one replacing it. To get a fresh value, null
                    // the field or call clear first.
                    if (notificationInfo == null) {
                        notificationInfo = new NotificationInfo();
                    }
                    input.readMessage(notificationInfo);
                    break;
                }
            }
        }
    }

    public static NotificationSummaryRes parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NotificationSummaryRes(), data);
    }

    /**
     * Reads from the stream's current position until it ends or reaches its current limit.
     */
    public static NotificationSummaryRes parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new NotificationSummaryRes().mergeFrom(input);
    }
}
