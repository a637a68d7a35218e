/*
 * Represents one notification and converts it to and from the protobuf wire format. Each scalar or
 * string field is written only when it differs from its default (0, empty string, false), and
 * computeSerializedSize applies the same tests so the reported size matches the output. The filter
 * map goes through the nano runtime's map helpers: serializeMapField and computeMapFieldSize on
 * the way out, mergeMapEntry one entry at a time on the way in. filter is assigned only when a
 * field-7 entry is read, so it stays null otherwise.
 */
package com.zalvovan.notification.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MapFactories;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

/**
 * One notification as the server sends it. Fields follow the order of NotificationDetails' JSON:
 * sequence 1, type 2, serviceCode 3, serviceDataKey 4, startDate 5, endDate 6 (epoch seconds),
 * filter 7 (map of filter key to accepted values), extraData 8, deleted 9.
 */
public final class NotificationItem extends MessageNano {
  /**
   * Lazily built zero-length array, shared by every caller such as the responses' clear methods.
   */
  private static volatile NotificationItem[] _emptyArray;
  public long sequence;
  public int type;
  public String serviceCode;
  public String serviceDataKey;
  public long startDate;
  public long endDate;
  /**
   * Null means no entries; clear resets it to null, and the write and size paths skip it only when
   * null, so an empty map is still handed to the map helpers.
   */
  public java.util.Map<String, FilterValues> filter;
  public String extraData;
  public boolean deleted;

  public static NotificationItem[] emptyArray() {
    if (_emptyArray == null) {
      synchronized (
          InternalNano.LAZY_INIT_LOCK) {
        if (_emptyArray == null) {
          _emptyArray = new NotificationItem[0];
        }
      }
    }
    return _emptyArray;
  }

  public NotificationItem() {
    clear();
  }

  public NotificationItem clear() {
    sequence = 0L;
    type = 0;
    serviceCode = "";
    serviceDataKey = "";
    startDate = 0L;
    endDate = 0L;
    filter = null;
    extraData = "";
    deleted = false;
    cachedSize = -1;
    return this;
  }

  @Override
  public void writeTo(CodedOutputByteBufferNano output)
      throws java.io.IOException {
    if (sequence != 0L) {
      output.writeInt64(1, sequence);
    }
    if (type != 0) {
      output.writeInt32(2, type);
    }
    // A null and an empty string both count as absent, here and in the size count.
    if (serviceCode != null && !serviceCode.equals("")) {
      output.writeString(3, serviceCode);
    }
    if (serviceDataKey != null && !serviceDataKey.equals("")) {
      output.writeString(4, serviceDataKey);
    }
    if (startDate != 0L) {
      output.writeInt64(5, startDate);
    }
    if (endDate != 0L) {
      output.writeInt64(6, endDate);
    }
    if (filter != null) {
      InternalNano.serializeMapField(output, filter, 7,
          InternalNano.TYPE_STRING, InternalNano.TYPE_MESSAGE);
    }
    if (extraData != null && !extraData.equals("")) {
      output.writeString(8, extraData);
    }
    // false is the default and is omitted; true goes out as tag 72 followed by one varint byte.
    if (deleted) {
      output.writeBool(9, deleted);
    }
    super.writeTo(output);
  }

  @Override
  protected int computeSerializedSize() {
    int size = super.computeSerializedSize();
    if (sequence != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(1, sequence);
    }
    if (type != 0) {
      size += CodedOutputByteBufferNano.computeInt32Size(2, type);
    }
    if (serviceCode != null && !serviceCode.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(3, serviceCode);
    }
    if (serviceDataKey != null && !serviceDataKey.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(4, serviceDataKey);
    }
    if (startDate != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(5, startDate);
    }
    if (endDate != 0L) {
      size += CodedOutputByteBufferNano.computeInt64Size(6, endDate);
    }
    if (filter != null) {
      size += InternalNano.computeMapFieldSize(filter, 7,
          InternalNano.TYPE_STRING, InternalNano.TYPE_MESSAGE);
    }
    if (extraData != null && !extraData.equals("")) {
      size += CodedOutputByteBufferNano.computeStringSize(8, extraData);
    }
    if (deleted) {
      size += CodedOutputByteBufferNano.computeBoolSize(9, deleted);
    }
    return size;
  }

  @Override
  public NotificationItem mergeFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    // Fetched once per call and passed to every map entry read below, which uses it to create the
    // map while filter is still null.
    MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
    while (true) {
      int tag = input.readTag();
      switch (tag) {
        case 0:
          return this;
        // Fields with unknown numbers are skipped, so input carrying extra fields still parses.
        default: {
          if (!WireFormatNano.parseUnknownField(input, tag)) {
            return this;
          }
          break;
        }
        // Varint fields use tags 8, 16, 40, 48 and 72 (fields 1, 2, 5, 6, 9); length-delimited
        // ones use 26, 34, 58 and 66 (fields 3, 4, 7, 8).
        case 8: {
          sequence = input.readInt64();
          break;
        }
        case 16: {
          type = input.readInt32();
          break;
        }
        case 26: {
          serviceCode = input.readString();
          break;
        }
        case 34: {
          serviceDataKey = input.readString();
          break;
        }
        case 40: {
          startDate = input.readInt64();
          break;
        }
        case 48: {
          endDate = input.readInt64();
          break;
        }
        // Each entry arrives as its own field-7 record; the key is a string, a fresh FilterValues
        // receives the value, and an entry whose key is already present replaces the earlier
        // value.
        case 58: {
          // One map entry: key is field 1 (tag 10), value is field 2 (tag 18).
          filter = InternalNano.mergeMapEntry(input, filter, mapFactory,
              InternalNano.TYPE_STRING, InternalNano.TYPE_MESSAGE,
              new FilterValues(), 10, 18);
          break;
        }
        case 66: {
          extraData = input.readString();
          break;
        }
        case 72: {
          deleted = input.readBool();
          break;
        }
      }
    }
  }

  public static NotificationItem parseFrom(byte[] data)
      throws InvalidProtocolBufferNanoException {
    return MessageNano.mergeFrom(new NotificationItem(), data);
  }

  public static NotificationItem parseFrom(
          CodedInputByteBufferNano input)
      throws java.io.IOException {
    return new NotificationItem().mergeFrom(input);
  }
}
