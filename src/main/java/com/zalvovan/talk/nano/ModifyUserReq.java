/*
 * Encodes and decodes one optional UserInfo, stored in field 1, in the protobuf nano wire format.
 * clear, which the constructor calls, nulls the field and invalidates the cached size. writeTo and
 * computeSerializedSize share the same null test so that the sizes they report and write agree.
 * mergeFrom reads tags until the input ends, and the parseFrom overloads run it on a new instance.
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
 * 나의 유저 정보 수정
 */
public final class ModifyUserReq extends MessageNano {

    /**
     * Created at most once, on first use; volatile supports the double-checked locking in
     * emptyArray.
     */
    private static volatile ModifyUserReq[] _emptyArray;
    public UserInfo userInfo;

    public static ModifyUserReq[] emptyArray() {
        // Lazily initializes the empty array
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ModifyUserReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public ModifyUserReq() {
        clear();
    }

    public ModifyUserReq clear() {
        userInfo = null;
        // Marks the cached serialized size as invalid so the next size query recomputes it.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        if (this.userInfo != null) {
            // Written only when present; a null userInfo leaves field 1 out of the encoding.
            output.writeMessage(1, this.userInfo);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.userInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.userInfo);
        }
        return size;
    }

    @Override
    public ModifyUserReq mergeFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                break;
            }
            switch (tag) {
                // 10 = (1 << 3) | 2: field 1 as a length-delimited nested message.
                case 10: {
                    // Reusing a present UserInfo makes a repeated field 1 merge into it rather
                    // than replace it.
                    if (this.userInfo == null) {
                        this.userInfo = new UserInfo();
                    }
                    input.readMessage(this.userInfo);
                    break;
                }
                default: {
                    // Unknown tags are skipped; false (an end-group tag) returns early with the
                    // fields read so far.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
            }
        }
        return this;
    }

    public static ModifyUserReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ModifyUserReq(), data);
    }

    public static ModifyUserReq parseFrom(
            CodedInputByteBufferNano input)
            throws IOException {
        return new ModifyUserReq().mergeFrom(input);
    }
}
