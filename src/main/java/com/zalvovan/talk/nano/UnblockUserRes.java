/*
 * Pairs an int error code with an optional BlockHistory and encodes or decodes them in protobuf
 * wire form. writeTo and computeSerializedSize test the same conditions in the same order, and the
 * cached size depends on that. mergeFrom walks the tags until the input ends, and the parseFrom
 * helpers feed it a new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class UnblockUserRes extends MessageNano {
  private static volatile UnblockUserRes[] _emptyArray;
  public int error;
  public BlockHistory history;
  
  public static UnblockUserRes[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) _emptyArray = new UnblockUserRes[0];
      }
    }
    return _emptyArray;
  }

  public UnblockUserRes() {
    clear();
  }

  public UnblockUserRes clear() {
    error = 0;
    // A null history means the field is absent, and nothing is written for it.
    history = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // A zero error is skipped when writing; a negative code becomes a 10-byte varint because int32
    // values are sign-extended.
    if (error != 0) {
      output.writeInt32(1, error);
    }
    if (history != null) {
      output.writeMessage(2, history);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (error != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(1, error);
    }
    if (history != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(2, history);
    }
    return size;
  }

  @Override
  public UnblockUserRes mergeFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        default: {
          // Unknown tags are skipped, so fields added elsewhere do not break this reader; a false
          // return stops parsing with what has been read so far.
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Tag 8 is field 1 as a varint; tag 18 is field 2, length-delimited.
        case 8: {
          error = input.readInt32();
          break;
        }
        case 18: {
          // Merges into an existing history object, so fields from several field-2 entries
          // accumulate.
          if (history == null) {
            history = new BlockHistory();
          }
          input.readMessage(history);
          break;
        }
      }
    }
  }

  public static UnblockUserRes parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new UnblockUserRes(), data);
  }

  public static UnblockUserRes parseFrom(CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new UnblockUserRes().mergeFrom(input);
  }
}
