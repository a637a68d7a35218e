/*
 * Protobuf nano response message that holds an integer error code and an optional nested RoomInfo.
 * writeTo and computeSerializedSize skip any field still at its default. mergeFrom reads tags
 * until the input ends, so a zero error code and a missing one decode the same way.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ModifyJoinInfoRes extends MessageNano {
    /**
     * Zero-length array created lazily and shared; the volatile field and the library's lazy-init
     * lock make one instance visible to all threads.
     */
    private static volatile ModifyJoinInfoRes[] _emptyArray;
    public int error;
    public RoomInfo roomInfo;

    public static ModifyJoinInfoRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ModifyJoinInfoRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public ModifyJoinInfoRes() {
        this.clear();
    }

    /**
     * Restores the defaults, error 0 and no roomInfo, and sets cachedSize to -1 so the size will
     * be computed again; returns this for chaining.
     */
    public ModifyJoinInfoRes clear() {
        this.error = 0;
        this.roomInfo = null;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Zero is the default and is never written, so a receiver cannot tell error 0 apart from a
        // missing error field.
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }

        if (this.roomInfo != null) {
            output.writeMessage(2, this.roomInfo);
        }

        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            // The varint of a negative code is sign-extended to 10 bytes, so an error of -1 costs
            // 11 bytes together with its tag.
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }

        if (this.roomInfo != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomInfo);
        }

        return size;
    }

    public ModifyJoinInfoRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag;
            do {
                tag = input.readTag();
                if (tag == 0) {
                    return this;
                }

                // Tag 8 is field 1 as a varint and tag 18 is field 2 length-delimited, each being
                // the field number times 8 plus the wire type.
                if (tag != 8) {
                    if (tag == 18) {
                        // An existing roomInfo is merged into rather than replaced when field 2
                        // appears more than once.
                        if (this.roomInfo == null) {
                            this.roomInfo = new RoomInfo();
                        }

                        input.readMessage(this.roomInfo);
                        break;
                    }

                    // Unrecognised tags are skipped by parseUnknownField; parsing stops only when
                    // it returns false.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                } else {
                    this.error = input.readInt32();
                }
            } while(true);
        }
    }

    /**
     * Builds a new instance from a complete byte array, throwing
     * InvalidProtocolBufferNanoException on malformed data.
     */
    public static ModifyJoinInfoRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ModifyJoinInfoRes(), data);
    }

    public static ModifyJoinInfoRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new ModifyJoinInfoRes()).mergeFrom(input);
    }
}
