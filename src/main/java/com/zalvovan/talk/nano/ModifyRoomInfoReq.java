/*
 * Protobuf nano request message made of an optional RoomID and three repeated columns, two of
 * strings and one of 32-bit integers. Strings are written one tag per element with null elements
 * skipped, and computeSerializedSize counts only the non-null ones so that the size matches the
 * bytes written. mergeFrom reads tags until the input ends and appends each run of values after
 * any already stored. The integer field is accepted in both unpacked and packed form, while the
 * string fields are read only in the one-tag-per-element form.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class ModifyRoomInfoReq extends MessageNano {
    /**
     * Zero-length array created lazily under the library's lock and shared through the volatile
     * field.
     */
    private static volatile ModifyRoomInfoReq[] _emptyArray;
    public RoomID roomId;
    public String[] roomName;
    public int[] maxUserCount;
    public String[] extraData;

    public static ModifyRoomInfoReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new ModifyRoomInfoReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public ModifyRoomInfoReq() {
        this.clear();
    }

    /**
     * Repeated fields go back to the library's shared empty arrays; mergeFrom replaces them with
     * new arrays rather than writing into them.
     */
    public ModifyRoomInfoReq clear() {
        this.roomId = null;
        this.roomName = WireFormatNano.EMPTY_STRING_ARRAY;
        this.maxUserCount = WireFormatNano.EMPTY_INT_ARRAY;
        this.extraData = WireFormatNano.EMPTY_STRING_ARRAY;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (this.roomId != null) {
            output.writeMessage(1, this.roomId);
        }

        int i;
        String element;
        // Null entries are skipped, so the array {"a", null} writes a single field-2 string.
        if (this.roomName != null && this.roomName.length > 0) {
            for(i = 0; i < this.roomName.length; ++i) {
                element = this.roomName[i];
                if (element != null) {
                    output.writeString(2, element);
                }
            }
        }

        // Every int gets its own field-3 tag; the packed form is only read here, never written.
        if (this.maxUserCount != null && this.maxUserCount.length > 0) {
            for(i = 0; i < this.maxUserCount.length; ++i) {
                output.writeInt32(3, this.maxUserCount[i]);
            }
        }

        if (this.extraData != null && this.extraData.length > 0) {
            for(i = 0; i < this.extraData.length; ++i) {
                element = this.extraData[i];
                if (element != null) {
                    output.writeString(4, element);
                }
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
        String element;
        if (this.roomName != null && this.roomName.length > 0) {
            dataSize = 0;
            i = 0;

            // i counts only non-null strings, so each skipped null also drops its tag byte from
            // the total; for {"ab", null} that is 3 bytes of string (1 length byte plus 2) and 1
            // tag, giving 4.
            for(int j = 0; j < this.roomName.length; ++j) {
                element = this.roomName[j];
                if (element != null) {
                    ++i;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }

            size += dataSize;
            size += i * 1;
        }

        if (this.maxUserCount != null && this.maxUserCount.length > 0) {
            dataSize = 0;

            for(i = 0; i < this.maxUserCount.length; ++i) {
                // Negative values are sign-extended to 10-byte varints, so {-1} adds 10 bytes plus
                // its 1-byte tag.
                dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(this.maxUserCount[i]);
            }

            size += dataSize;
            size += 1 * this.maxUserCount.length;
        }

        if (this.extraData != null && this.extraData.length > 0) {
            dataSize = 0;
            i = 0;

            for(int j = 0; j < this.extraData.length; ++j) {
                element = this.extraData[j];
                if (element != null) {
                    ++i;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
                }
            }

            size += dataSize;
            size += i * 1;
        }

        return size;
    }

    public ModifyRoomInfoReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag;
            do {
                tag = input.readTag();
                if (tag == 0) {
                    return this;
                }

                if (tag == 10) {
                    if (this.roomId == null) {
                        this.roomId = new RoomID();
                    }

                    input.readMessage(this.roomId);
                    break;
                }

                int arrayLength;
                int i;
                int length;
                String[] newStrings;
                // Tag 18 is field 2 length-delimited; getRepeatedFieldArrayLength counts the run
                // of consecutive field-2 strings and rewinds, and the run is appended after the
                // names already held.
                if (tag == 18) {
                    arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                    length = this.roomName == null ? 0 : this.roomName.length;

                    newStrings = new String[arrayLength + length];
                    if (length != 0) {
                        System.arraycopy(this.roomName, 0, newStrings, 0, length);
                    }

                    // Each read but the last consumes the repeated tag that follows it; the last
                    // value is read after the loop, so the next different tag stays unread.
                    for(i = length; i < newStrings.length - 1; ++i) {
                        newStrings[i] = input.readString();
                        input.readTag();
                    }

                    newStrings[i] = input.readString();
                    this.roomName = newStrings;
                } else {
                    int[] newInts;
                    int length_last;
                    // Tag 24 is field 3 with one varint per tag, and the run is appended the same
                    // way.
                    if (tag == 24) {
                        arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 24);
                        length = this.maxUserCount == null ? 0 : this.maxUserCount.length;

                        newInts = new int[arrayLength + length];
                        if (length != 0) {
                            System.arraycopy(this.maxUserCount, 0, newInts, 0, length);
                        }

                        for(i = length; i < newInts.length - 1; ++i) {
                            newInts[i] = input.readInt32();
                            input.readTag();
                        }

                        newInts[i] = input.readInt32();
                        this.maxUserCount = newInts;
                    } else if (tag == 26) {
                        // Tag 26 is field 3 in packed form: the length prefix becomes a temporary
                        // limit, values are counted up to it, the position is rewound, and they
                        // are read again into an array of the right size; popLimit then restores
                        // the outer limit returned by pushLimit.
                        length = input.pushLimit(input.readRawVarint32());
                        i = input.getPosition();

                        for(arrayLength = 0; input.getBytesUntilLimit() > 0; ++arrayLength) {
                            input.readInt32();
                        }

                        input.rewindToPosition(i);
                        length_last = this.maxUserCount == null ? 0 : this.maxUserCount.length;

                        newInts = new int[arrayLength + length_last];
                        if (length_last != 0) {
                            System.arraycopy(this.maxUserCount, 0, newInts, 0, length_last);
                        }

                        for(i = length_last; i < newInts.length; ++i) {
                            newInts[i] = input.readInt32();
                        }

                        this.maxUserCount = newInts;
                        input.popLimit(length);
                    } else if (tag == 34) {
                        // Tag 34 is field 4 length-delimited, read as a run of strings in the same
                        // way as field 2.
                        arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                        length = this.extraData == null ? 0 : this.extraData.length;

                        newStrings = new String[arrayLength + length];
                        if (length != 0) {
                            System.arraycopy(this.extraData, 0, newStrings, 0, length);
                        }

                        for(i = length; i < newStrings.length - 1; ++i) {
                            newStrings[i] = input.readString();
                            input.readTag();
                        }

                        newStrings[i] = input.readString();
                        this.extraData = newStrings;
                    } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                        // Reached when parseUnknownField returns false; it skips other unknown
                        // tags, and reading goes on after them.
                        return this;
                    }
                }
            } while(true);
        }
    }

    /**
     * Parses a complete byte array into a fresh instance; malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static ModifyRoomInfoReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new ModifyRoomInfoReq(), data);
    }

    /**
     * Reads until readTag returns 0, so the stream has to end, or be limited, where this message
     * ends.
     */
    public static ModifyRoomInfoReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new ModifyRoomInfoReq()).mergeFrom(input);
    }
}
