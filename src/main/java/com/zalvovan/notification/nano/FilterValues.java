/*
 * Protocol buffer nano message holding one repeated string field, field number 1. writeTo and
 * computeSerializedSize both skip null elements, so the computed size matches the bytes written.
 * mergeFrom appends the parsed strings to any values already there. parseFrom builds a fresh
 * message and merges the bytes into it.
 */
package com.zalvovan.notification.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * The values one filter key of a notification accepts (repeated string, field 1).
 */
public final class FilterValues extends MessageNano {
  /**
   * The shared zero-length array is created once under the library's lazy-init lock; volatile
   * makes the double check see the finished array.
   */
  private static volatile FilterValues[] _emptyArray;
  public String[] values;

  public static FilterValues[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new FilterValues[0];
        }
      }
    }
    return _emptyArray;
  }

  public FilterValues() {
    clear();
  }

  public FilterValues clear() {
    values = WireFormatNano.EMPTY_STRING_ARRAY;
    // -1 marks the serialized size as not yet computed.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (values != null && values.length > 0) {
      for (int i = 0; i < values.length; i++) {
        String element = values[i];
        if (element != null) {
          output.writeString(1, element);
        }
      }
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (values != null && values.length > 0) {
      int dataCount = 0;
      int dataSize = 0;
      for (int i = 0; i < values.length; i++) {
        String element = values[i];
        if (element != null) {
          dataCount++;
          dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(element);
        }
      }
      size += dataSize;
      // Each element costs one tag byte, because field 1 with the length-delimited type is tag 10,
      // which is below 128.
      size += 1 * dataCount;
    }
    return size;
  }

  @Override
  public FilterValues mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        // Tag 0 means the input has ended.
        case 0:
          return this;
        default: {
          // False means an end-group tag, which ends this message.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 10: {
          // Counts how many tag-10 fields follow in a row, so the whole run goes into one new
          // array: with 2 existing values and 3 parsed ones, the array holds 5.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          int i = values == null ? 0 : values.length;
          String[] newArray = new String[i + arrayLength];
          if (i != 0) {
            System.arraycopy(values, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = input.readString();
            // The tag read here is the next of the tag-10 fields counted above.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = input.readString();
          values = newArray;
          break;
        }
      }
    }
  }

  public static FilterValues parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new FilterValues(), data);
  }

  public static FilterValues parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new FilterValues().mergeFrom(input);
  }
}
