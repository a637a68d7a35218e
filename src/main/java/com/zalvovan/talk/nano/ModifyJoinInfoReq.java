/*
 * Protobuf nano message that carries a room identifier and two repeated columns, one of 64-bit
 * integers and one of booleans, along with the code to encode and decode them. writeTo and
 * computeSerializedSize visit the same fields in field-number order, and they must agree byte for
 * byte because the computed size frames this message when it is nested. mergeFrom reads tags until
 * the input ends and appends repeated values to any already held, accepting both the
 * one-tag-per-element and the packed encodings. clear supplies the defaults that the constructor
 * starts from.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ModifyJoinInfoReq extends MessageNano {
    /**
     * Shared zero-length array that emptyArray creates lazily; it is volatile so that the
     * double-checked lock publishes it fully to other threads.
     */
    private static volatile ModifyJoinInfoReq[] _emptyArray;
    public RoomID roomId;
    public long[] lastReadMessageIndex;
    public boolean[] recvPush;

    public static ModifyJoinInfoReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                // Checked again under the lock because another thread may have created the array
                // between the first check and getting the lock.
                if (_emptyArray == null) {
                    _emptyArray = new ModifyJoinInfoReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public ModifyJoinInfoReq() {
        this.clear();
    }

    /**
     * Resets fields to their defaults and returns this so calls can chain; repeated fields get the
     * library's shared empty arrays rather than null, and a cachedSize of -1 marks the size as not
     * yet computed.
     */
    public ModifyJoinInfoReq clear() {
        this.roomId = null;
        this.lastReadMessageIndex = WireFormatNano.EMPTY_LONG_ARRAY;
        this.recvPush = WireFormatNano.EMPTY_BOOLEAN_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A null roomId is left out of the output; a non-null one is written under field 1 as a
        // length-prefixed nested message.
        if (this.roomId != null) {
            output.writeMessage(1, this.roomId);
        }

        int i;
        // Each element gets its own field-2 tag, so an array of n values writes n tags; a null or
        // empty array writes nothing.
        if (this.lastReadMessageIndex != null && this.lastReadMessageIndex.length > 0) {
            for(i = 0; i < this.lastReadMessageIndex.length; ++i) {
                output.writeInt64(2, this.lastReadMessageIndex[i]);
            }
        }

        if (this.recvPush != null && this.recvPush.length > 0) {
            for(i = 0; i < this.recvPush.length; ++i) {
                output.writeBool(3, this.recvPush[i]);
            }
        }

        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
        }

        int dataSize;
        int i;
        if (this.lastReadMessageIndex != null && this.lastReadMessageIndex.length > 0) {
            dataSize = 0;

            // Varint widths differ by value: for {5, 300} the values take 1 and 2 bytes, so
            // dataSize is 3, and the two one-byte tags bring the total to 5.
            for(i = 0; i < this.lastReadMessageIndex.length; ++i) {
                dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(this.lastReadMessageIndex[i]);
            }

            size += dataSize + 1 * this.lastReadMessageIndex.length;
        }

        if (this.recvPush != null && this.recvPush.length > 0) {
            // A bool is a one-byte varint and its field-3 tag is one byte, so each element costs
            // exactly 2 bytes; three flags add 6.
            dataSize = this.recvPush.length * 1;
            dataSize += 1 * this.recvPush.length;
            size += dataSize;
        }

        return size;
    }

    public ModifyJoinInfoReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag;
            do {
                tag = input.readTag();
                // readTag yields 0 at the end of the input, which ends parsing with whatever
                // fields have been filled so far.
                if (tag == 0) {
                    return this;
                }

                // A tag is the field number times 8 plus the wire type, so 10 is field 1
                // length-delimited; an existing roomId is reused, so a repeated field 1 merges
                // into it.
                if (tag == 10) {
                    if (this.roomId == null) {
                        this.roomId = new RoomID();
                    }

                    input.readMessage(this.roomId);
                    // break only leaves the inner loop, and the outer while(true) enters it again,
                    // so this just moves on to the next tag.
                    break;
                }

                int arrayLength;
                int i;
                int length;
                int length_last;
                // Tag 16 is field 2 as a single varint; getRepeatedFieldArrayLength counts this
                // tag and the identical tags right after it, then rewinds, so the whole run goes
                // into one array appended after the existing values.
                if (tag == 16) {
                    arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 16);
                    length = this.lastReadMessageIndex == null ? 0 : this.lastReadMessageIndex.length;

                    long[] newLongs = new long[length + arrayLength];
                    if (length != 0) {
                        System.arraycopy(this.lastReadMessageIndex, 0, newLongs, 0, length);
                    }

                    // Each element but the last is followed by its repeated tag, which is consumed
                    // here; the last value is read after the loop, so the tag after the run is
                    // left for the next readTag.
                    for(i = length; i < newLongs.length - 1; ++i) {
                        newLongs[i] = input.readInt64();
                        input.readTag();
                    }

                    newLongs[i] = input.readInt64();
                    this.lastReadMessageIndex = newLongs;
                } else if (tag == 18) {
                    // Tag 18 is field 2 in packed form, a length prefix followed by bare varints;
                    // the values are read once only to count them, the position is rewound, and
                    // they are read again into an array of the right size, after which popLimit
                    // restores the old limit returned by pushLimit.
                    length = input.pushLimit(input.readRawVarint32());
                    i = input.getPosition();

                    for(arrayLength = 0; input.getBytesUntilLimit() > 0; ++arrayLength) {
                        input.readInt64();
                    }

                    input.rewindToPosition(i);
                    length_last = this.lastReadMessageIndex == null ? 0 : this.lastReadMessageIndex.length;

                    long[] newLongs = new long[arrayLength + length_last];
                    if (length_last != 0) {
                        System.arraycopy(this.lastReadMessageIndex, 0, newLongs, 0, length_last);
                    }

                    for(i = length_last; i < newLongs.length; ++i) {
                        newLongs[i] = input.readInt64();
                    }

                    this.lastReadMessageIndex = newLongs;
                    input.popLimit(length);
                } else if (tag == 24) {
                    // Tag 24 is field 3 as a single varint, read as a run in the same way as tag
                    // 16 but into booleans.
                    arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                    length = this.recvPush == null ? 0 : this.recvPush.length;

                    boolean[] newBooleans = new boolean[arrayLength + length];
                    if (length != 0) {
                        System.arraycopy(this.recvPush, 0, newBooleans, 0, length);
                    }

                    for(i = length; i < newBooleans.length - 1; ++i) {
                        newBooleans[i] = input.readBool();
                        input.readTag();
                    }

                    newBooleans[i] = input.readBool();
                    this.recvPush = newBooleans;
                } else if (tag == 26) {
                    // Tag 26 is the packed form of field 3 and goes through the same count, rewind
                    // and re-read pass as tag 18.
                    length = input.pushLimit(input.readRawVarint32());
                    i = input.getPosition();

                    for(arrayLength = 0; input.getBytesUntilLimit() > 0; ++arrayLength) {
                        input.readBool();
                    }

                    input.rewindToPosition(i);
                    length_last = this.recvPush == null ? 0 : this.recvPush.length;

                    boolean[] newBooleans = new boolean[arrayLength + length_last];
                    if (length_last != 0) {
                        System.arraycopy(this.recvPush, 0, newBooleans, 0, length_last);
                    }

                    for(i = length_last; i < newBooleans.length; ++i) {
                        newBooleans[i] = input.readBool();
                    }

                    this.recvPush = newBooleans;
                    input.popLimit(length);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    // Unknown tags are skipped by parseUnknownField; parsing stops here only when
                    // it returns false.
                    return this;
                }
            } while(true);
        }
    }

    /**
     * Parses a complete byte array into a fresh instance; malformed input surfaces as
     * InvalidProtocolBufferNanoException.
     */
    public static ModifyJoinInfoReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ModifyJoinInfoReq(), data);
    }

    /**
     * Reads until readTag returns 0, so the stream has to end, or be limited, where this message
     * ends.
     */
    public static ModifyJoinInfoReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new ModifyJoinInfoReq()).mergeFrom(input);
    }
}
