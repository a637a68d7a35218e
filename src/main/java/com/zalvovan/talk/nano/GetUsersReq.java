/*
 * Holds a request whose only field is a repeated list of UserInfo records, and converts it to and
 * from protobuf nano bytes. Each non-null user is written as a length-delimited entry under field
 * 1. computeSerializedSize totals the same entries so the two agree. mergeFrom appends parsed
 * users to the current array, so repeated merges accumulate users. A request with no users, or
 * only null slots, serializes to zero bytes.
 */
package com.zalvovan.talk.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class GetUsersReq extends MessageNano {
  private static volatile GetUsersReq[] _emptyArray;
  public UserInfo[] users;

  /**
   * Returns one shared zero-length array, built lazily under double-checked locking on
   * InternalNano.LAZY_INIT_LOCK.
   */
  public static GetUsersReq[] emptyArray() {
    // Lazily initializes the empty array
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new GetUsersReq[0];
        }
      }
    }
    return _emptyArray;
  }

  public GetUsersReq() {
    clear();
  }

  public GetUsersReq clear() {
    // Defaults to UserInfo's shared empty array rather than null, so an empty request needs no
    // allocation.
    users = UserInfo.emptyArray();
    cachedSize = -1;
    return this;
  }

  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    // Null slots are not written. computeSerializedSize skips them too, so the size matches the
    // bytes.
    if (users != null && users.length > 0) {
      for (int i = 0; i < users.length; i++) {
        UserInfo element = users[i];
        if (element != null) {
          output.writeMessage(1, element);
        }
      }
    }
    super.writeTo(output);
  }

  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (users != null && users.length > 0) {
      for (int i = 0; i < users.length; i++) {
        UserInfo element = users[i];
        if (element != null) {
          size += CodedOutputByteBufferNano.computeMessageSize(1, element);
        }
      }
    }
    return size;
  }

  public GetUsersReq mergeFrom(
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
        // Tag 10 is field 1 with the length-delimited wire type, one UserInfo per occurrence.
        case 10: {
          // Counts the consecutive tag-10 entries from here, then rewinds to the first one. This
          // sizes the new array for the whole run at once.
          int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
          int i = users == null ? 0 : users.length;
          // Example: 3 users held and a run of 2 ahead gives 5 slots. The copy fills 0 to 2, the
          // loop fills slot 3, and slot 4 is filled after it.
          UserInfo[] newArray = new UserInfo[i + arrayLength];
          if (i != 0) {
            System.arraycopy(users, 0, newArray, 0, i);
          }
          for (; i < newArray.length - 1; ++i) {
            newArray[i] = new UserInfo();
            input.readMessage(newArray[i]);
            // Consumes the following tag-10 tag, which the count guarantees, before the next user
            // body is read.
            input.readTag();
          }
          // Last one without readTag.
          newArray[i] = new UserInfo();
          // No tag is read after the last user, leaving the next tag for the outer loop.
          input.readMessage(newArray[i]);
          users = newArray;
          break;
        }
      }
    }
  }

  public static GetUsersReq parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new GetUsersReq(), data);
  }

  public static GetUsersReq parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new GetUsersReq().mergeFrom(input);
  }
}
