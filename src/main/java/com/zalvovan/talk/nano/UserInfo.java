/*
 * Describes one user with a repeated list of session records, three strings and an int type, and
 * converts it to and from protobuf wire bytes. clear sets every field to its default, which the
 * write and size paths then omit: empty array, empty strings and zero. writeTo and
 * computeSerializedSize test the same conditions in the same field order, so the computed size
 * matches the written bytes. mergeFrom appends sessions to any already present, replaces strings
 * on each occurrence, and accepts only 0 or 1 for type.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * 유저 정보
 */
public final class UserInfo extends MessageNano {

  /**
   * Empty array created once under the library lock and shared by callers that need a zero-length
   * UserInfo list.
   */
  private static volatile UserInfo[] _emptyArray;
  public static UserInfo[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new UserInfo[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * 접속한 유저 목록
   */
  public com.zalvovan.core.nano.SessionInfo[] session;
  /**
   * game code
   */
  public String gameCode;
  /**
   * game partition id
   */
  public String gpid;
  /**
   * 부가 정보 (프로필 등) 
   */
  public String extraData;
  /**
   * 유저 타입
   */
  public int type;

  public UserInfo() {
    clear();
  }

  public UserInfo clear() {
    // The shared empty array, not null, is the cleared state, but the write and size paths still
    // accept null because the public field can be reassigned.
    session = com.zalvovan.core.nano.SessionInfo.emptyArray();
    // Strings reset to empty rather than null; writeTo and computeSerializedSize call equals on
    // them, so they must be non-null whenever the message is written or sized.
    gameCode = "";
    gpid = "";
    extraData = "";
    type = 0;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    if (session != null && session.length > 0) {
      for (int i = 0; i < session.length; i++) {
        com.zalvovan.core.nano.SessionInfo element = session[i];
        // Null slots in the array are skipped, so the count of entries written can be lower than
        // session.length.
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    if (!gameCode.equals("")) {
      output.writeString(2, gameCode);
    }
    if (!gpid.equals("")) {
      output.writeString(3, gpid);
    }
    if (!extraData.equals("")) {
      output.writeString(4, extraData);
    }
    // Example: type 1 adds tag 40 and value 1, two bytes in total.
    if (type != 0) {
      output.writeInt32(5, type);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // Each element adds its own tag, length prefix and body; null elements add nothing, matching
    // the write loop.
    if (session != null && session.length > 0) {
      for (int i = 0; i < session.length; i++) {
        com.zalvovan.core.nano.SessionInfo element = session[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }
    if (!gameCode.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, gameCode);
    }
    if (!gpid.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, gpid);
    }
    if (!extraData.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(4, extraData);
    }
    if (type != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(5, type);
    }
    return size;
  }

  @Override
  public UserInfo mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
          // Counts how many consecutive tag-10 entries start here, including the one just read,
          // and leaves the input positioned at the first of them.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          // Parsing appends: the existing sessions are kept and the new ones follow. Example: 2
          // existing and 3 incoming give an array of 5, with indices 0–1 copied and 2–4 read.
          int i = session == null ? 0 : session.length;
          com.zalvovan.core.nano.SessionInfo[] newArray =
              new com.zalvovan.core.nano.SessionInfo[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(session, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = new com.zalvovan.core.nano.SessionInfo();
            input.readMessage(newArray[i]);
            // Consumes the next tag 10, which the counting step already saw, so the following
            // readMessage starts at that entry's body.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new com.zalvovan.core.nano.SessionInfo();
          input.readMessage(newArray[i]);
          // The field is replaced only after every entry is read, so a read failure partway
          // through leaves the old array in place.
          session = newArray;
          break;
        }
        // Tags 18, 26 and 34 are fields 2, 3 and 4 with wire type 2; each read replaces the
        // previous string.
        case 18: {
          gameCode = input.readString();
          break;
        }
        case 26: {
          gpid = input.readString();
          break;
        }
        case 34: {
          extraData = input.readString();
          break;
        }
        case 40: {
          int value = input.readInt32();
          // Only 0 and 1 are stored; any other value is read and then dropped, leaving type as it
          // was before.
          switch (value) {
            case 0:
            case 1:
              type = value;
              break;
            default:
              break;
          }
          break;
        }
      }
    }
  }

  public static UserInfo parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new UserInfo(), data);
  }

  /**
   * Reads from the stream's current position until tag 0, so when the stream is not length-limited
   * it consumes everything up to the end of input.
   */
  public static UserInfo parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new UserInfo().mergeFrom(input);
  }
}
