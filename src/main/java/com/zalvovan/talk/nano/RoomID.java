/*
 * A nano message with two strings, the game code as field 1 and the room tag as field 2. clear
 * sets both to "", and writeTo and computeSerializedSize each leave out an empty field. mergeFrom
 * assigns the two known tags and skips every other field. The parseFrom methods create a new
 * instance and merge into it.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Identifies a talk room by game code (field 1) and room tag (field 2). Strings default to "" and
 * are written only when non-empty, so they must not be null.
 */
public final class RoomID extends MessageNano {

  /**
   * Created once through double-checked locking on the library's shared lock. volatile makes the
   * finished array visible to all threads.
   */
  private static volatile RoomID[] _emptyArray;
  public String gameCode;
  public String roomTag;

  public static RoomID[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new RoomID[0];
        }
      }
    }
    return _emptyArray;
  }

  public RoomID() {
    clear();
  }

  public RoomID clear() {
    gameCode = "";
    roomTag = "";
    // -1 marks the cached size as invalid, so it is recomputed after the fields change.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Fields go out in ascending field number. An empty string is omitted, and a reader then gets
    // "" back by default.
    if (!gameCode.equals("")) {
      output.writeString(1, gameCode);
    }
    if (!roomTag.equals("")) {
      output.writeString(2, roomTag);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Must apply the same empty-string tests as writeTo, field by field, or the size would not
    // match the bytes written.
    if (!gameCode.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, gameCode);
    }
    if (!roomTag.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, roomTag);
    }
    return size;
  }

  @Override
  public RoomID mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
      while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unknown fields are skipped. An end-group tag makes parseUnknownField return false and
          // stops parsing.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // 10 is (1 << 3) | 2, field 1 with the length-delimited wire type.
        case 10: {
          gameCode = input.readString();
          break;
        }
        // 18 is (2 << 3) | 2, field 2 with the length-delimited wire type. A repeated occurrence
        // overwrites the earlier one.
        case 18: {
          roomTag = input.readString();
          break;
        }
      }
    }
  }

  public static RoomID parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    // Bytes that cannot be parsed raise InvalidProtocolBufferNanoException.
    return MessageNano.mergeFrom(new RoomID(), data);
  }

  public static RoomID parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new RoomID().mergeFrom(input);
  }
}
