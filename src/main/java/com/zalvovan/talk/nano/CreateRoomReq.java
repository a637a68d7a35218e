/*
 * Encodes a room-creation request: a list of UserInfo entries, an optional RoomInfo, a boolean
 * failUnlessAllSuccess and a push header on field 99. The user list is a plain array that clear()
 * resets to the shared empty array. writeTo emits one field-1 record per non-null element.
 * mergeFrom appends each run of field-1 records to the existing array instead of replacing it, and
 * computeSerializedSize follows the same skips as writeTo.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * @brief 채팅방을 생성합니다
 */
public final class CreateRoomReq extends MessageNano {

  private static volatile CreateRoomReq[] _emptyArray;
  public static CreateRoomReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new CreateRoomReq[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * <code>repeated .nm.talk.UserInfo user = 1;</code>
   */
  public UserInfo[] user;
  /**
   * <code>optional .nm.talk.RoomInfo roomInfo = 2;</code>
   */
  public RoomInfo roomInfo;
  /**
   * <code>optional bool failUnlessAllSuccess = 3;</code>
   */
  public boolean failUnlessAllSuccess;
  /**
   * <code>optional string pushHeader = 99;</code>
   */
  public String pushHeader;

  public CreateRoomReq() {
    clear();
  }

  public CreateRoomReq clear() {
    // The shared empty array keeps user non-null with length 0, so nothing is written for field 1
    // until elements are added.
    user = UserInfo.emptyArray();
    roomInfo = null;
    failUnlessAllSuccess = false;
    pushHeader = "";
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Null entries are skipped, so the number of records written can be smaller than user.length.
    if (this.user != null && this.user.length > 0) {
      for (int i = 0; i < this.user.length; i++) {
        UserInfo element = this.user[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    if (this.roomInfo != null) {
      output.writeMessage(2, this.roomInfo);
    }
    // false is the default and is left out; only true reaches the output.
    if (this.failUnlessAllSuccess != false) {
      output.writeBool(3, this.failUnlessAllSuccess);
    }
    if (!this.pushHeader.equals("")) {
      output.writeString(99, this.pushHeader);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.user != null && this.user.length > 0) {
      for (int i = 0; i < this.user.length; i++) {
        UserInfo element = this.user[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }
    if (this.roomInfo != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomInfo);
    }
    if (this.failUnlessAllSuccess != false) {
      size += CodedOutputByteBufferNano.computeBoolSize(3, this.failUnlessAllSuccess);
    }
    if (!this.pushHeader.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(99, this.pushHeader);
    }
    return size;
  }

  @Override
  public CreateRoomReq mergeFrom(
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
        case 10: {
          // Counts how many field-1 records follow back to back, starting at this one, so the
          // array grows once per run instead of once per element.
          final int arrayLength = com.google.protobuf.nano.WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          // i is the number of users already held; the new ones are appended after them.
          final int i = this.user == null ? 0 : this.user.length;
          final UserInfo[] newArray =
            new UserInfo[i + arrayLength];
          if (i != 0) {
            java.lang.System.arraycopy(this.user, 0, newArray, 0, i);
          }
          // Every element but the last reads its message and then the next tag, which the count
          // above guarantees is another tag 10. For example, holding 2 users and meeting a run of
          // 3 gives newArray length 5: indices 2 and 3 are read here and index 4 below.
          for (int j = i; j < newArray.length - 1; ++j) {
            newArray[j] = new UserInfo();
            input.readMessage(newArray[j]);
            input.readTag();
          }
          // Last one without readTag.
          newArray[newArray.length - 1] = new UserInfo();
          // The last element skips readTag so that the outer loop's readTag picks up the tag that
          // follows the run.
          input.readMessage(newArray[newArray.length - 1]);
          this.user = newArray;
          break;
        }
        case 18: {
          if (this.roomInfo == null) {
            this.roomInfo = new RoomInfo();
          }
          input.readMessage(this.roomInfo);
          break;
        }
        case 24: {
          this.failUnlessAllSuccess = input.readBool();
          break;
        }
        // A later pushHeader replaces an earlier one; field 99 uses the same tag, 794, as in
        // ChatReq.
        case 794: {
          this.pushHeader = input.readString();
          break;
        }
      }
    }
  }

  /**
   * Fills a fresh request from the whole array; malformed input is reported as
   * InvalidProtocolBufferNanoException.
   */
  public static CreateRoomReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new CreateRoomReq(), data);
  }

  public static CreateRoomReq parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new CreateRoomReq().mergeFrom(input);
  }
}
