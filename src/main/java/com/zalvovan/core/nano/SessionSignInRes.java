/*
 * Holds the answer to a session sign-in and converts it to and from the protocol buffer wire
 * format. The error code travels as varint field 1, the error message as string field 2 and the
 * session ID as string field 3. Each is written only when it differs from its default of zero or
 * empty, so a message with all defaults encodes to no bytes. Parsing overwrites each field on its
 * tag and skips every tag it does not know.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Answer to SessionSignInReq (msgType 2): errorCode 0 and the session ID on success.
 */
public final class SessionSignInRes extends MessageNano {
  private static volatile SessionSignInRes[] _emptyArray;
  /**
   * Zero is both the default and the value omitted on output, so a reader cannot tell a zero code
   * from a missing one.
   */
  public int errorCode;
  public String errorMessage;
  public String sessionId;

  public static SessionSignInRes[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionSignInRes[0];
        }
      }
    }
    return _emptyArray;
  }

  public SessionSignInRes() {
    clear();
  }

  public SessionSignInRes clear() {
    errorCode = 0;
    errorMessage = "";
    sessionId = "";
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // writeInt32 writes negative codes as ten-byte varints, and computeInt32Size counts them the
    // same way.
    if (errorCode != 0) {
      output.writeInt32(1, errorCode);
    }
    if (errorMessage != null && !errorMessage.equals("")) {
      output.writeString(2, errorMessage);
    }
    // An empty session ID is not written and reads back as empty.
    if (sessionId != null && !sessionId.equals("")) {
      output.writeString(3, sessionId);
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
    if (sessionId != null && !sessionId.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, sessionId);
    }
    return size;
  }

  @Override
  public SessionSignInRes mergeFrom(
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
        // Tag 8 is field 1 as a varint; tag 18 below is field 2 and tag 26 is field 3, both
        // length-delimited.
        case 8: {
          errorCode = input.readInt32();
          break;
        }
        case 18: {
          errorMessage = input.readString();
          break;
        }
        case 26: {
          sessionId = input.readString();
          break;
        }
      }
    }
  }

  /**
   * Parses a whole byte array into a fresh answer; fields absent from the bytes keep their
   * defaults.
   */
  public static SessionSignInRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SessionSignInRes(), data);
  }

  public static SessionSignInRes parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SessionSignInRes().mergeFrom(input);
  }
}
