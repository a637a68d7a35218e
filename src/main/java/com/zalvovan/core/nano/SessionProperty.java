/*
 * Holds one key and value pair of strings and converts it to and from the protocol buffer wire
 * format. The key is written as field 1 and the value as field 2, each only when non-empty.
 * Parsing overwrites either string each time its tag appears, so with a repeated field the last
 * occurrence wins. The request and response messages embed this type as their repeated property
 * elements.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * A session property (key and value), also used as a target filter.
 */
public final class SessionProperty extends MessageNano {
    /**
     * A zero-length array built once and shared; the request and response classes use it as the
     * default for their property lists.
     */
    private static volatile SessionProperty[] _emptyArray;
    public static SessionProperty[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SessionProperty[0];
                }
            }
        }
        return _emptyArray;
    }
    /**
     * Both strings start empty through clear, and the write and size checks below call equals on
     * them directly.
     */
    public String key;
    public String value;

    public SessionProperty() {
        clear();
    }

    public SessionProperty clear() {
        key = "";
        value = "";
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // An empty key is omitted, so a pair with both strings empty serializes to zero bytes and
        // reads back as an equal, empty pair.
        if (!key.equals("")) {
            output.writeString(1, key);
        }
        if (!value.equals("")) {
            output.writeString(2, value);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // The same emptiness tests as writeTo, so the size counted always matches the bytes
        // written.
        if (!key.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, key);
        }
        if (!value.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, value);
        }
        return size;
    }

    @Override
    public SessionProperty mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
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
                // Tag 10 is field 1 and tag 18 is field 2, both length-delimited: (1 << 3) | 2 and
                // (2 << 3) | 2.
                case 10: {
                    key = input.readString();
                    break;
                }
                case 18: {
                    value = input.readString();
                    break;
                }
            }
        }
    }

    /**
     * Parses a whole byte array into a new pair; a key or value absent from the bytes stays empty.
     */
    public static SessionProperty parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new SessionProperty(), data);
    }

    public static SessionProperty parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new SessionProperty().mergeFrom(input);
    }
}
