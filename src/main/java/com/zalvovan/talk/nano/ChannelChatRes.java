/*
 * Protobuf nano response holding an error code together with a channel, a message and the
 * toChannelSet flag. error is field 1, so channelId, message and the flag take fields 2, 3 and 4,
 * and there is no filter list. writeTo and computeSerializedSize apply the same skip-on-default
 * checks, so the cached size matches the encoded bytes.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ChannelChatRes extends MessageNano {
    private static volatile ChannelChatRes[] _emptyArray;
    public ChannelID channelId;
    public int error;
    public Message message;
    public boolean toChannelSet;

    /**
     * Returns one shared zero-length array, created lazily under the library lock the first time
     * it is asked for.
     */
    public static ChannelChatRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ChannelChatRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public ChannelChatRes() {
        clear();
    }

    public ChannelChatRes clear() {
        this.error = 0;
        this.channelId = null;
        this.message = null;
        this.toChannelSet = false;
        // -1 forces the next size query to recompute rather than reuse a size from before the
        // reset.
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
        if (this.message != null) {
            output.writeMessage(3, this.message);
        }
        if (this.toChannelSet) {
            output.writeBool(4, this.toChannelSet);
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
        if (this.message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.message);
        }
        if (this.toChannelSet) {
            return size + CodedOutputByteBufferNano.computeBoolSize(4, this.toChannelSet);
        }
        return size;
    }

    @Override
    public ChannelChatRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // 8 is field 1 as a varint, 18 and 26 are fields 2 and 3 length-delimited, and 32 is
            // field 4 as a varint. Other tags are skipped, and a false return from
            // parseUnknownField ends the parse early.
            if (tag != 8) {
                if (tag != 18) {
                    if (tag != 26) {
                        if (tag != 32) {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                        } else {
                            // A later occurrence of the flag or the error overwrites an earlier
                            // one, while message and channelId below merge into objects that
                            // already exist.
                            this.toChannelSet = input.readBool();
                        }
                    } else {
                        if (this.message == null) {
                            this.message = new Message();
                        }
                        input.readMessage(this.message);
                    }
                } else {
                    if (this.channelId == null) {
                        this.channelId = new ChannelID();
                    }
                    input.readMessage(this.channelId);
                }
            } else {
                this.error = input.readInt32();
            }
        }
    }

    /**
     * Decodes a whole byte array into a new response, throwing InvalidProtocolBufferNanoException
     * on malformed input.
     */
    public static ChannelChatRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ChannelChatRes(), data);
    }

    /**
     * Reads until readTag returns 0 at the end of the input's current limit, or until an unknown
     * field stops the parse.
     */
    public static ChannelChatRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ChannelChatRes().mergeFrom(input);
    }
}
