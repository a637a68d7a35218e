/*
 * Carries a batch of notifications pushed by the server and converts it to and from the protobuf
 * wire format. Its only content is repeated field 1: writeTo emits one record per non-null item
 * and computeSerializedSize counts the same ones, so the two stay in step. mergeFrom appends each
 * run of adjacent item records to the existing array, and a cleared message starts from the shared
 * empty NotificationItem array.
 */
package com.zalvovan.notification.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Notifications pushed by the server without a request (repeated, field 1).
 */
public final class NotificationNtf extends MessageNano {
  private static volatile NotificationNtf[] _emptyArray;
  public NotificationItem[] notification;

  public static NotificationNtf[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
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
    // Reuses the shared empty array, so no allocation happens until items are read.
    notification = NotificationItem.emptyArray();
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Null elements are skipped, here and in the size count, so a sparse array still encodes as a
    // plain list.
    if (notification != null && notification.length > 0) {
      for (int i = 0; i < notification.length; i++) {
        NotificationItem element = notification[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (notification != null && notification.length > 0) {
      for (int i = 0; i < notification.length; i++) {
        NotificationItem element = notification[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }
    return size;
  }

  @Override
  public NotificationNtf mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          // Tag 10 is field 1, length-delimited. The count covers the current record and the ones
          // directly after it; the lookahead does not consume them, so each is then read in order.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          int i = notification == null ? 0 : notification.length;
          NotificationItem[] newArray = new NotificationItem[i + arrayLength];
          // Keeps the items already parsed: merging two items and then two more leaves four.
          if (i != 0) {
            System.arraycopy(notification, 0, newArray, 0, i);
          }
          // All but the last item are followed by another tag 10, consumed here so the next
          // readMessage starts at that item's length; the tag after the last item is left for the
          // outer loop.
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

  public static NotificationNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new NotificationNtf(), data);
  }

  public static NotificationNtf parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new NotificationNtf().mergeFrom(input);
  }
}
