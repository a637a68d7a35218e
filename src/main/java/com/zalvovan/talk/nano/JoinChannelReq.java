/*
 * Holds a request with a single optional nested ChannelID, and converts it to and from protobuf
 * nano bytes. Its fields and wire layout match the join-channel notification. A null channelId
 * means the field is left out of both writeTo and computeSerializedSize, so those two stay in
 * agreement. mergeFrom lazily creates the ChannelID when field 1 appears and merges each further
 * occurrence into that same object.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class JoinChannelReq extends MessageNano {
  private static volatile JoinChannelReq[] _emptyArray;
  public ChannelID channelId;

  public static JoinChannelReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new JoinChannelReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public JoinChannelReq() {
    clear();
  }

  public JoinChannelReq clear() {
    // Absence is represented by null. Setting an empty ChannelID instead would still emit field 1
    // with an empty body.
    channelId = null;
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Written as a length-delimited field. The nested message's size becomes its length prefix.
    if (channelId != null) {
      output.writeMessage(1, channelId);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (channelId != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, channelId);
    }
    return size;
  }

  public JoinChannelReq mergeFrom(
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
        // Tag 10 is field 1, length-delimited. Tags other than 0 or 10 fall to the default branch
        // and are skipped.
        case 10: {
          // Creates the ChannelID only on first sight, so a second field-1 entry merges its values
          // into the first instead of discarding them.
          if (channelId == null) {
            channelId = new ChannelID();
          }
          input.readMessage(channelId);
          break;
        }
      }
    }
  }

  public static JoinChannelReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new JoinChannelReq(), data);
  }

  public static JoinChannelReq parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new JoinChannelReq().mergeFrom(input);
  }
}
