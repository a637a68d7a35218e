/*
 * Holds a request for information on one or more rooms: a list of RoomID values plus two flags
 * asking for the last message and the caller's own info. It converts to and from protobuf wire
 * format through the nano runtime. writeTo and computeSerializedSize emit each non-null room id as
 * field 1, then each flag as field 2 or 3 only when it is true. mergeFrom appends room ids to any
 * already held and overwrites the flags. Merging twice into one instance therefore accumulates
 * ids.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class GetRoomInfoReq extends MessageNano {
    private static volatile GetRoomInfoReq[] _emptyArray;
    public boolean needMyInfo;
    public boolean needLastMessage;
    /**
     * Never null after clear, but may hold null slots, which writing and sizing skip.
     */
    public RoomID[] roomId;

    public static GetRoomInfoReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new GetRoomInfoReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public GetRoomInfoReq() {
        clear();
    }

    public GetRoomInfoReq clear() {
        // Uses the shared empty array so the writers' loops see length 0 rather than null.
        roomId = RoomID.emptyArray();
        needLastMessage = false;
        needMyInfo = false;
        cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // Each room id is written as its own length-delimited field 1 entry, in array order.
        if (this.roomId != null && this.roomId.length > 0) {
            for (int i = 0; i < this.roomId.length; i++) {
                RoomID element = this.roomId[i];
                if (element != null) {
                    output.writeMessage(1, element);
                }
            }
        }
        if (this.needLastMessage) {
            output.writeBool(2, this.needLastMessage);
        }
        if (this.needMyInfo) {
            output.writeBool(3, this.needMyInfo);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (this.roomId != null && this.roomId.length > 0) {
            for (int i = 0; i < this.roomId.length; i++) {
                RoomID element = this.roomId[i];
                if (element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }
        if (this.needLastMessage) {
            size += CodedOutputByteBufferNano.computeBoolSize(2, this.needLastMessage);
        }
        if (this.needMyInfo) {
            size += CodedOutputByteBufferNano.computeBoolSize(3, this.needMyInfo);
        }
        return size;
    }

    public GetRoomInfoReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            switch (tag) {
                case 10:
                    // Counts the consecutive tag-10 entries starting here; two in a row appended
                    // to one held id gives a 3-slot array.
                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                    int i = this.roomId == null ? 0 : this.roomId.length;
                    RoomID[] newArray = new RoomID[(arrayLength + i)];
                    if (i != 0) {
                        System.arraycopy(this.roomId, 0, newArray, 0, i);
                    }
                    // Reads all but the last new entry, each followed by the repeat tag that
                    // getRepeatedFieldArrayLength already counted.
                    while (i < newArray.length - 1) {
                        newArray[i] = new RoomID();
                        input.readMessage(newArray[i]);
                        input.readTag();
                        i++;
                    }
                    // The last entry is read without consuming the following tag, which the outer
                    // loop then handles.
                    newArray[i] = new RoomID();
                    input.readMessage(newArray[i]);
                    this.roomId = newArray;
                    break;
                case 16:
                    // Tags 16 and 24 are fields 2 and 3 as varints; a later occurrence overwrites
                    // an earlier one.
                    this.needLastMessage = input.readBool();
                    break;
                case 24:
                    this.needMyInfo = input.readBool();
                    break;
                default:
                    // Unknown fields are skipped; parsing stops early when parseUnknownField
                    // returns false.
                    if (WireFormatNano.parseUnknownField(input, tag)) {
                        break;
                    } else {
                        return this;
                    }
            }
        }
    }

    /**
     * Parses a whole byte array into a new instance; malformed data raises
     * InvalidProtocolBufferNanoException.
     */
    public static GetRoomInfoReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return (GetRoomInfoReq) MessageNano.mergeFrom(new GetRoomInfoReq(), data);
    }

    public static GetRoomInfoReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new GetRoomInfoReq().mergeFrom(input);
    }
}
