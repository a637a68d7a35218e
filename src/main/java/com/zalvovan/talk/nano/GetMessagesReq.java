/*
 * Describes a request for a page of messages from one room: the room id, a starting index, how
 * many to fetch, and two flags. Each field is written only when it differs from its default (null,
 * 0 or false). mergeFrom reads fields back by tag in any order, so after decoding, a field left at
 * its default cannot be told apart from one never set.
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
 * 특정 방 메시지들 조회 요청
 */
public final class GetMessagesReq extends MessageNano {
    private static volatile GetMessagesReq[] _emptyArray;
    public static GetMessagesReq[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetMessagesReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public RoomID roomId;
    /**
     * Sent as an int64; 0 is the default and is not written.
     */
    public long firstIndex;
    /**
     * A negative count is written as a ten-byte varint, as protobuf does for negative int32
     * values.
     */
    public int count;
    public boolean forwardOrder;
    public boolean originMessage;


    public GetMessagesReq() {
        clear();
    }


    /**
     * Resets every field, so a request reused after clear asks for index 0 and count 0 with both
     * flags false.
     */
    public GetMessagesReq clear() {
        roomId = null;
        firstIndex = 0L;
        count = 0;
        forwardOrder = false;
        originMessage = false;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (roomId != null) {
            output.writeMessage(1, roomId);
        }
        if (firstIndex != 0L) {
            output.writeInt64(2, firstIndex);
        }
        if (count != 0) {
            output.writeInt32(3, count);
        }
        // Booleans are written only when true, as a one-byte varint 1.
        if (forwardOrder) {
            output.writeBool(4, forwardOrder);
        }
        if (originMessage) {
            output.writeBool(5, originMessage);
        }
        super.writeTo(output);
    }

    /**
     * Sums tag and value sizes for the same fields and conditions that writeTo uses. For example,
     * a request with no roomId, count 20 and forwardOrder true takes 2 + 2 = 4 bytes.
     */
    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, roomId);
        }
        if (firstIndex != 0L) {
            size += CodedOutputByteBufferNano
                    .computeInt64Size(2, firstIndex);
        }
        if (count != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(3, count);
        }
        if (forwardOrder) {
            size += CodedOutputByteBufferNano.computeBoolSize(4, forwardOrder);
        }
        if (originMessage) {
            size += CodedOutputByteBufferNano
                    .computeBoolSize(5, originMessage);
        }
        return size;
    }

    /**
     * Tags 16, 24, 32 and 40 are fields 2 to 5 as varints (field number times 8). These scalars
     * overwrite earlier values, while roomId under tag 10 merges into any existing object.
     */
    @Override
    public GetMessagesReq mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    if (roomId == null) {
                        roomId = new RoomID();
                    }
                    input.readMessage(roomId);
                    break;
                }
                case 16: {
                    firstIndex = input.readInt64();
                    break;
                }
                case 24: {
                    count = input.readInt32();
                    break;
                }
                case 32: {
                    forwardOrder = input.readBool();
                    break;
                }
                case 40: {
                    originMessage = input.readBool();
                    break;
                }
            }
        }
    }

    /**
     * Decodes a complete byte array into a new request.
     */
    public static GetMessagesReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new GetMessagesReq(), data);
    }

    /**
     * Reads a request from a stream positioned at its first tag.
     */
    public static GetMessagesReq parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new GetMessagesReq().mergeFrom(input);
    }
}
