/*
 * Wire message carrying one optional nested UserInfo as field 1. clear(), run by the constructor,
 * leaves user null. writeTo and computeSerializedSize both leave a null user out, and they must
 * agree so that the length written ahead of the message matches its bytes. mergeFrom loops over
 * tags until the input ends, and each parseFrom overload starts from a new instance.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class BlockUserReq extends MessageNano
{
  private static volatile BlockUserReq[] _emptyArray;
  public UserInfo user;

  public static BlockUserReq[] emptyArray()
  {
    // Lazily creates one shared zero-length array. The volatile read avoids the lock once the
    // array is set, and the recheck under InternalNano.LAZY_INIT_LOCK keeps two threads from each
    // creating one.
    if (_emptyArray == null)
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new BlockUserReq[0];
        }
      }
    return _emptyArray;
  }

  public BlockUserReq()
  {
    clear();
  }

  public BlockUserReq clear()
  {
    this.user = null;
    this.cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
    throws IOException
  {
    if (this.user != null) {
      output.writeMessage(1, this.user);
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (this.user != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, this.user);
    }

    return size;
  }

  public BlockUserReq mergeFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    while (true)
    {
      int tag = input.readTag();
      switch (tag) {
      case 0:
        return this;
      case 10:
          break;
      default:
        // Unknown tags are skipped so their fields are ignored. A false result, as for an
        // end-group tag, stops parsing and returns what was read so far.
        if (WireFormatNano.parseUnknownField(input, tag)) {
          continue;
        }
        return this;
      }

      if (this.user == null) {
        this.user = new UserInfo();
      }
      input.readMessage(this.user);
    }
  }

  public static BlockUserReq parseFrom(byte[] data)
    throws InvalidProtocolBufferNanoException
  {
    return MessageNano.mergeFrom(new BlockUserReq(), data);
  }

  public static BlockUserReq parseFrom(CodedInputByteBufferNano input)
    throws IOException
  {
    return new BlockUserReq().mergeFrom(input);
  }
}
