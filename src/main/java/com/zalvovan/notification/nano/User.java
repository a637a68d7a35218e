/*
 * Identifies a player by two string fields and converts them to and from the protobuf wire format.
 * writeTo and computeSerializedSize both leave out a field that is null or empty, so a User with
 * neither set encodes to zero bytes and, nested in GetNotificationsReq, to a message of length 0.
 * mergeFrom reads fields until the input, or the enclosing message's limit, ends.
 */
package com.zalvovan.notification.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * The player a notification request is made for: player ID (field 1) and game code (field 2).
 */
public final class User extends MessageNano {
  /**
   * Lazily built zero-length array shared by all callers.
   */
  private static volatile User[] _emptyArray;
  public String pid;
  public String gameCode;

  public static User[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new User[0];
        }
      }
    }
    return _emptyArray;
  }

  public User() {
    clear();
  }

  public User clear() {
    pid = "";
    gameCode = "";
    // -1 drops the cached size so it is recomputed after the fields change.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (pid != null && !pid.equals("")) {
      output.writeString(1, pid);
    }
    if (gameCode != null && !gameCode.equals("")) {
      output.writeString(2, gameCode);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (pid != null && !pid.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, pid);
    }
    if (gameCode != null && !gameCode.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, gameCode);
    }
    return size;
  }

  @Override
  public User mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Fields with other numbers are skipped, so input with extra fields still parses.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Tag 10 is field 1 and tag 18 field 2, both length-delimited; if a field appears twice,
        // the last string read wins.
        case 10: {
          pid = input.readString();
          break;
        }
        case 18: {
          gameCode = input.readString();
          break;
        }
      }
    }
  }

  public static User parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new User(), data);
  }

  public static User parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new User().mergeFrom(input);
  }
}
