/*
 * A protocol-buffer nano message carrying an int32 notificationType (field 1), nested RoomID,
 * ChannelID and Message values (fields 2 to 4), and a repeated SessionProperty list called
 * targetFilter (field 5). writeTo and computeSerializedSize walk the fields in the same order and
 * skip defaults, null references and null array elements. mergeFrom reads one tag at a time, and
 * each run of consecutive field-5 entries is appended to whatever targetFilter already holds.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionProperty;

import java.io.IOException;

public final class NotificationNtf extends MessageNano {
    private static volatile NotificationNtf[] _emptyArray;
    public ChannelID channelId;
    public Message message;
    /**
     * Unlike the type field in NotificationInfo, this value is stored exactly as read, with no
     * range check.
     */
    public int notificationType;
    public RoomID roomId;
    /**
     * Defaults to the shared empty array rather than null; writeTo and the size computation also
     * tolerate null.
     */
    public SessionProperty[] targetFilter;

    public static NotificationNtf[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new NotificationNtf[0];
                }
            }
        }
        return _emptyArray;
    }

    public NotificationNtf() {
        clear();
    }

    public NotificationNtf clear() {
        this.notificationType = 0;
        this.roomId = null;
        this.channelId = null;
        this.message = null;
        this.targetFilter = SessionProperty.emptyArray();
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        int notificationType = this.notificationType;
        if (notificationType != 0) {
            output.writeInt32(1, notificationType);
        }
        RoomID roomId = this.roomId;
        if (roomId != null) {
            output.writeMessage(2, roomId);
        }
        ChannelID channelId = this.channelId;
        if (channelId != null) {
            output.writeMessage(3, channelId);
        }
        Message message = this.message;
        if (message != null) {
            output.writeMessage(4, message);
        }
        SessionProperty[] targetFilter = this.targetFilter;
        // Each non-null element is written as its own field-5 entry; null elements are skipped, so
        // a reader rebuilds a shorter array with no gaps.
        if (targetFilter != null && targetFilter.length > 0) {
            int i = 0;
            while (true) {
                SessionProperty[] filters = this.targetFilter;
                if (i >= filters.length) {
                    break;
                }
                SessionProperty sessionProperty = filters[i];
                if (sessionProperty != null) {
                    output.writeMessage(5, sessionProperty);
                }
                i++;
            }
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        int notificationType = this.notificationType;
        if (notificationType != 0) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, notificationType);
        }
        RoomID roomId = this.roomId;
        if (roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, roomId);
        }
        ChannelID channelId = this.channelId;
        if (channelId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, channelId);
        }
        Message message = this.message;
        if (message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(4, message);
        }
        SessionProperty[] targetFilter = this.targetFilter;
        // With no filters, the size is complete once the first four fields are counted.
        if (targetFilter == null || targetFilter.length <= 0) {
            return size;
        }
        int i = 0;
        while (true) {
            SessionProperty[] filters = this.targetFilter;
            if (i >= filters.length) {
                return size;
            }
            SessionProperty sessionProperty = filters[i];
            // Null elements add nothing here, just as writeTo writes nothing for them.
            if (sessionProperty != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(5, sessionProperty);
            }
            i++;
        }
    }

    public NotificationNtf mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                // Tag 8 is field 1 as a varint; the chain below tests tags 18, 26, 34 and 42,
                // which are fields 2 to 5 as length-delimited entries.
                this.notificationType = input.readInt32();
            } else if (tag != 18) {
                if (tag != 26) {
                    if (tag != 34) {
                        if (tag != 42) {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                        } else {
                            // Counts how many field-5 entries follow back to back, starting with
                            // the current one, so the result is at least 1.
                            int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                            SessionProperty[] targetFilter = this.targetFilter;
                            int length = targetFilter == null ? 0 : targetFilter.length;
                            // The new array holds the old filters followed by the incoming run;
                            // with 2 existing and 3 incoming it has length 5, and slots 2, 3 and 4
                            // are filled below.
                            SessionProperty[] newArray = new SessionProperty[(arrayLength + length)];
                            if (length != 0) {
                                System.arraycopy(this.targetFilter, 0, newArray, 0, length);
                            }
                            // Every entry except the last is followed by a readTag call to consume
                            // the next field-5 tag; in the example this runs for slots 2 and 3.
                            while (length < newArray.length - 1) {
                                newArray[length] = new SessionProperty();
                                input.readMessage(newArray[length]);
                                input.readTag();
                                length++;
                            }
                            // The last entry is read without consuming a tag, so the outer loop's
                            // readTag sees whatever field comes next.
                            newArray[length] = new SessionProperty();
                            input.readMessage(newArray[length]);
                            this.targetFilter = newArray;
                        }
                    } else {
                        // Fields 2, 3 and 4 each reuse an existing nested instance, so repeated
                        // occurrences merge into it.
                        if (this.message == null) {
                            this.message = new Message();
                        }
                        input.readMessage(this.message);
                    }
                } else {
                    if (this.channelId == null) {
                        this.channelId = new ChannelID();
                    }
                    input.readMessage(this.channelId);
                }
            } else {
                if (this.roomId == null) {
                    this.roomId = new RoomID();
                }
                input.readMessage(this.roomId);
            }
        }
    }

    public static NotificationNtf parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NotificationNtf(), data);
    }

    public static NotificationNtf parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new NotificationNtf().mergeFrom(input);
    }
}
