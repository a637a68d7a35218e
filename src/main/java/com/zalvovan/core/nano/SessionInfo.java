/*
 * A protobuf nano message with two string fields, gameCode as field 1 and playerId as field 2.
 * Both default to "" and are left off the wire when empty. If both are empty the message
 * serializes to zero bytes, and parsing zero bytes gives back the defaults. writeTo and
 * computeSerializedSize apply the same emptiness checks, so the cached size and the written bytes
 * agree.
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
 * A player's session on the TCP session server.
 */
public final class SessionInfo extends MessageNano {
    /**
     * Lazily created shared zero-length array, guarded by double-checked locking on the library's
     * lazy-init lock.
     */
    private static volatile SessionInfo[] _emptyArray;
    public static SessionInfo[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (
                    InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new SessionInfo[0];
                }
            }
        }
        return _emptyArray;
    }
    public String gameCode;
    public String playerId;

    public SessionInfo() {
        // Both strings start as "", never null, so the equals calls in writeTo and
        // computeSerializedSize have a receiver.
        clear();
    }

    public SessionInfo clear() {
        gameCode = "";
        playerId = "";
        // -1 forces the next size request to recompute from the current fields.
        cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output)
            throws IOException {
        // With gameCode set and playerId empty, only field 1 is written.
        if (!gameCode.equals("")) {
            output.writeString(1, gameCode);
        }
        if (!playerId.equals("")) {
            output.writeString(2, playerId);
        }
        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        // Must stay in step with writeTo: each string counted here is one that writeTo writes.
        int size = super.computeSerializedSize();
        if (!gameCode.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, gameCode);
        }
        if (!playerId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(2, playerId);
        }
        return size;
    }

    @Override
    public SessionInfo mergeFrom(
            CodedInputByteBufferNano input) throws IOException {
        while (true) {
            // 10 is field 1 and 18 is field 2, both length-delimited (field × 8 + 2); 0 marks the
            // end of input.
            int tag = input.readTag();
            switch (tag) {
                case 0:
                    return this;
                default: {
                    // Unrecognised fields are skipped and dropped; an end-group tag stops the
                    // parse.
                    if (!WireFormatNano.parseUnknownField(input, tag)) {
                        return this;
                    }
                    break;
                }
                case 10: {
                    // readString decodes the length-prefixed bytes as UTF-8; a repeated field
                    // keeps its last value.
                    gameCode = input.readString();
                    break;
                }
                case 18: {
                    playerId = input.readString();
                    break;
                }
            }
        }
    }

    public static SessionInfo parseFrom(byte[] data)
            throws InvalidProtocolBufferNanoException {
        // Wraps the byte array and reports malformed input as InvalidProtocolBufferNanoException.
        return MessageNano.mergeFrom(new SessionInfo(), data);
    }

    public static SessionInfo parseFrom(
            CodedInputByteBufferNano input) throws IOException {
        return new SessionInfo().mergeFrom(input);
    }
}
