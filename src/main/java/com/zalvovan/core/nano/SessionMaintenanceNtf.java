/*
 * A protobuf nano message with one int field, maintenanceType, and two string fields, serviceCode
 * and message, numbered 1 to 3. Unlike the other nano messages here, writeTo and
 * computeSerializedSize treat a null string like an empty one and skip it rather than dereference
 * it. Both methods apply identical checks, so the cached size matches the bytes written. mergeFrom
 * overwrites fields as their tags arrive and stops at the end of input.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Start (msgType 9) or end (msgType 10) of a maintenance of one service.
 */
public final class SessionMaintenanceNtf extends MessageNano {
  /**
   * Shared zero-length array, created at most once under the library's lazy-init lock and
   * published through the volatile field.
   */
  private static volatile SessionMaintenanceNtf[] _emptyArray;
  /**
   * Field 1, written as a varint; 0 is the default and is omitted from the output.
   */
  public int maintenanceType;
  public String serviceCode;
  public String message;

  public static SessionMaintenanceNtf[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionMaintenanceNtf[0];
        }
      }
    }
    return _emptyArray;
  }

  public SessionMaintenanceNtf() {
    // Resets all three fields, so a fresh message writes nothing at all.
    clear();
  }

  public SessionMaintenanceNtf clear() {
    maintenanceType = 0;
    serviceCode = "";
    message = "";
    // -1 means the serialized size has not been computed since the last change.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (maintenanceType != 0) {
      output.writeInt32(1, maintenanceType);
    }
    // A null or empty serviceCode is skipped, so a message with only maintenanceType set writes
    // field 1 alone.
    if (serviceCode != null && !serviceCode.equals("")) {
      output.writeString(2, serviceCode);
    }
    if (message != null && !message.equals("")) {
      output.writeString(3, message);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Each condition here copies the one in writeTo; a mismatch would make the cached size
    // disagree with the written bytes.
    if (maintenanceType != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, maintenanceType);
    }
    if (serviceCode != null && !serviceCode.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, serviceCode);
    }
    if (message != null && !message.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, message);
    }
    return size;
  }

  @Override
  public SessionMaintenanceNtf mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      // 8 is field 1 as a varint (1 × 8 + 0); 18 and 26 are fields 2 and 3, length-delimited (× 8
      // + 2); 0 ends the message.
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unknown fields are skipped and discarded; false from parseUnknownField, on an
          // end-group tag, stops the parse.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        case 8: {
          maintenanceType = input.readInt32();
          break;
        }
        case 18: {
          // A parsed string is never null, so after parsing the null checks in writeTo only matter
          // for values assigned directly.
          serviceCode = input.readString();
          break;
        }
        case 26: {
          message = input.readString();
          break;
        }
      }
    }
  }

  public static SessionMaintenanceNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    // Fills a new message from the whole array; bad bytes surface as
    // InvalidProtocolBufferNanoException.
    return MessageNano.mergeFrom(new SessionMaintenanceNtf(), data);
  }

  public static SessionMaintenanceNtf parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    // Reads from the stream's current position into a new message.
    return new SessionMaintenanceNtf().mergeFrom(input);
  }
}
