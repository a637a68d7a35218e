/*
 * Pairs an optional RoomID (field 1) with a long messageIndex (field 2) and encodes and decodes
 * them in the protobuf nano format. writeTo emits the fields in field-number order and skips a
 * null room or a zero index, and computeSerializedSize applies the same two tests so the counted
 * size matches the output. mergeFrom accepts the fields in any order and keeps the last index it
 * sees. The parseFrom helpers wrap mergeFrom on a new cleared instance.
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
 * 메시지 읽음 처리
 */
public final class ReadMessageReq extends MessageNano {

    /**
     * Zero-length array shared by every caller of emptyArray, created once.
     */
    private static volatile ReadMessageReq[] _emptyArray;
    public RoomID roomId;
    public long messageIndex;

    public static ReadMessageReq[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ReadMessageReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public ReadMessageReq() {
        clear();
    }

    public ReadMessageReq clear() {
        roomId = null;
        messageIndex = 0L;
        // -1 invalidates the cached size so it is recomputed after the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (this.roomId != null) {
            output.writeMessage(1, this.roomId);
        }
        // A zero index is treated as absent and is not written.
        if (this.messageIndex != 0L) {
            output.writeInt64(2, this.messageIndex);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
        }
        if (this.messageIndex != 0L) {
            // The size is one tag byte plus the varint length of the index; for example,
            // messageIndex 300 takes 1 + 2 = 3 bytes.
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.messageIndex);
        }
        return size;
    }

    @Override
    public ReadMessageReq mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // Tag 10 is field 1, length-delimited: the nested RoomID.
                case 10: {
                    // A present RoomID is merged into rather than replaced when field 1 repeats.
                    if (this.roomId == null) {
                        this.roomId = new RoomID();
                    }
                    input.readMessage(this.roomId);
                    break;
                }
                // Tag 16 is field 2 as a varint, (2 << 3) | 0; if it repeats, the last value wins.
                case 16: {
                    this.messageIndex = input.readInt64();
                    break;
                }
                default: {
                    // Skips fields this message does not define; a false result returns the partly
                    // read message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static ReadMessageReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ReadMessageReq(), data);
    }

    public static ReadMessageReq parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new ReadMessageReq().mergeFrom(input);
    }
}
