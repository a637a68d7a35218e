/*
 * Holds a request for notifications: a type, a starting index, a count and a direction flag. It is
 * read and written in protobuf wire format through the nano runtime. Fields go out in field-number
 * order (type 1, firstIndex 2, count 3, forwardOrder 4), which differs from declaration order.
 * Each field is omitted while it holds its default. mergeFrom stores only type values 0 to 6.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetNotificationsReq extends MessageNano {
    private static volatile GetNotificationsReq[] _emptyArray;
    public boolean forwardOrder;
    public long firstIndex;
    /**
     * Written as field 1; mergeFrom only ever assigns 0 to 6, though a caller may set any int
     * directly.
     */
    public int type;
    public int count;

    public static GetNotificationsReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetNotificationsReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public GetNotificationsReq() {
        clear();
    }

    /**
     * cachedSize -1 marks the cached serialized size as stale, so it is recomputed on next use.
     */
    public GetNotificationsReq clear() {
        type = 0;
        firstIndex = 0L;
        count = 0;
        forwardOrder = false;
        cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.type != 0) {
            output.writeInt32(1, this.type);
        }
        // A zero index is not written; a reader that sees no field 2 keeps firstIndex at 0 from
        // clear.
        if (this.firstIndex != 0L) {
            output.writeInt64(2, this.firstIndex);
        }
        if (this.count != 0) {
            output.writeInt32(3, this.count);
        }
        // Only true is written, since false is the default.
        if (this.forwardOrder) {
            output.writeBool(4, this.forwardOrder);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.type != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
        }
        if (this.firstIndex != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.firstIndex);
        }
        if (this.count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, this.count);
        }
        if (this.forwardOrder) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, this.forwardOrder);
        }
        return size;
    }

    public GetNotificationsReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            switch (tag) {
                case 8:
                    // Only values 0 to 6 are stored; any other, e.g. 9, is read and dropped, so
                    // type keeps its previous value (0 on a fresh instance).
                    int value = input.readInt32();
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
                        default:
                            break;
                    }
                    break;
                case 16:
                    // Tag 16 is field 2 as a varint, read as a 64-bit value.
                    this.firstIndex = input.readInt64();
                    break;
                case 24:
                    this.count = input.readInt32();
                    break;
                case 32:
                    this.forwardOrder = input.readBool();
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
    public static GetNotificationsReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (GetNotificationsReq) MessageNano.mergeFrom(new GetNotificationsReq(), data);
    }

    public static GetNotificationsReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new GetNotificationsReq().mergeFrom(input);
    }
}
