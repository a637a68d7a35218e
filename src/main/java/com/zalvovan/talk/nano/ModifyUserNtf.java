/*
 * Wraps one optional UserInfo as field 1 of a protobuf nano notification message. Writing and
 * sizing both skip a null userInfo, so an empty message encodes to zero bytes plus any bytes the
 * base class adds. Reading goes through mergeFrom, which loops over tags until the input ends. The
 * static parseFrom methods start from a cleared instance, so their results hold only what the
 * input supplied.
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
 * 유저 정보가 업데이트 되었을때 NTF
 */
public final class ModifyUserNtf extends MessageNano {

    /**
     * Shared zero-length array, created once under InternalNano.LAZY_INIT_LOCK.
     */
    private static volatile ModifyUserNtf[] _emptyArray;
    public UserInfo userInfo;

    public static ModifyUserNtf[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ModifyUserNtf[0];
                }
            }
        }
        return _emptyArray;
    }

    public ModifyUserNtf() {
        clear();
    }

    public ModifyUserNtf clear() {
        userInfo = null;
        // -1 means the size is unknown, so a stale size is not reused after a reset.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // Null means the field is absent and nothing is emitted for it.
        if (this.userInfo != null) {
            output.writeMessage(1, this.userInfo);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.userInfo != null) {
            // The size includes the tag byte, the length prefix and the nested UserInfo size.
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.userInfo);
        }
        return size;
    }

    @Override
    public ModifyUserNtf mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // Tag 10 is field 1, length-delimited: a nested UserInfo.
                case 10: {
                    // An existing UserInfo is kept and merged into, so a duplicate field 1
                    // combines with the earlier one instead of overwriting it.
                    if (this.userInfo == null) {
                        this.userInfo = new UserInfo();
                    }
                    input.readMessage(this.userInfo);
                    break;
                }
                default: {
                    // Skips fields this message does not define; on a false result parsing stops
                    // and returns the partially filled message.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static ModifyUserNtf parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ModifyUserNtf(), data);
    }

    public static ModifyUserNtf parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new ModifyUserNtf().mergeFrom(input);
    }
}
