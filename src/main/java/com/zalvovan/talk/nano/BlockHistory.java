/*
 * Protobuf nano message that pairs a blocked user with block and unblock timestamps. writeTo and
 * computeSerializedSize must agree field for field, because the computed size frames this message
 * when it is nested in another one. mergeFrom reads the same field numbers back. A field left at
 * its default (null or 0) is not written, so on read it stays at the default set by clear.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class BlockHistory extends MessageNano {
    private static volatile BlockHistory[] _emptyArray;
    public long blockTimestamp;
    public UserInfo blockedUser;
    public long unblockTimestamp;

    /**
     * Builds one shared zero-length array the first time it is called, under the library-wide
     * lock. The volatile field and the second null check make every thread get that same instance.
     */
    public static BlockHistory[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new BlockHistory[0];
                }
            }
        }
        return _emptyArray;
    }

    public BlockHistory() {
        clear();
    }

    public BlockHistory clear() {
        this.blockedUser = null;
        this.blockTimestamp = 0;
        this.unblockTimestamp = 0;
        // -1 marks the cached size as stale, so the next size query recomputes it instead of
        // reusing an old value.
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.blockedUser != null) {
            output.writeMessage(1, this.blockedUser);
        }
        if (this.blockTimestamp != 0) {
            output.writeInt64(2, this.blockTimestamp);
        }
        if (this.unblockTimestamp != 0) {
            output.writeInt64(3, this.unblockTimestamp);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.blockedUser != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.blockedUser);
        }
        if (this.blockTimestamp != 0) {
            size += CodedOutputByteBufferNano.computeInt64Size(2, this.blockTimestamp);
        }
        if (this.unblockTimestamp != 0) {
            return size + CodedOutputByteBufferNano.computeInt64Size(3, this.unblockTimestamp);
        }
        return size;
    }

    @Override
    public BlockHistory mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // A tag is (field << 3) | wire type. 10 is field 1, length-delimited; 16 is field 2 as
            // a varint; 24 is field 3 as a varint. A tag of 0 means the input has ended. When
            // parseUnknownField returns false, parsing stops with what has been read so far.
            if (tag != 10) {
                if (tag != 16) {
                    if (tag != 24) {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                    } else {
                        this.unblockTimestamp = input.readInt64();
                    }
                } else {
                    this.blockTimestamp = input.readInt64();
                }
            } else {
                // A second blockedUser entry is merged into the existing object rather than
                // replacing it, while the timestamps below simply overwrite.
                if (this.blockedUser == null) {
                    this.blockedUser = new UserInfo();
                }
                input.readMessage(this.blockedUser);
            }
        }
    }

    public static BlockHistory parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new BlockHistory(), data);
    }

    public static BlockHistory parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new BlockHistory().mergeFrom(input);
    }
}
