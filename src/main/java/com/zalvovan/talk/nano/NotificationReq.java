/*
 * A protocol-buffer nano message with a string worldId (field 1), nested RoomID and ChannelID
 * (fields 2 and 3), a repeated SessionInfo list called users (field 4), a nested Message (field
 * 5), a repeated SessionProperty list called targetFilter (field 6), a bool saveMessages (field 7)
 * and an int32 ttl (field 8). writeTo and computeSerializedSize emit the fields in number order,
 * skipping defaults, nulls and null array elements, and each must count exactly what the other
 * writes. mergeFrom walks tags in any order and appends each run of repeated entries to the arrays
 * it already holds.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionInfo;
import com.zalvovan.core.nano.SessionProperty;

import java.io.IOException;

public final class NotificationReq extends MessageNano {
    private static volatile NotificationReq[] _emptyArray;
    public ChannelID channelId;
    public Message message;
    public RoomID roomId;
    public boolean saveMessages;
    /**
     * Like users, starts as a shared empty array after clear(); writing and sizing also accept
     * null.
     */
    public SessionProperty[] targetFilter;
    public int ttl;
    public SessionInfo[] users;
    /**
     * Set to the empty string by clear(); writeTo and computeSerializedSize call equals on it, so
     * it must not be null.
     */
    public String worldId;

    public static NotificationReq[] emptyArray() {
        if (_emptyArray == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (_emptyArray == null) {
                    _emptyArray = new NotificationReq[0];
                }
            }
        }
        return _emptyArray;
    }

    public NotificationReq() {
        clear();
    }

    public NotificationReq clear() {
        this.worldId = "";
        this.roomId = null;
        this.channelId = null;
        this.users = SessionInfo.emptyArray();
        this.message = null;
        this.targetFilter = SessionProperty.emptyArray();
        this.saveMessages = false;
        this.ttl = 0;
        this.cachedSize = -1;
        return this;
    }

    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        if (!this.worldId.equals("")) {
            output.writeString(1, this.worldId);
        }
        RoomID roomId = this.roomId;
        if (roomId != null) {
            output.writeMessage(2, roomId);
        }
        ChannelID channelId = this.channelId;
        if (channelId != null) {
            output.writeMessage(3, channelId);
        }
        SessionInfo[] users = this.users;
        // i is not used by the users loop, which has its own index j; it stays 0 until it indexes
        // targetFilter further down.
        int i = 0;
        if (users != null && users.length > 0) {
            int j = 0;
            while (true) {
                SessionInfo[] userArray = this.users;
                if (j >= userArray.length) {
                    break;
                }
                SessionInfo sessionInfo = userArray[j];
                if (sessionInfo != null) {
                    // One field-4 entry is written per non-null user; a null element leaves no gap
                    // in the output.
                    output.writeMessage(4, sessionInfo);
                }
                j++;
            }
        }
        Message message = this.message;
        if (message != null) {
            output.writeMessage(5, message);
        }
        SessionProperty[] targetFilter = this.targetFilter;
        // i is still 0 here whichever way the users branch went, so the filter loop starts at the
        // first element.
        if (targetFilter != null && targetFilter.length > 0) {
            while (true) {
                SessionProperty[] filters = this.targetFilter;
                if (i >= filters.length) {
                    break;
                }
                SessionProperty sessionProperty = filters[i];
                if (sessionProperty != null) {
                    output.writeMessage(6, sessionProperty);
                }
                i++;
            }
        }
        boolean saveMessages = this.saveMessages;
        if (saveMessages) {
            // Written only when true; false is the default and is left out, so a reader sees false
            // after clear().
            output.writeBool(7, saveMessages);
        }
        int ttl = this.ttl;
        if (ttl != 0) {
            // A ttl of 0 is not written at all, so it cannot be told apart from an unset ttl.
            output.writeInt32(8, ttl);
        }
        super.writeTo(output);
    }

    protected int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (!this.worldId.equals("")) {
            size += CodedOutputByteBufferNano.computeStringSize(1, this.worldId);
        }
        RoomID roomId = this.roomId;
        if (roomId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, roomId);
        }
        ChannelID channelId = this.channelId;
        if (channelId != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(3, channelId);
        }
        SessionInfo[] users = this.users;
        // i plays the same role as in writeTo: it stays 0 until the targetFilter loop.
        int i = 0;
        if (users != null && users.length > 0) {
            int j = 0;
            while (true) {
                SessionInfo[] userArray = this.users;
                if (j >= userArray.length) {
                    break;
                }
                SessionInfo sessionInfo = userArray[j];
                if (sessionInfo != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(4, sessionInfo);
                }
                j++;
            }
        }
        Message message = this.message;
        if (message != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, message);
        }
        SessionProperty[] targetFilter = this.targetFilter;
        if (targetFilter != null && targetFilter.length > 0) {
            while (true) {
                SessionProperty[] filters = this.targetFilter;
                if (i >= filters.length) {
                    break;
                }
                SessionProperty sessionProperty = filters[i];
                if (sessionProperty != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(6, sessionProperty);
                }
                i++;
            }
        }
        boolean saveMessages = this.saveMessages;
        if (saveMessages) {
            // Adds the size only when true, matching the single case in which writeTo writes the
            // flag.
            size += CodedOutputByteBufferNano.computeBoolSize(7, saveMessages);
        }
        int ttl = this.ttl;
        return ttl != 0 ? size + CodedOutputByteBufferNano.computeInt32Size(8, ttl) : size;
    }

    public NotificationReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tags map to fields as number << 3 | wire type: 10, 18, 26, 34, 42 and 50 are fields
            // 1 to 6 as length-delimited entries, while 56 and 64 are fields 7 and 8 as varints.
            if (tag != 10) {
                if (tag != 18) {
                    if (tag != 26) {
                        if (tag != 34) {
                            if (tag != 42) {
                                if (tag != 50) {
                                    if (tag != 56) {
                                        if (tag != 64) {
                                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                                return this;
                                            }
                                        } else {
                                            this.ttl = input.readInt32();
                                        }
                                    } else {
                                        this.saveMessages = input.readBool();
                                    }
                                } else {
                                    // Counts the run of consecutive field-6 entries starting at
                                    // the current one and grows targetFilter by that many; with 1
                                    // existing and 2 incoming the array becomes length 3, with
                                    // slots 1 and 2 read.
                                    int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 50);
                                    SessionProperty[] targetFilter = this.targetFilter;
                                    int length = targetFilter == null ? 0 : targetFilter.length;
                                    SessionProperty[] newArray = new SessionProperty[(arrayLength + length)];
                                    if (length != 0) {
                                        System.arraycopy(this.targetFilter, 0, newArray, 0, length);
                                    }
                                    // Each entry but the last consumes the following field-6 tag
                                    // so the next readMessage starts on its payload.
                                    while (length < newArray.length - 1) {
                                        newArray[length] = new SessionProperty();
                                        input.readMessage(newArray[length]);
                                        input.readTag();
                                        length++;
                                    }
                                    // The final entry leaves the next tag unread for the outer
                                    // loop.
                                    newArray[length] = new SessionProperty();
                                    input.readMessage(newArray[length]);
                                    this.targetFilter = newArray;
                                }
                            } else {
                                if (this.message == null) {
                                    this.message = new Message();
                                }
                                input.readMessage(this.message);
                            }
                        } else {
                            // Same growth scheme as targetFilter: with no existing users and a run
                            // of 3 field-4 entries, newUsers has length 3, slots 0 and 1 are each
                            // followed by a readTag, and slot 2 is read last.
                            int userArrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
                            SessionInfo[] users = this.users;
                            int userLength = users == null ? 0 : users.length;
                            SessionInfo[] newUsers = new SessionInfo[(userArrayLength + userLength)];
                            if (userLength != 0) {
                                System.arraycopy(this.users, 0, newUsers, 0, userLength);
                            }
                            while (userLength < newUsers.length - 1) {
                                newUsers[userLength] = new SessionInfo();
                                input.readMessage(newUsers[userLength]);
                                input.readTag();
                                userLength++;
                            }
                            newUsers[userLength] = new SessionInfo();
                            input.readMessage(newUsers[userLength]);
                            this.users = newUsers;
                        }
                    } else {
                        if (this.channelId == null) {
                            this.channelId = new ChannelID();
                        }
                        input.readMessage(this.channelId);
                    }
                } else {
                    // Single nested fields reuse an existing instance, so a field that repeats
                    // merges into the earlier value.
                    if (this.roomId == null) {
                        this.roomId = new RoomID();
                    }
                    input.readMessage(this.roomId);
                }
            } else {
                // A later field-1 string simply overwrites the earlier one.
                this.worldId = input.readString();
            }
        }
    }

    public static NotificationReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
        return MessageNano.mergeFrom(new NotificationReq(), data);
    }

    public static NotificationReq parseFrom(CodedInputByteBufferNano input) throws IOException {
        return new NotificationReq().mergeFrom(input);
    }
}
