/*
 * A protocol-buffer nano message holding an int32 error code (field 1) and a nested UserInfo
 * (field 2). Serialization writes only the fields that differ from their defaults, and
 * computeSerializedSize applies the same checks so that the size it reports matches the bytes
 * writeTo emits. Parsing runs tag by tag until the input ends.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ModifyUserRes extends MessageNano {
    /**
     * The shared zero-length array is created lazily with double-checked locking on the nano
     * library's lock; the field is volatile so other threads see it fully built.
     */
    private static volatile ModifyUserRes[] _emptyArray;
    public int error;
    public UserInfo userInfo;

    public static ModifyUserRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ModifyUserRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public ModifyUserRes() {
        clear();
    }

    public ModifyUserRes clear() {
        this.error = 0;
        this.userInfo = null;
        // Resetting the cached size to -1 forces the size to be recomputed after the fields are
        // reset.
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int error = this.error;
        if (error != 0) {
            output.writeInt32(1, error);
        }
        UserInfo userInfo = this.userInfo;
        if (userInfo != null) {
            output.writeMessage(2, userInfo);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int error = this.error;
        if (error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, error);
        }
        UserInfo userInfo = this.userInfo;
        // Must count the same fields as writeTo, because a nested message's length prefix is taken
        // from this size.
        return userInfo != null ? size + CodedOutputByteBufferNano.computeMessageSize(2, userInfo) : size;
    }

    public ModifyUserRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 8 is field 1 as a varint; tag 18 is field 2 as length-delimited (2 << 3 | 2).
            if (tag == 8) {
                this.error = input.readInt32();
            } else if (tag == 18) {
                // A second occurrence of field 2 merges into the existing UserInfo instead of
                // starting a new one.
                if (this.userInfo == null) {
                    this.userInfo = new UserInfo();
                }
                input.readMessage(this.userInfo);
            } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                return this;
            }
        }
    }

    public static ModifyUserRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ModifyUserRes(), data);
    }

    public static ModifyUserRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new ModifyUserRes().mergeFrom(input);
    }
}
