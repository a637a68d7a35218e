/*
 * Encodes a notice of a new room, holding the room's RoomInfo and the UserInfo of the acting user
 * as two optional sub-messages in protobuf wire format. writeTo emits them in field order and
 * skips nulls, and computeSerializedSize adds the same two terms. mergeFrom creates or merges into
 * each sub-message as its tag appears. Both parseFrom forms start from a cleared instance, so
 * fields absent from the input stay null.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * @brief 채팅방이 생성되었을 때 채팅방 참석자가 받습니다
 */
public final class CreateRoomNtf extends MessageNano {

  private static volatile CreateRoomNtf[] _emptyArray;
  public static CreateRoomNtf[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new CreateRoomNtf[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * <code>optional .nm.talk.RoomInfo roomInfo = 1;</code>
   */
  public RoomInfo roomInfo;
  /**
   * <code>optional .nm.talk.UserInfo actor = 2;</code>
   */
  public UserInfo actor;

  public CreateRoomNtf() {
    clear();
  }

  public CreateRoomNtf clear() {
    // Both fields start null, the state writeTo treats as absent, so a cleared notice serializes
    // to no field bytes.
    roomInfo = null;
    actor = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.roomInfo != null) {
      output.writeMessage(1, this.roomInfo);
    }
    if (this.actor != null) {
      output.writeMessage(2, this.actor);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.roomInfo != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomInfo);
    }
    if (this.actor != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.actor);
    }
    return size;
  }

  @Override
  public CreateRoomNtf mergeFrom(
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
        // Tag 10 is field 1, length-delimited; readMessage reads the length prefix and keeps
        // parsing of roomInfo within that many bytes.
        case 10: {
          if (this.roomInfo == null) {
            this.roomInfo = new RoomInfo();
          }
          input.readMessage(this.roomInfo);
          break;
        }
        case 18: {
          // actor is created lazily; when field 2 appears twice, the second occurrence is merged
          // into the first UserInfo rather than replacing it.
          if (this.actor == null) {
            this.actor = new UserInfo();
          }
          input.readMessage(this.actor);
          break;
        }
      }
    }
  }

  public static CreateRoomNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new CreateRoomNtf(), data);
  }

  public static CreateRoomNtf parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new CreateRoomNtf().mergeFrom(input);
  }
}
