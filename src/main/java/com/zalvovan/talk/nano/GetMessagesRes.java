/*
 * Holds a reply made of an error code, one RoomID and a list of Message objects, and converts it
 * to and from protobuf wire format through the nano runtime. writeTo and computeSerializedSize
 * visit the fields in the same order and skip the same defaults, so the computed size matches the
 * bytes written. mergeFrom reads tags until the input ends. It overwrites the error code, merges
 * into the existing room id and appends messages. The parseFrom helpers run mergeFrom on a fresh
 * instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetMessagesRes extends MessageNano {
    /**
     * Shared zero-length array, built once under the library's lazy-init lock; volatile so the
     * unlocked first check in emptyArray sees a fully built array.
     */
    private static volatile GetMessagesRes[] _emptyArray;
    public int error;
    public RoomID roomId;
    public Message[] messages;

    public static GetMessagesRes[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetMessagesRes[0];
                }
            }
        }
        return _emptyArray;
    }

    public GetMessagesRes() {
        clear();
    }

    /**
     * Resets to wire defaults, with messages left as an empty array rather than null; cachedSize
     * -1 marks any cached serialized size as stale.
     */
    public GetMessagesRes clear() {
        error = 0;
        roomId = null;
        messages = Message.emptyArray();
        cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Zero is the default and is not written; a reader that finds no field 1 keeps error at 0.
        if (this.error != 0) {
            output.writeInt32(1, this.error);
        }
        if (this.roomId != null) {
            output.writeMessage(2, this.roomId);
        }
        if (this.messages != null && this.messages.length > 0) {
            for (int i = 0; i < this.messages.length; i++) {
                Message element = this.messages[i];
                // Null slots are skipped here and in computeSerializedSize alike, so the two stay
                // in step.
                if (element != null) {
                    output.writeMessage(3, element);
                }
            }
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }
        if (this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
        }
        if (this.messages != null && this.messages.length > 0) {
            for (int i = 0; i < this.messages.length; i++) {
                Message element = this.messages[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, element);
                }
            }
        }
        return size;
    }

    public GetMessagesRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            switch (tag) {
                // Tag 8 is field 1 as a varint; a later occurrence overwrites an earlier one.
                case 8:
                    this.error = input.readInt32();
                    break;
                case 18:
                    // An existing room id is merged into rather than replaced, so fields from two
                    // occurrences of field 2 combine.
                    if (this.roomId == null) {
                        this.roomId = new RoomID();
                    }
                    input.readMessage(this.roomId);
                    break;
                case 26:
                    // Counts the field-3 entries that follow back to back, this one included;
                    // three in a row with two messages already held gives an array of 5 slots.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                    int i = this.messages == null ? 0 : this.messages.length;
                    Message[] newArray = new Message[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.messages, 0, newArray, 0, i);
                    }
                    // Every entry but the last is followed by the tag of the next one, which is
                    // consumed here; the last is read outside the loop so the tag after it is left
                    // for the outer loop.
                    while (i < newArray.length - 1) {
                        newArray[i] = new Message();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    newArray[i] = new Message();
                    input.readMessage(newArray[i]);
                    this.messages = newArray;
                    break;
                default:
                    // Unknown fields are skipped; parsing stops early, keeping what was read, when
                    // parseUnknownField returns false.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }

    public static GetMessagesRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (GetMessagesRes) MessageNano.mergeFrom(new GetMessagesRes(), data);
    }

    public static GetMessagesRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new GetMessagesRes().mergeFrom(input);
    }
}
