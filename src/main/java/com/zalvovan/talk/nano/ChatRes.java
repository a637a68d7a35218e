/*
 * Encodes a chat reply made of an int32 error code, a room identifier and the message, in protobuf
 * wire format. The field numbers differ from ChatReq: error is field 1, and roomId and message
 * shift to 2 and 3. That is why mergeFrom matches tags 8, 18 and 26 instead of the request's.
 * writeTo omits an error of 0 and null sub-messages, and computeSerializedSize applies the same
 * checks so the size matches the output.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class ChatRes extends MessageNano {

  private static volatile ChatRes[] _emptyArray;
  public static ChatRes[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ChatRes[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * <code>optional int32 error = 1;</code>
   */
  public int error;
  /**
   * <code>optional .nm.talk.RoomID roomId = 2;</code>
   */
  public RoomID roomId;
  /**
   * <code>optional .nm.talk.Message message = 3;</code>
   */
  public Message message;

  public ChatRes() {
    clear();
  }

  public ChatRes clear() {
    // error defaults to 0, the same value writeTo omits, so a freshly cleared reply serializes
    // with no error field at all.
    error = 0;
    roomId = null;
    message = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (this.error != 0) {
      output.writeInt32(1, this.error);
    }
    if (this.roomId != null) {
      output.writeMessage(2, this.roomId);
    }
    if (this.message != null) {
      output.writeMessage(3, this.message);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, this.error);
    }
    if (this.roomId != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, this.roomId);
    }
    if (this.message != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(3, this.message);
    }
    return size;
  }

  @Override
  public ChatRes mergeFrom(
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
        // Tag 8 is field 1 with wire type 0; the varint is read as a signed 32-bit value, and the
        // last occurrence wins.
        case 8: {
          this.error = input.readInt32();
          break;
        }
        case 18: {
          if (this.roomId == null) {
            this.roomId = new RoomID();
          }
          input.readMessage(this.roomId);
          break;
        }
        // Tag 26 is (3 << 3) | 2; like roomId, message is merged into an existing instance if one
        // was already read.
        case 26: {
          if (this.message == null) {
            this.message = new Message();
          }
          input.readMessage(this.message);
          break;
        }
      }
    }
  }

  public static ChatRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new ChatRes(), data);
  }

  public static ChatRes parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new ChatRes().mergeFrom(input);
  }
}
