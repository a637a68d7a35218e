/*
 * Carries a ChannelID as field 1 of a protobuf nano message and encodes and decodes it. clear
 * resets the field to null and drops the cached size, and the constructor depends on it for a
 * clean start. writeTo and computeSerializedSize must stay in step: both skip a null channel.
 * parseFrom creates a fresh instance and fills it through mergeFrom, which reads tags until the
 * input ends.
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
 * 채널 나가기
 */
public final class LeaveChannelReq extends MessageNano {

    /**
     * Lazily created shared empty array; volatile makes the double-checked read outside the lock
     * see a complete array.
     */
    private static volatile LeaveChannelReq[] _emptyArray;
    public ChannelID channelId;

    public static LeaveChannelReq[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LeaveChannelReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public LeaveChannelReq() {
        clear();
    }

    public LeaveChannelReq clear() {
        channelId = null;
        // Resetting cachedSize to -1 forces the size to be recomputed after the fields change.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (this.channelId != null) {
            output.writeMessage(1, this.channelId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.channelId != null) {
            // computeMessageSize counts the tag, the length prefix and the nested ChannelID's own
            // size, so its result is always larger than the child's size alone.
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.channelId);
        }
        return size;
    }

    @Override
    public LeaveChannelReq mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // 10 = (field 1 << 3) | wire type 2, the length-delimited form used for a nested
                // message.
                case 10: {
                    // The ChannelID is created only when absent, so repeated occurrences of field
                    // 1 merge into one object.
                    if (this.channelId == null) {
                        this.channelId = new ChannelID();
                    }
                    input.readMessage(this.channelId);
                    break;
                }
                default: {
                    // Unknown fields are skipped so that newer senders stay readable; a false
                    // return ends parsing early with whatever has been read.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static LeaveChannelReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LeaveChannelReq(), data);
    }

    public static LeaveChannelReq parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new LeaveChannelReq().mergeFrom(input);
    }
}
