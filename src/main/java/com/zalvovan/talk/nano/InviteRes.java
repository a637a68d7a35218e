/*
 * Holds an invite response: an error code and a repeated list of user records under the name
 * unsent. It converts the response to and from the nano protobuf wire format. writeTo and
 * computeSerializedSize skip a zero error and null list entries under the same rules, so the size
 * matches the output. mergeFrom appends to the list, and parseFrom starts from a cleared instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class InviteRes extends MessageNano {
    private static volatile InviteRes[] _emptyArray;
    public int error;
    public UserInfo[] unsent;

    /**
     * One shared zero-length array, created lazily under double-checked locking.
     */
    public static InviteRes[] emptyArray() {
        if(_emptyArray == null) {
            synchronized(InternalNano.LAZY_INIT_LOCK) {
                if(_emptyArray == null) {
                    _emptyArray = new InviteRes[0];
                }
            }
        }

        return _emptyArray;
    }

    public InviteRes() {
        this.clear();
    }

    /**
     * unsent starts as an empty array, so code reading it after clear never sees null.
     */
    public InviteRes clear() {
        this.error = 0;
        this.unsent = UserInfo.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        // A zero error is omitted, and a reader then keeps the 0 that clear set.
        if(this.error != 0) {
            output.writeInt32(1, this.error);
        }

        if(this.unsent != null && this.unsent.length > 0) {
            for(int i = 0; i < this.unsent.length; ++i) {
                UserInfo element = this.unsent[i];
                // Null entries are dropped from the output and from the size count alike.
                if(element != null) {
                    output.writeMessage(2, element);
                }
            }
        }

        super.writeTo(output);
    }

    @Override
    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if(this.error != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
        }

        if(this.unsent != null && this.unsent.length > 0) {
            for(int i = 0; i < this.unsent.length; ++i) {
                UserInfo element = this.unsent[i];
                if(element != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(2, element);
                }
            }
        }

        return size;
    }

    @Override
    public InviteRes mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while(true) {
            int tag = input.readTag();
            switch(tag) {
            case 0:
                return this;
            case 8:
                this.error = input.readInt32();
                break;
            case 18:
                // Counts consecutive tag 18 records from the current one, without consuming them,
                // so the count is at least 1.
                int arrayLimit = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
                int i = this.unsent == null?0:this.unsent.length;
                UserInfo[] newArray = new UserInfo[arrayLimit + i];
                if(i != 0) {
                    System.arraycopy(this.unsent, 0, newArray, 0, i);
                }

                // Example: with 0 held and a run of 3, indexes 0 and 1 are read here, each
                // followed by readTag to consume the next 18, and index 2 is read below.
                while(i < newArray.length - 1) {
                    newArray[i] = new UserInfo();
                    input.readMessage(newArray[i]);
                    input.readTag();
                    ++i;
                }

                // The final element is read without consuming the following tag, leaving it for
                // the outer readTag.
                newArray[i] = new UserInfo();
                input.readMessage(newArray[i]);
                this.unsent = newArray;
                break;
            default:
                // Unrecognized fields are skipped; an end-group tag returns false and ends
                // parsing.
                if(!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    public static InviteRes parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new InviteRes(), data);
    }

    public static InviteRes parseFrom(CodedInputByteBufferNano input) throws IOException {
        return (new InviteRes()).mergeFrom(input);
    }
}
