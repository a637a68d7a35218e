/*
 * Protobuf nano message holding a channel identity, a chat message, a toChannelSet flag and
 * repeated SessionProperty filters in fields 1 to 4. The write and size methods check the same
 * conditions in the same order, since the size computed here frames the message when it is nested
 * or length-prefixed. Parsing overwrites scalars, merges nested messages into existing objects and
 * appends filter runs to the current array.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionProperty;

import java.io.IOException;

public final class ChannelChatReq extends MessageNano {
    private static volatile ChannelChatReq[] _emptyArray;
    public ChannelID channelId;
    public Message message;
    /**
     * Not null after clear. writeTo and computeSerializedSize still guard against a null array and
     * skip null elements, so a null element simply drops out of the encoding.
     */
    public SessionProperty[] targetFilter;
    public boolean toChannelSet;

    public static ChannelChatReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ChannelChatReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public ChannelChatReq() {
        clear();
    }

    public ChannelChatReq clear() {
        this.channelId = null;
        this.message = null;
        this.toChannelSet = false;
        this.targetFilter = SessionProperty.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.channelId != null) {
            output.writeMessage(1, this.channelId);
        }
        if (this.message != null) {
            output.writeMessage(2, this.message);
        }
        if (this.toChannelSet) {
            output.writeBool(3, this.toChannelSet);
        }
        // An empty filter array writes nothing, and decoding such bytes leaves the shared empty
        // array that clear set.
        if (this.targetFilter != null && this.targetFilter.length > 0) {
            for (int i = 0; i < this.targetFilter.length; i++) {
                SessionProperty element = this.targetFilter[i];
                if (element != null) {
                    output.writeMessage(4, element);
                }
            }
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.channelId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.channelId);
        }
        if (this.message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.message);
        }
        if (this.toChannelSet) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.toChannelSet);
        }
        if (this.targetFilter != null && this.targetFilter.length > 0) {
            for (int i = 0; i < this.targetFilter.length; i++) {
                SessionProperty element = this.targetFilter[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(4, element);
                }
            }
        }
        return size;
    }

    @Override
    public ChannelChatReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Branch order: 10 is channelId, 18 is message, 24 is the bool flag as a varint, and
            // 34 is one filter element. Each length-delimited tag is the field number times 8,
            // plus 2.
            if (tag != 10) {
                if (tag != 18) {
                    if (tag != 24) {
                        if (tag != 34) {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                        } else {
                            // Looks ahead over consecutive tag-34 entries and then rewinds,
                            // returning a count that includes the entry whose tag was just
                            // consumed.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                            int i = this.targetFilter == null ? 0 : this.targetFilter.length;
                            // Appending keeps filters from earlier merges, which are copied to the
                            // front of the new array.
                            SessionProperty[] newArray = new SessionProperty[(i + arrayLength)];
                            if (i != 0) {
                                System.arraycopy(this.targetFilter, 0, newArray, 0, i);
                            }
                            // Every element but the last is read in this loop, each followed by
                            // readTag to step past the next tag-34 that the look-ahead counted.
                            // For example, an empty array plus a run of two reads index 0 here and
                            // index 1 below, leaving the tag after the run for the outer loop.
                            while (i < newArray.length - 1) {
                                newArray[i] = new SessionProperty();
                                input.readMessage(newArray[i]);
                                input.readTag();
                                i++;
                            }
                            newArray[i] = new SessionProperty();
                            input.readMessage(newArray[i]);
                            this.targetFilter = newArray;
                        }
                    } else {
                        this.toChannelSet = input.readBool();
                    }
                } else {
                    // The nested message is created only the first time it is seen; later field-2
                    // entries merge into it.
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
        }
    }

    /**
     * Builds a fresh request from a full byte array. Malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static ChannelChatReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ChannelChatReq(), data);
    }

    public static ChannelChatReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ChannelChatReq().mergeFrom(input);
    }
}
