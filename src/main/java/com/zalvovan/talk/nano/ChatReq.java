/*
 * Carries a chat send request in protobuf wire format: a room identifier, the message, an int32
 * ttl and a push header string on field 99. Scalar and string fields at their defaults (0 and "")
 * are left out of the output, so after a round trip an unset ttl and an explicit 0 look the same.
 * computeSerializedSize mirrors writeTo's checks. mergeFrom overwrites scalars and merges
 * sub-messages as their tags arrive.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * @brief 채팅 메시지를 전달합니다
 */
public final class ChatReq extends MessageNano {

  private static volatile ChatReq[] _emptyArray;
  public static ChatReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ChatReq[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * <code>optional .nm.talk.RoomID roomId = 1;</code>
   */
  public RoomID roomId;
  /**
   * <code>optional .nm.talk.Message message = 2;</code>
   */
  public Message message;
  /**
   * <code>optional int32 ttl = 3;</code>
   */
  public int ttl;
  /**
   * <code>optional string pushHeader = 99;</code>
   */
  public String pushHeader;

  public ChatReq() {
    clear();
  }

  public ChatReq clear() {
    roomId = null;
    message = null;
    ttl = 0;
    // pushHeader must stay non-null because writeTo and computeSerializedSize call equals on it
    // directly; "" here means nothing is written.
    pushHeader = "";
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.roomId != null) {
      output.writeMessage(1, this.roomId);
    }
    if (this.message != null) {
      output.writeMessage(2, this.message);
    }
    if (this.ttl != 0) {
      output.writeInt32(3, this.ttl);
    }
    if (!this.pushHeader.equals("")) {
      output.writeString(99, this.pushHeader);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.roomId != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.roomId);
    }
    if (this.message != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.message);
    }
    // Each condition here must match the one in writeTo; a field that is counted but not written,
    // or written but not counted, makes the size disagree with the bytes.
    if (this.ttl != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(3, this.ttl);
    }
    if (!this.pushHeader.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(99, this.pushHeader);
    }
    return size;
  }

  @Override
  public ChatReq mergeFrom(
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
          if (this.roomId == null) {
            this.roomId = new RoomID();
          }
          input.readMessage(this.roomId);
          break;
        }
        case 18: {
          if (this.message == null) {
            this.message = new Message();
          }
          input.readMessage(this.message);
          break;
        }
        // Tag 24 is field 3 with wire type 0 (varint); a later occurrence overwrites an earlier
        // one.
        case 24: {
          this.ttl = input.readInt32();
          break;
        }
        // Tag 794 is (99 << 3) | 2, so field 99 is length-delimited and the whole string is read
        // at once; the last occurrence wins.
        case 794: {
          this.pushHeader = input.readString();
          break;
        }
      }
    }
  }

  public static ChatReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new ChatReq(), data);
  }

  public static ChatReq parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new ChatReq().mergeFrom(input);
  }
}
