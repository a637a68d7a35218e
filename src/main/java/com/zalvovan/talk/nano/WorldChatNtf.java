/*
 * Holds a chat message plus a list of session properties, and encodes or decodes them as protobuf.
 * writeTo and computeSerializedSize apply the same skip rules for a null message and null list
 * slots, so the cached size equals the bytes written. mergeFrom merges into any existing message
 * and appends runs of field-2 properties. parseFrom starts from a new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;
import com.zalvovan.core.nano.SessionProperty;

public final class WorldChatNtf extends MessageNano {
  private static volatile WorldChatNtf[] _emptyArray;
  public Message message;
  /**
   * Written as field 2 here, while the request type writes the same kind of list as field 4, so
   * the two encodings are not interchangeable for this list.
   */
  public SessionProperty[] targetFilter;
  
  public static WorldChatNtf[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) _emptyArray = new WorldChatNtf[0];
      }
    }
    return _emptyArray;
  }

  public WorldChatNtf() {
    clear();
  }

  public WorldChatNtf clear() {
    message = null;
    // Defaults to a shared zero-length array, so the list is empty rather than null after clear().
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
        // Each non-null property is written as a separate field-2 entry; null slots vanish from
        // the encoding, so a decoded copy can be shorter.
        if (element != null) {
          output.writeMessage(2, element);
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
          size += CodedOutputByteBufferNano.computeMessageSize(2, element);
        }
      }
    }
    return size;
  }

  @Override
  public WorldChatNtf mergeFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Skips fields this type does not know; a false return ends parsing early with the
          // fields read so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          if (message == null) {
            message = new Message();
          }
          input.readMessage(message);
          break;
        }
        case 18: {
          // Number of consecutive tag-18 entries, starting at the current one; the array is sized
          // for all of them at once.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
          int i = targetFilter == null ? 0 : targetFilter.length;
          SessionProperty[] newArray = new SessionProperty[i + arrayLength];
          if (i != 0) {
            System.arraycopy(targetFilter, 0, newArray, 0, i);
          }
          // With nothing stored and a run of 1, the loop does nothing, and only the final read
          // below fills slot 0.
          for (; i < newArray.length - 1; i++) {
            newArray[i] = new SessionProperty();
            input.readMessage(newArray[i]);
            // Consumes the tag of the next entry in the run; the last entry leaves the tag that
            // follows it for the outer readTag.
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

  public static WorldChatNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new WorldChatNtf(), data);
  }

  public static WorldChatNtf parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new WorldChatNtf().mergeFrom(input);
  }
}
