/*
 * Holds five string fields of a session sign-in request and converts them to and from the protocol
 * buffer wire format. Each field is written as a length-delimited string, fields 1 to 5 in
 * declaration order, and only when it is neither null nor empty. Parsing maps each tag back to its
 * field and leaves the fields it never sees at the empty strings set by clear.
 * computeSerializedSize repeats the exact tests of writeTo so that the size the runtime reserves
 * matches the bytes written.
 */
package com.zalvovan.core.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * Signs a player in to the TCP session (service "session", msgType 1): player ID, game token,
 * game code, world ID and character ID.
 */
public final class SessionSignInReq extends MessageNano {
  private static volatile SessionSignInReq[] _emptyArray;
  /**
   * All five fields are plain strings that default to empty; none of them is checked for content
   * here.
   */
  public String pid;
  public String gameToken;
  public String gameCode;
  public String worldId;
  public String characterId;

  public static SessionSignInReq[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SessionSignInReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public SessionSignInReq() {
    clear();
  }

  /**
   * Resets every field to empty and marks the cached size as stale, so a reused instance
   * serializes from scratch.
   */
  public SessionSignInReq clear() {
    pid = "";
    gameToken = "";
    gameCode = "";
    worldId = "";
    characterId = "";
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Null and empty are treated alike: neither is written, and both read back as empty.
    if (pid != null && !pid.equals("")) {
      output.writeString(1, pid);
    }
    if (gameToken != null && !gameToken.equals("")) {
      output.writeString(2, gameToken);
    }
    if (gameCode != null && !gameCode.equals("")) {
      output.writeString(3, gameCode);
    }
    if (worldId != null && !worldId.equals("")) {
      output.writeString(4, worldId);
    }
    if (characterId != null && !characterId.equals("")) {
      output.writeString(5, characterId);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    // One term per field written, with the same conditions; dropping or adding a field in one
    // place but not the other breaks the length prefix.
    if (pid != null && !pid.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(1, pid);
    }
    if (gameToken != null && !gameToken.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(2, gameToken);
    }
    if (gameCode != null && !gameCode.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, gameCode);
    }
    if (worldId != null && !worldId.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(4, worldId);
    }
    if (characterId != null && !characterId.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(5, characterId);
    }
    return size;
  }

  @Override
  public SessionSignInReq mergeFrom(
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
        // Tags 10, 18, 26, 34 and 42 are fields 1 to 5 with wire type 2; for example, 42 is (5 <<
        // 3) | 2. A field that appears twice keeps its last value.
        case 10: {
          pid = input.readString();
          break;
        }
        case 18: {
          gameToken = input.readString();
          break;
        }
        case 26: {
          gameCode = input.readString();
          break;
        }
        case 34: {
          worldId = input.readString();
          break;
        }
        case 42: {
          characterId = input.readString();
          break;
        }
      }
    }
  }

  /**
   * Parses a whole byte array into a fresh request; fields absent from the bytes stay empty.
   */
  public static SessionSignInReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new SessionSignInReq(), data);
  }

  /**
   * Reads fields from a stream until tag 0 or an end-group tag.
   */
  public static SessionSignInReq parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new SessionSignInReq().mergeFrom(input);
  }
}
