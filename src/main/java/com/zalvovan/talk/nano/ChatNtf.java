/*
 * Holds a notification that pairs a room identifier with a chat message, and converts it to and
 * from the protobuf wire format. clear() sets the defaults the constructor relies on. writeTo and
 * computeSerializedSize must agree field by field so that length prefixes match the bytes written.
 * mergeFrom reads tags until the input ends, creating or merging into the two sub-message fields,
 * and both parseFrom helpers feed a fresh instance to it.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * @brief 채팅 메시지를 수신한 유저가 받습니다
 */
public final class ChatNtf extends MessageNano {

  /**
   * Shared zero-length array; volatile so that a thread reading it without the lock sees the
   * instance fully built.
   */
  private static volatile ChatNtf[] _emptyArray;
  public static ChatNtf[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new ChatNtf[0];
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

  public ChatNtf() {
    clear();
  }

  public ChatNtf clear() {
    roomId = null;
    message = null;
    // -1 marks the cached serialized size as stale, so the next size query recomputes it instead
    // of reusing a value from before the reset.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Null sub-messages are omitted entirely, so a reader of the bytes ends up with roomId null
    // rather than an empty RoomID.
    if (this.roomId != null) {
      output.writeMessage(1, this.roomId);
    }
    if (this.message != null) {
      output.writeMessage(2, this.message);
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
    return size;
  }

  @Override
  public ChatNtf mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
      while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unrecognised tags are skipped and their data dropped; a false return ends parsing
          // early with whatever fields were read so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Tag 10 is field 1 (10 >> 3) with wire type 2 (10 & 7), a length-delimited sub-message;
        // tag 18 below is field 2 with the same wire type.
        case 10: {
          // An existing roomId is merged into rather than replaced, so repeated occurrences of
          // field 1 combine their contents.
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
      }
    }
  }

  public static ChatNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new ChatNtf(), data);
  }

  public static ChatNtf parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new ChatNtf().mergeFrom(input);
  }
}
