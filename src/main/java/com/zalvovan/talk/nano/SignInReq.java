/*
 * Carries one user record in field 1 and moves it between object form and protobuf bytes. writeTo
 * and computeSerializedSize test the same non-null condition, so the declared size always matches
 * what is written. mergeFrom loops over tags until tag 0 or an unskippable tag, filling the record
 * from tag 10.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * 접속
 */
public final class SignInReq extends MessageNano {

  /**
   * Double-checked lazy creation: the volatile read avoids locking once the array exists, and the
   * inner check stops a second allocation.
   */
  private static volatile SignInReq[] _emptyArray;
  public static SignInReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new SignInReq[0];
        }
      }
    }
    return _emptyArray;
  }

  /**
   * 접속자 목록
   */
  public UserInfo userInfo;

  public SignInReq() {
    clear();
  }

  public SignInReq clear() {
    // Invalidating cachedSize together with the field keeps a cleared message from reporting its
    // old length.
    userInfo = null;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output) throws IOException {
    // A null record writes nothing, so the peer parses this message with userInfo left null.
    if (userInfo != null) {
      output.writeMessage(1, userInfo);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (userInfo != null) {
      size += CodedOutputByteBufferNano.computeMessageSize(1, userInfo);
    }
    return size;
  }

  @Override
  public SignInReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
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
          // Creating the record only when it is missing lets repeated field-1 entries accumulate
          // into one UserInfo, appending sessions and overwriting scalars.
          if (userInfo == null) {
            userInfo = new UserInfo();
          }
          input.readMessage(userInfo);
          break;
        }
      }
    }
  }

  public static SignInReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    // Starts from a freshly cleared instance, so fields absent from the bytes come back as null.
    return MessageNano.mergeFrom(new SignInReq(), data);
  }

  public static SignInReq parseFrom(CodedInputByteBufferNano input)
      throws IOException {
    return new SignInReq().mergeFrom(input);
  }
}
