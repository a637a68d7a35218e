/*
 * Pairs an int error code with an optional chat message and translates both to and from protobuf
 * wire form. Defaults set by clear() are omitted when writing. computeSerializedSize follows the
 * same rules as writeTo, so the cached size is right. mergeFrom reads tags until the input ends,
 * and the parseFrom helpers apply it to a new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class WorldChatRes extends MessageNano {
  private static volatile WorldChatRes[] _emptyArray;
  public int error;
  public Message message;
  
  public static WorldChatRes[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) _emptyArray = new WorldChatRes[0];
      }
    }
    return _emptyArray;
  }

  public WorldChatRes() {
    clear();
  }

  public WorldChatRes clear() {
    error = 0;
    message = null;
    // -1 marks the cached size as not yet computed after a reset.
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // A zero error is not written and decodes back as zero; negative values take ten bytes as
    // sign-extended varints.
    if (error != 0) {
      output.writeInt32(1, error);
    }
    if (message != null) {
      output.writeMessage(2, message);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, error);
    }
    if (message != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, message);
    }
    return size;
  }

  @Override
  public WorldChatRes mergeFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Fields this type does not know are skipped; a false return stops the parse early.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Tag 8 is field 1 as a varint; tag 18 is field 2, a length-prefixed message.
        case 8: {
          error = input.readInt32();
          break;
        }
        case 18: {
          // Merges into an existing message object instead of replacing it.
          if (message == null) {
            message = new Message();
          }
          input.readMessage(message);
          break;
        }
      }
    }
  }

  public static WorldChatRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new WorldChatRes(), data);
  }

  public static WorldChatRes parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new WorldChatRes().mergeFrom(input);
  }
}
