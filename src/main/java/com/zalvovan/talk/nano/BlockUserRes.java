/*
 * Protobuf nano response that carries an error code and an optional BlockHistory. writeTo,
 * computeSerializedSize and mergeFrom all use field 1 for error and field 2 for history. A zero
 * error or a null history is left out on write, so a reader sees those fields at their defaults.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class BlockUserRes extends MessageNano {
    private static volatile BlockUserRes[] _emptyArray;
    public int error;
    public BlockHistory history;

    /**
     * Creates a single shared zero-length array on first use, through double-checked locking on
     * the library lock.
     */
    public static BlockUserRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new BlockUserRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public BlockUserRes() {
        clear();
    }

    public BlockUserRes clear() {
        this.error = 0;
        this.history = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }
        if (this.history != null) {
            output.writeMessage(2, this.history);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }
        if (this.history != null) {
            return size + CodedOutputByteBufferNano.computeMessageSize(2, this.history);
        }
        return size;
    }

    @Override
    public BlockUserRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 8 is field 1 as a varint, and 18 is field 2, length-delimited. Any other tag is
            // skipped by parseUnknownField; a false return from it ends parsing with the fields
            // read so far.
            if (tag != 8) {
                if (tag != 18) {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    // An existing history is merged into, so a second field-2 entry combines with
                    // the first instead of replacing it.
                    if (this.history == null) {
                        this.history = new BlockHistory();
                    }
                    input.readMessage(this.history);
                }
            } else {
                this.error = input.readInt32();
            }
        }
    }

    /**
     * Parses a complete byte array into a fresh instance. Malformed input throws
     * InvalidProtocolBufferNanoException.
     */
    public static BlockUserRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new BlockUserRes(), data);
    }

    public static BlockUserRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new BlockUserRes().mergeFrom(input);
    }
}
