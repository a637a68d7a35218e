/*
 * Encodes and decodes a leave-channel response made of an int error code and an optional channel
 * id message. writeTo and computeSerializedSize both skip an error of 0 and a null channel id,
 * writing field 1 as a varint (tag 8) and field 2 as a length-delimited message (tag 18).
 * mergeFrom overwrites the error with the last value read and merges repeated channel id entries
 * into one ChannelID instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class LeaveChannelRes extends MessageNano {
    private static volatile LeaveChannelRes[] _emptyArray;
    public int error;
    public ChannelID channelId;

    /**
     * Returns one shared zero-length array, built on first use under the library's lazy-init lock
     * with a second null check so concurrent callers build only one.
     */
    public static LeaveChannelRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LeaveChannelRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public LeaveChannelRes() {
        this.clear();
    }

    public LeaveChannelRes clear() {
        this.error = 0;
        this.channelId = null;
        // cachedSize -1 forces the next size query to recompute instead of reusing a stale count.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }

        if (this.channelId != null) {
            output.writeMessage(2, this.channelId);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }

        if (this.channelId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.channelId);
        }

        return size;
    }

    @Override
    public LeaveChannelRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                case 8:
                    this.error = input.readInt32();
                    break;
                case 18:
                    if (this.channelId == null) {
                        this.channelId = new ChannelID();
                    }

                    input.readMessage(this.channelId);
                    break;
                default:
                    // Unrecognized fields are skipped; only an end-group tag stops parsing here.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
            }
        }
    }

    /**
     * Throws InvalidProtocolBufferNanoException for malformed bytes; a zero-length array yields
     * error 0 and no channel id.
     */
    public static LeaveChannelRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LeaveChannelRes(), data);
    }

    public static LeaveChannelRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new LeaveChannelRes()).mergeFrom(input);
    }
}
