/*
 * Holds one optional ChannelID for a notification and converts it to and from the protobuf nano
 * wire format as field 1. The constructor calls clear, so each new instance starts with no channel
 * and no cached size. writeTo and computeSerializedSize apply the same null test, so the counted
 * size always matches the bytes written. mergeFrom rebuilds the field from a coded stream, and the
 * two parseFrom helpers wrap it for byte arrays and for streams.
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
 * 누군가 Channel을 Leave 했을때 알려주는 Notification
 */
public final class LeaveChannelNtf extends MessageNano {

    /**
     * A single shared zero-length array, built on the first emptyArray call; volatile so that the
     * unlocked first check sees a fully built array.
     */
    private static volatile LeaveChannelNtf[] _emptyArray;
    public ChannelID channelId;

    public static LeaveChannelNtf[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            // The null check is repeated under the lock so that two racing callers still create
            // only one array.
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new LeaveChannelNtf[0];
                }
            }
        }
        return _emptyArray;
    }

    public LeaveChannelNtf() {
        clear();
    }

    public LeaveChannelNtf clear() {
        channelId = null;
        // -1 marks the serialized size as not yet computed, so the next size query recomputes it
        // instead of reusing a value from before the reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // A null channel writes nothing, which is how an absent field is encoded.
        if (this.channelId != null) {
            output.writeMessage(1, this.channelId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.channelId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.channelId);
        }
        return size;
    }

    @Override
    public LeaveChannelNtf mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            // readTag returns 0 once the input is exhausted, which ends the loop normally.
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // Tag 10 is field 1 with the length-delimited wire type, (1 << 3) | 2, the
                // encoding used for an embedded message.
                case 10: {
                    // An existing ChannelID is reused, so a second field 1 in the same input
                    // merges into the first object rather than replacing it.
                    if (this.channelId == null) {
                        this.channelId = new ChannelID();
                    }
                    input.readMessage(this.channelId);
                    break;
                }
                default: {
                    // Unrecognised tags are skipped; a false result (an end-group tag) stops
                    // parsing and returns the fields read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static LeaveChannelNtf parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new LeaveChannelNtf(), data);
    }

    public static LeaveChannelNtf parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new LeaveChannelNtf().mergeFrom(input);
    }
}
