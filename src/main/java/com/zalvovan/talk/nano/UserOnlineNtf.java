/*
 * Carries an online flag, a session, a user and a list of room references, with conversion to and
 * from protobuf wire format. clear() installs the shared empty RoomID array, so roomId is non-null
 * by default. writeTo and computeSerializedSize both skip false, null and null list entries, so
 * the size matches the written bytes. mergeFrom appends runs of repeated room entries to those
 * already present, and the parseFrom helpers wrap it around a new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionInfo;

public final class UserOnlineNtf extends MessageNano {
  private static volatile UserOnlineNtf[] _emptyArray;
  public boolean online;
  public SessionInfo session;
  public UserInfo user;
  public RoomID[] roomId;
  
  public static UserOnlineNtf[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) _emptyArray = new UserOnlineNtf[0];
      }
    }
    return _emptyArray;
  }

  public UserOnlineNtf() {
    clear();
  }

  public UserOnlineNtf clear() {
    online = false;
    session = null;
    user = null;
    // Sharing one zero-length array avoids an allocation per message; assigning a new array is the
    // only way to add rooms.
    roomId = RoomID.emptyArray();
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // false is the default and is omitted, so an offline notice with nothing else set writes no
    // field bytes of its own.
    if (online != false) {
      output.writeBool(1, online);
    }
    if (session != null) {
      output.writeMessage(2, session);
    }
    if (user != null) {
      output.writeMessage(3, user);
    }
    if (roomId != null && roomId.length > 0) {
      for (int i = 0; i < roomId.length; i++) {
        RoomID element = roomId[i];
        // Null slots are skipped here and in computeSerializedSize alike; each remaining room
        // becomes its own field-4 entry.
        if (element != null) {
          output.writeMessage(4, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (online != false) {
      size += CodedOutputByteBufferNano.computeBoolSize(1, online);
    }
    if (session != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, session);
    }
    if (user != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, user);
    }
    if (roomId != null && roomId.length > 0) {
      for (int i = 0; i < roomId.length; i++) {
        RoomID element = roomId[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(4, element);
        }
      }
    }
    return size;
  }

  @Override
  public UserOnlineNtf mergeFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      // Tag 8 is the bool in field 1, tags 18 and 26 are the session and user messages, and tag 34
      // is one room entry of field 4.
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          online = input.readBool();
          break;
        }
        case 18: {
          if (session == null) {
            session = new SessionInfo();
          }
          input.readMessage(session);
          break;
        }
        case 26: {
          if (user == null) {
            user = new UserInfo();
          }
          input.readMessage(user);
          break;
        }
        case 34: {
          // Counts how many field-4 entries follow back to back, starting with the one whose tag
          // was just read, so the array grows only once for the whole run.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
          // Existing rooms are kept and the new ones appended: with 2 stored and a run of 3,
          // newArray has 5 slots, and slots 2 to 4 are filled.
          int i = roomId == null ? 0 : roomId.length;
          RoomID[] newArray = new RoomID[i + arrayLength];
          if (i != 0) {
            System.arraycopy(roomId, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new RoomID();
            input.readMessage(newArray[i]);
            // Consumes the tag of the next entry in the run. The final entry skips this step
            // because the outer loop's readTag must see the tag that follows the run.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new RoomID();
          input.readMessage(newArray[i]);
          roomId = newArray;
          break;
        }
      }
    }
  }

  public static UserOnlineNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new UserOnlineNtf(), data);
  }

  public static UserOnlineNtf parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new UserOnlineNtf().mergeFrom(input);
  }
}
