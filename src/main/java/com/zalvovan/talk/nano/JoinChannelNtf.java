/*
 * Holds a notification with a single optional nested ChannelID, and converts it to and from
 * protobuf nano bytes. A null channelId means the field is absent: it is not written and adds
 * nothing to the size. When field 1 appears in the input, mergeFrom creates the ChannelID if none
 * exists and reads into it. Repeated occurrences are therefore merged into one object rather than
 * replacing it.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class JoinChannelNtf extends MessageNano {
  private static volatile JoinChannelNtf[] _emptyArray;
  public ChannelID channelId;

  public static JoinChannelNtf[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new JoinChannelNtf[0];
        }
      }
    }
    return _emptyArray;
  }

  public JoinChannelNtf() {
    clear();
  }

  public JoinChannelNtf clear() {
    // null, not an empty ChannelID, marks absence. A non-null but empty ChannelID would still be
    // written as an empty nested message.
    channelId = null;
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // The nested message is written with a length prefix, so its own serialized size is computed
    // before its bytes are written.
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

  public JoinChannelNtf mergeFrom(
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
        // Tag 10 is field 1 with the length-delimited wire type.
        case 10: {
          // Reusing an existing ChannelID merges field values from later occurrences into it, as
          // protobuf requires for singular message fields.
          if (channelId == null) {
            channelId = new ChannelID();
          }
          input.readMessage(channelId);
          break;
        }
      }
    }
  }

  public static JoinChannelNtf parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new JoinChannelNtf(), data);
  }

  public static JoinChannelNtf parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new JoinChannelNtf().mergeFrom(input);
  }
}
