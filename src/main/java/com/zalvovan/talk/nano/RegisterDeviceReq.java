/*
 * Holds a request with six string fields, an int osType and a boolean flag, and converts it to and
 * from protobuf nano wire format. Strings default to empty and are left out when empty. Because
 * writeTo and computeSerializedSize call equals on them, none may be null at serialization time.
 * mergeFrom keeps the last value for each field and accepts only 0 or 1 for osType.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class RegisterDeviceReq extends MessageNano {
    private static volatile RegisterDeviceReq[] _emptyArray;
    public String gameCode;
    public String cid;
    public String cpid;
    public String gpid;
    public String deviceKey;
    public String lang;
    public int osType;
    public boolean forced;

    public static RegisterDeviceReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new RegisterDeviceReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public RegisterDeviceReq() {
        clear();
    }

    /**
     * Sets every string to empty rather than null so the equals checks in writeTo and
     * computeSerializedSize can run without a null test.
     */
    public RegisterDeviceReq clear() {
        gameCode = "";
        cid = "";
        cpid = "";
        gpid = "";
        deviceKey = "";
        lang = "";
        osType = 0;
        forced = false;
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Fields that hold their default are skipped, so an all-default request writes no bytes
        // here.
        if (!gameCode.equals("")) {
            output.writeString(1, gameCode);
        }
        if (!cid.equals("")) {
            output.writeString(2, cid);
        }
        if (!cpid.equals("")) {
            output.writeString(3, cpid);
        }
        if (!gpid.equals("")) {
            output.writeString(4, gpid);
        }
        if (!deviceKey.equals("")) {
            output.writeString(5, deviceKey);
        }
        if (!lang.equals("")) {
            output.writeString(6, lang);
        }
        if (this.osType != 0) {
            output.writeInt32(7, this.osType);
        }
        // forced is written only when true. False is what a reader assumes when field 8 is absent.
        if (this.forced != false) {
            output.writeBool(8, this.forced);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!gameCode.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, gameCode);
        }
        if (!cid.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, cid);
        }
        if (!cpid.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(3, cpid);
        }
        if (!gpid.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(4, gpid);
        }
        if (!deviceKey.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(5, deviceKey);
        }
        if (!lang.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(6, lang);
        }
        // The sizing checks mirror writeTo one for one. A mismatch would make a length prefix
        // written by an enclosing message disagree with the bytes actually written.
        if (this.osType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(7, this.osType);
        }
        if (this.forced != false) {
            size += CodedOutputByteBufferNano.computeBoolSize(8, this.forced);
        }
        return size;
    }

    @Override
    public RegisterDeviceReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                // Wire tag 10 is field 1 with the length-delimited type (1 << 3 | 2). The string
                // cases that follow step through fields 2 to 6 the same way, as tags 18 to 50.
                case 10: {
                    gameCode = input.readString();
                    break;
                }
                case 18: {
                    cid = input.readString();
                    break;
                }
                case 26: {
                    cpid = input.readString();
                    break;
                }
                case 34: {
                    gpid = input.readString();
                    break;
                }
                case 42: {
                    deviceKey = input.readString();
                    break;
                }
                case 50: {
                    lang = input.readString();
                    break;
                }
                case 56: {
                    // The varint is always consumed, but only 0 and 1 are stored. Any other value,
                    // such as 5, is read and dropped, and osType keeps whatever it held before.
                    int value = input.readInt32();
                    switch (value) {
                        case 0:
                        case 1: {
                            this.osType = value;
                            break;
                        }
                    }
                    break;
                }
                case 64: {
                    // Any nonzero varint reads as true.
                    this.forced = input.readBool();
                    break;
                }
            }
        }
    }

    /**
     * Builds a new request from a complete byte array, throwing InvalidProtocolBufferNanoException
     * on malformed input.
     */
    public static RegisterDeviceReq parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new RegisterDeviceReq(), data);
    }

    public static RegisterDeviceReq parseFrom(CodedInputByteBufferNano input)
            throws IOException {
        return new RegisterDeviceReq().mergeFrom(input);
    }
}
