/*
 * Holds a join response: an error code (field 1) and an optional nested channel identifier (field
 * 2). It converts the response to and from the nano protobuf wire format. writeTo and
 * computeSerializedSize skip a zero error and a null channel under the same checks, so the size
 * matches the written bytes. mergeFrom updates the existing ChannelID instead of replacing it.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class JoinChannelRes extends MessageNano {
    private static volatile JoinChannelRes[] _emptyArray;
    public int error;
    public ChannelID channelId;

    /**
     * Returns one shared zero-length array, created once under double-checked locking.
     */
    public static JoinChannelRes[] emptyArray() {
        if(_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if(_emptyArray == null) {
                    _emptyArray = new JoinChannelRes[0];
                }
            }
        }

        return _emptyArray;
    }

    public JoinChannelRes() {
        this.clear();
    }

    /**
     * A null channelId means the field is absent; a cachedSize of -1 forces the size to be
     * recomputed.
     */
    public JoinChannelRes clear() {
        this.error = 0;
        this.channelId = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A zero error is not written, and a reader keeps the 0 set by clear.
        if(this.error != 0) {
            output.writeInt32(1, this.error);
        }

        if(this.channelId != null) {
            output.writeMessage(2, this.channelId);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if(this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }

        if(this.channelId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.channelId);
        }

        return size;
    }

    @Override
    public JoinChannelRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
            case 0:
                return this;
            case 8:
                this.error = input.readInt32();
                break;
            case 18:
                // A ChannelID is created only when missing, so repeated field 2 records merge into
                // one object.
                if(this.channelId == null) {
                    this.channelId = new ChannelID();
                }

                input.readMessage(this.channelId);
                break;
            default:
                // Other fields are skipped; an end-group tag returns false and ends parsing.
                if(!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    public static JoinChannelRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new JoinChannelRes(), data);
    }

    public static JoinChannelRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new JoinChannelRes()).mergeFrom(input);
    }
}
