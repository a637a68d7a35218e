/*
 * Carries the answer to a session property request and converts it to and from the protocol buffer
 * wire format. An error code (varint field 1), an error message (field 2) and a list of properties
 * (repeated field 3) are each written only when they differ from their defaults. Parsing
 * dispatches on the raw tag and appends incoming properties after any already held. The size
 * computation mirrors writeTo field by field, which the runtime relies on when it reserves the
 * message's length prefix.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Answer to SessionPropertiesReq (msgType 4, 6, 8): the properties set, removed or held.
 */
public final class SessionPropertiesRes extends MessageNano {
  private static volatile SessionPropertiesRes[] _emptyArray;
  /**
   * Zero is the default and is never written, so a zero code and an absent one read back the same.
   */
  public int errorCode;
  public String errorMessage;
  public SessionProperty[] properties;

  public static SessionPropertiesRes[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionPropertiesRes[0];
        }
      }
    }
    return _emptyArray;
  }

  public SessionPropertiesRes() {
    clear();
  }

  public SessionPropertiesRes clear() {
    errorCode = 0;
    errorMessage = "";
    properties = SessionProperty.emptyArray();
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (errorCode != 0) {
      output.writeInt32(1, errorCode);
    }
    // Null and empty messages are both omitted; a parsed message with no field 2 keeps the empty
    // default from clear.
    if (errorMessage != null && !errorMessage.equals("")) {
      output.writeString(2, errorMessage);
    }
    // Null slots in the array are dropped on output, so a reader sees only the non-null
    // properties.
    if (properties != null && properties.length > 0) {
      for (int i = 0; i < properties.length; i++) {
        SessionProperty element = properties[i];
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
    if (properties != null && properties.length > 0) {
      for (int i = 0; i < properties.length; i++) {
        SessionProperty element = properties[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(3, element);
        }
      }
    }
    return size;
  }

  @Override
  public SessionPropertiesRes mergeFrom(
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
        // Tag 8 is field 1 as a varint: (1 << 3) | 0.
        case 8: {
          errorCode = input.readInt32();
          break;
        }
        // Tag 18 is field 2, length-delimited; a later occurrence overwrites an earlier one.
        case 18: {
          errorMessage = input.readString();
          break;
        }
        // Tag 26 is field 3. With none held and one arriving, the array has one slot, the loop
        // body never runs and only the final read happens.
        case 26: {
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
          int i = properties == null ? 0 : properties.length;
          SessionProperty[] newArray = new SessionProperty[i + arrayLength];
          if (i != 0) {
            System.arraycopy(properties, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = new SessionProperty();
            input.readMessage(newArray[i]);
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new SessionProperty();
          input.readMessage(newArray[i]);
          properties = newArray;
          break;
        }
      }
    }
  }

  /**
   * Parses a whole byte array into a fresh instance; malformed bytes surface as
   * InvalidProtocolBufferNanoException.
   */
  public static SessionPropertiesRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SessionPropertiesRes(), data);
  }

  /**
   * Reads from a stream already in use until tag 0 or an end-group tag, leaving the stream just
   * after that point.
   */
  public static SessionPropertiesRes parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SessionPropertiesRes().mergeFrom(input);
  }
}
