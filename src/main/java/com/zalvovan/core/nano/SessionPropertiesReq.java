/*
 * Holds a list of session property messages and converts it to and from the protocol buffer wire
 * format through the nano runtime. Each property is written as its own length-delimited field 1.
 * Parsing appends the incoming properties after any already held, so merging twice into one
 * instance joins both lists. writeTo and computeSerializedSize walk the same elements under the
 * same null check, which keeps the size the runtime reserves equal to the bytes actually written.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Sets (msgType 3), removes (5) or gets (7, with no properties) the session properties.
 */
public final class SessionPropertiesReq extends MessageNano {
  /**
   * A zero-length array built once and shared by every caller; volatile lets the unlocked first
   * check see a fully built array.
   */
  private static volatile SessionPropertiesReq[] _emptyArray;
  public SessionProperty[] properties;

  public static SessionPropertiesReq[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionPropertiesReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public SessionPropertiesReq() {
    clear();
  }

  public SessionPropertiesReq clear() {
    // The default is an empty array, not null, so a fresh request writes no bytes at all.
    properties = SessionProperty.emptyArray();
    // -1 marks the cached size as stale, so the next size query recomputes it instead of reusing
    // an old value.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (properties != null && properties.length > 0) {
      for (int i = 0; i < properties.length; i++) {
        SessionProperty element = properties[i];
        // Null slots are skipped here and in computeSerializedSize alike; skipping in only one of
        // them would make the length prefix disagree with the bytes.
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
    if (properties != null && properties.length > 0) {
      for (int i = 0; i < properties.length; i++) {
        SessionProperty element = properties[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }
    return size;
  }

  @Override
  public SessionPropertiesReq mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Fields this message does not know are skipped; parseUnknownField returns false on an
          // end-group tag, which ends this message.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2.
        case 10: {
          // Counts how many field-1 tags follow in a row, then rewinds, so the loop reads from the
          // first of them. For example, three properties held and two arriving give a five-slot
          // array with the old three copied into slots 0 to 2.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          int i = properties == null ? 0 : properties.length;
          SessionProperty[] newArray = new SessionProperty[i + arrayLength];
          if (i != 0) {
            System.arraycopy(properties, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = new SessionProperty();
            input.readMessage(newArray[i]);
            // Consumes the tag that precedes the next element of the counted run.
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

  public static SessionPropertiesReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SessionPropertiesReq(), data);
  }

  public static SessionPropertiesReq parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SessionPropertiesReq().mergeFrom(input);
  }
}
