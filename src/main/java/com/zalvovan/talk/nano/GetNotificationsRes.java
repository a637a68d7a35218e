/*
 * Holds a response with an error code, a type limited on read to the values 0 through 6, and a
 * list of nested Message records, and converts it to and from protobuf nano bytes. Each non-null
 * list element is written as its own length-delimited entry under field 3. mergeFrom appends
 * parsed elements to any array already present, so merging two inputs into one object concatenates
 * their lists. clear() restores the shared empty Message array and marks the cached size stale.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class GetNotificationsRes extends MessageNano {
  private static volatile GetNotificationsRes[] _emptyArray;
  public int error;
  public int type;
  public Message[] messages;

  public static GetNotificationsRes[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetNotificationsRes[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetNotificationsRes() {
    clear();
  }

  public GetNotificationsRes clear() {
    error = 0;
    type = 0;
    // Starts from Message's shared zero-length array rather than null, so callers can read
    // messages.length without a null check. The write and size paths still tolerate null.
    messages = Message.emptyArray();
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (error != 0) {
      output.writeInt32(1, error);
    }
    if (type != 0) {
      output.writeInt32(2, type);
    }
    // Null slots are skipped, so the wire can carry fewer elements than messages.length.
    // computeSerializedSize skips the same slots, keeping the two counts equal.
    if (messages != null && messages.length > 0) {
      for (int i = 0; i < messages.length; i++) {
        Message element = messages[i];
        if (element != null) {
          output.writeMessage(3, element);
        }
      }
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, error);
    }
    if (type != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, type);
    }
    if (messages != null && messages.length > 0) {
      for (int i = 0; i < messages.length; i++) {
        Message element = messages[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(3, element);
        }
      }
    }
    return size;
  }

  public GetNotificationsRes mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      // Tag 8 is field 1 as a varint, 16 is field 2 as a varint and 26 is field 3
      // length-delimited. Any other tag goes to the skipping default branch.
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
          error = input.readInt32();
          break;
        }
        case 16: {
          // Only 0 through 6 are stored. Any other number is consumed and dropped, leaving type at
          // its prior value, which is 0 after clear().
          int value = input.readInt32();
          switch (value) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
              type = value;
              break;
          }
          break;
        }
        case 26: {
          // Looks ahead to count how many consecutive field-3 entries start here, then rewinds, so
          // the array grows once per run instead of once per element.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
          // Example: with 2 messages already held and a run of 3 entries ahead, newArray gets 5
          // slots. The loop fills slots 2 and 3, and slot 4 is filled after it.
          int i = messages == null ? 0 : messages.length;
          Message[] newArray = new Message[i + arrayLength];
          if (i != 0) {
            System.arraycopy(messages, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = new Message();
            input.readMessage(newArray[i]);
            // Consumes the next field-3 tag, which the look-ahead count guarantees is there, so
            // the next readMessage starts on an element body.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new Message();
          // Leaving the following tag unread lets the outer loop's readTag see it, whatever field
          // it belongs to.
          input.readMessage(newArray[i]);
          messages = newArray;
          break;
        }
      }
    }
  }

  public static GetNotificationsRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetNotificationsRes(), data);
  }

  public static GetNotificationsRes parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetNotificationsRes().mergeFrom(input);
  }
}
