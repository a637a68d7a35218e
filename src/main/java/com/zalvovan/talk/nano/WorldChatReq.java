/*
 * Holds a chat message and a list of session properties for encoding and decoding in protobuf
 * form. Only fields 1 and 4 are used, with tags 10 and 34. writeTo and computeSerializedSize must
 * test the same conditions, so the cached size equals what is written. mergeFrom loops over tags
 * until the input ends, merging into the existing message and appending property runs to the list.
 * parseFrom applies it to a new object.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionProperty;

public final class WorldChatReq extends MessageNano {
  private static volatile WorldChatReq[] _emptyArray;
  public Message message;
  /**
   * Encoded as field 4 (tag 34), unlike the field-2 list in the notification type that has the
   * same fields.
   */
  public SessionProperty[] targetFilter;
  
  public static WorldChatReq[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) _emptyArray = new WorldChatReq[0];
      }
    }
    return _emptyArray;
  }

  public WorldChatReq() {
    clear();
  }

  public WorldChatReq clear() {
    message = null;
    // clear() leaves a shared empty array, never null, though writeTo also tolerates null.
    targetFilter = SessionProperty.emptyArray();
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (message != null) {
      output.writeMessage(1, message);
    }
    if (targetFilter != null && targetFilter.length > 0) {
      for (int i = 0; i < targetFilter.length; i++) {
        SessionProperty element = targetFilter[i];
        if (element != null) {
          // Every non-null element becomes its own field-4 entry, so three properties cost three
          // tags plus three length prefixes.
          output.writeMessage(4, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (message != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, message);
    }
    if (targetFilter != null && targetFilter.length > 0) {
      for (int i = 0; i < targetFilter.length; i++) {
        SessionProperty element = targetFilter[i];
        if (element != null) {
          // Must use the same field number as writeTo, or the length prefix a parent writes would
          // not match the bytes.
          size += CodedOutputByteBufferNano.computeMessageSize(4, element);
        }
      }
    }
    return size;
  }

  @Override
  public WorldChatReq mergeFrom(CodedInputByteBufferNano input)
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
          // Reuses an existing message object, so several field-1 entries merge rather than the
          // last one replacing the first.
          if (message == null) {
            message = new Message();
          }
          input.readMessage(message);
          break;
        }
        case 34: {
          // Counts the back-to-back tag-34 entries, beginning with the one just read; with 1
          // stored and 2 in the run, the new array has 3 slots.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
          int i = targetFilter == null ? 0 : targetFilter.length;
          SessionProperty[] newArray = new SessionProperty[i + arrayLength];
          if (i != 0) {
            System.arraycopy(targetFilter, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new SessionProperty();
            input.readMessage(newArray[i]);
            // Reads the repeated tag that separates entries inside the run. The last entry is read
            // after the loop without it, so the outer loop sees the next tag.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new SessionProperty();
          input.readMessage(newArray[i]);
          targetFilter = newArray;
          break;
        }
      }
    }
  }

  public static WorldChatReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new WorldChatReq(), data);
  }

  public static WorldChatReq parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new WorldChatReq().mergeFrom(input);
  }
}
