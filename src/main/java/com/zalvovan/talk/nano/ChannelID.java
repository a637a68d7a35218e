/*
 * Protobuf nano message identifying a channel by a world id string, a channel name and a channel
 * number. Empty strings and a zero number count as unset: they are skipped when writing and
 * sizing, and clear restores them. An all-default ChannelID therefore writes no fields.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ChannelID extends MessageNano {
    private static volatile ChannelID[] _emptyArray;
    public String channelName;
    public int channelNo;
    public String worldId;

    public static ChannelID[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ChannelID[0];
                }
            }
        }
        return _emptyArray;
    }

    public ChannelID() {
        clear();
    }

    /**
     * The strings start empty, not null, because writeTo and computeSerializedSize call equals on
     * them. Both fields must still be non-null whenever either method runs.
     */
    public ChannelID clear() {
        this.worldId = "";
        this.channelName = "";
        this.channelNo = 0;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // worldId is field 1 and channelName is field 2, both length-delimited strings. channelNo
        // is field 3 as an int32 varint, and a negative number takes ten bytes there.
        if (!this.worldId.equals("")) {
            output.writeString(1, this.worldId);
        }
        if (!this.channelName.equals("")) {
            output.writeString(2, this.channelName);
        }
        if (this.channelNo != 0) {
            output.writeInt32(3, this.channelNo);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.worldId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.worldId);
        }
        if (!this.channelName.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, this.channelName);
        }
        if (this.channelNo != 0) {
            return size + CodedOutputByteBufferNano.computeInt32Size(3, this.channelNo);
        }
        return size;
    }

    @Override
    public ChannelID mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tags 10 and 18 read the two strings and 24 reads the number. A repeated field
            // overwrites the earlier value rather than merging with it.
            if (tag != 10) {
                if (tag != 18) {
                    if (tag != 24) {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                    } else {
                        this.channelNo = input.readInt32();
                    }
                } else {
                    this.channelName = input.readString();
                }
            } else {
                this.worldId = input.readString();
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance, throwing InvalidProtocolBufferNanoException
     * when the input is malformed.
     */
    public static ChannelID parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ChannelID(), data);
    }

    public static ChannelID parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ChannelID().mergeFrom(input);
    }
}
