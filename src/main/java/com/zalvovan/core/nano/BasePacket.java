/*
 * A protobuf nano message with four fields, serviceCode, msgType, payload and sequence, numbered 1
 * to 4 on the wire; fields holding their default value are left off the wire. writeTo and
 * computeSerializedSize must skip exactly the same defaults, so that the size the message caches
 * matches the bytes it writes. mergeFrom reads tags until the input ends and overwrites fields in
 * place. The parseFrom helpers build a fresh packet and fill it from bytes or from a stream.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Packet of the TCP session: the service it belongs to, the message type, the message itself
 * (payload) and the sequence that pairs a response with its request.
 */
public final class BasePacket extends MessageNano {
    /**
     * One shared zero-length array, created at most once with double-checked locking on the
     * library's lazy-init lock; volatile makes the published reference visible to other threads.
     */
    private static volatile BasePacket[] _emptyArray;
    public static BasePacket[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new BasePacket[0];
                }
            }
        }
        return _emptyArray;
    }
    public String serviceCode;
    public int msgType;
    public byte[] payload;
    public long sequence;

    public BasePacket() {
        // Starting from clear() means no field is null after construction; payload begins as the
        // shared empty byte array.
        clear();
    }

    public BasePacket clear() {
        serviceCode = "";
        msgType = 0;
        payload = WireFormatNano.EMPTY_BYTES;
        sequence = 0L;
        // -1 marks the size as not yet computed, so the next size request recomputes it after the
        // fields change.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // An empty serviceCode is omitted, and a reader then parses it back as "".
        if (!serviceCode.equals("")) {
            output.writeString(1, serviceCode);
        }
        if (msgType != 0) {
            output.writeInt32(2, msgType);
        }
        // Arrays.equals compares contents, so any zero-length payload is omitted, not just the
        // shared EMPTY_BYTES instance.
        if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
            output.writeBytes(3, payload);
        }
        if (sequence != 0L) {
            output.writeInt64(4, sequence);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Each check below matches a check in writeTo; if one side changes alone, the cached size
        // and the written bytes disagree.
        int size = super.computeSerializedSize();
        if (!serviceCode.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, serviceCode);
        }
        if (msgType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(2, msgType);
        }
        if (!java.util.Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
            size += CodedOutputByteBufferNano.computeBytesSize(3, payload);
        }
        if (sequence != 0L) {
            size += CodedOutputByteBufferNano.computeInt64Size(4, sequence);
        }
        return size;
    }

    @Override
    public BasePacket mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // A tag is field number × 8 plus wire type: 10 is field 1 length-delimited, 16 is
            // field 2 varint, 26 is field 3 length-delimited and 32 is field 4 varint; 0 means the
            // input has ended.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unknown fields are skipped and not kept, so they are not written back.
                    // parseUnknownField returns false on an end-group tag, which stops this
                    // message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // If a field appears twice, the later value overwrites the earlier one.
                    serviceCode = input.readString();
                    break;
                }
                case 16: {
                    msgType = input.readInt32();
                    break;
                }
                case 26: {
                    payload = input.readBytes();
                    break;
                }
                case 32: {
                    sequence = input.readInt64();
                    break;
                }
            }
        }
    }

    public static BasePacket parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Malformed bytes surface as InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new BasePacket(), data);
    }

    public static BasePacket parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        // Reads from the stream's current position until a 0 tag or an end-group tag.
        return new BasePacket().mergeFrom(input);
    }
}
