/*
 * Holds the answer to a notification request and moves it to and from the protobuf wire format.
 * Defaults (code 0, empty or null message, no items) are left out on write and in the size count
 * alike, and null array elements are skipped by both. mergeFrom reads field 3 in runs: each run of
 * adjacent notification records fills one grown array, and records seen later are appended, so
 * items merged from several buffers accumulate.
 */
package com.zalvovan.notification.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Answer to GetNotificationsReq: errorCode (field 1, 0 on success), errorMessage (field 2) and the
 * notifications (repeated, field 3).
 */
public final class GetNotificationsRes extends MessageNano {
  private static volatile GetNotificationsRes[] _emptyArray;
  public int errorCode;
  public String errorMessage;
  public NotificationItem[] notification;

  public static GetNotificationsRes[] emptyArray() {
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
    errorCode = 0;
    errorMessage = "";
    // Shared empty array from NotificationItem, so a cleared response allocates no array of its
    // own.
    notification = NotificationItem.emptyArray();
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (errorCode != 0) {
      output.writeInt32(1, errorCode);
    }
    if (errorMessage != null && !errorMessage.equals("")) {
      output.writeString(2, errorMessage);
    }
    // Each element becomes its own field-3 record; null slots are skipped here and in
    // computeSerializedSize, so both agree on the size.
    if (notification != null && notification.length > 0) {
      for (int i = 0; i < notification.length; i++) {
        NotificationItem element = notification[i];
        if (element != null) {
          output.writeMessage(3, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (errorCode != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, errorCode);
    }
    if (errorMessage != null && !errorMessage.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, errorMessage);
    }
    if (notification != null && notification.length > 0) {
      for (int i = 0; i < notification.length; i++) {
        NotificationItem element = notification[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(3, element);
        }
      }
    }
    return size;
  }

  @Override
  public GetNotificationsRes mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Fields with other numbers are skipped; parseUnknownField returns false on an end-group
          // tag, which ends this message.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          errorCode = input.readInt32();
          break;
        }
        case 18: {
          errorMessage = input.readString();
          break;
        }
        case 26: {
          // Counts the records with tag 26 that follow back to back, starting with the current
          // one, without consuming them; three adjacent items on an empty array give a new array
          // of length 3.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
          int i = notification == null ? 0 : notification.length;
          NotificationItem[] newArray = new NotificationItem[i + arrayLength];
          if (i != 0) {
            System.arraycopy(notification, 0, newArray, 0, i);
          }
          // Every item but the last is followed by another tag 26, which readTag consumes; reading
          // a tag after the last item would swallow the next field's tag, which the outer loop
          // must see. With three items, indexes 0 and 1 pass through here and index 2 is read
          // below.
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = new NotificationItem();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new NotificationItem();
          input.readMessage(newArray[i]);
          notification = newArray;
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
