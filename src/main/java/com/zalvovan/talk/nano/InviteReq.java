/*
 * Holds an invite request: a repeated list of invitee user records (field 1), an optional room
 * identifier (field 2) and an optional message (field 3). It converts the request to and from the
 * nano protobuf wire format. writeTo and computeSerializedSize share the same skip rules, so sizes
 * match output. mergeFrom appends invitees to any already held and merges nested records into
 * existing objects.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class InviteReq extends MessageNano {
    private static volatile InviteReq[] _emptyArray;
    public UserInfo[] invitee;
    public RoomID roomId;
    public Message message;

    /**
     * Returns one shared zero-length array, created once under double-checked locking.
     */
    public static InviteReq[] emptyArray() {
        if(_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if(_emptyArray == null) {
                    _emptyArray = new InviteReq[0];
                }
            }
        }

        return _emptyArray;
    }

    public InviteReq() {
        this.clear();
    }

    /**
     * invitee starts as an empty array rather than null; the nested records start as null, meaning
     * absent.
     */
    public InviteReq clear() {
        this.invitee = UserInfo.emptyArray();
        this.roomId = null;
        this.message = null;
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if(this.invitee != null && this.invitee.length > 0) {
            for(int i = 0; i < this.invitee.length; ++i) {
                UserInfo element = this.invitee[i];
                // Null invitees are not written, and computeSerializedSize skips them the same
                // way.
                if(element != null) {
                    output.writeMessage(1, element);
                }
            }
        }

        if(this.roomId != null) {
            output.writeMessage(2, this.roomId);
        }

        if(this.message != null) {
            output.writeMessage(3, this.message);
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if(this.invitee != null && this.invitee.length > 0) {
            for(int i = 0; i < this.invitee.length; ++i) {
                UserInfo element = this.invitee[i];
                if(element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(1, element);
                }
            }
        }

        if(this.roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
        }

        if(this.message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, this.message);
        }

        return size;
    }

    @Override
    public InviteReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
            case 0:
                return this;
            case 10:
                // Counts the run of consecutive tag 10 records starting with the current one,
                // without moving the reader, so the result is at least 1.
                int arrayLimit = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                // New invitees are appended: with 1 held and a run of 2, the array grows to 3 and
                // the loop fills indexes 1 and 2.
                int i = this.invitee == null?0:this.invitee.length;
                UserInfo[] newArray = new UserInfo[arrayLimit + i];
                if(i != 0) {
                    System.arraycopy(this.invitee, 0, newArray, 0, i);
                }

                while(i < newArray.length - 1) {
                    newArray[i] = new UserInfo();
                    input.readMessage(newArray[i]);
                    // Consumes the next tag, known from the count to be 10; the last element is
                    // read below without this step, so the outer loop gets the following tag.
                    input.readTag();
                    ++i;
                }

                newArray[i] = new UserInfo();
                input.readMessage(newArray[i]);
                this.invitee = newArray;
                break;
            case 18:
                // An existing RoomID is reused, so a repeated field 2 merges into it rather than
                // replacing it.
                if(this.roomId == null) {
                    this.roomId = new RoomID();
                }

                input.readMessage(this.roomId);
                break;
            case 26:
                if(this.message == null) {
                    this.message = new Message();
                }

                input.readMessage(this.message);
                break;
            default:
                // Any other field is skipped; false from parseUnknownField (an end-group tag)
                // stops parsing.
                if(!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    public static InviteReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new InviteReq(), data);
    }

    public static InviteReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new InviteReq()).mergeFrom(input);
    }
}
