/*
 * Builds request messages for the "talk" service from caller-supplied room, channel, message and
 * user objects, then serializes and sends them over TCPSession. Each request method wraps its work
 * in a Runnable passed to TalkUtils.run, and that Runnable builds the request, converts it to
 * bytes in convert, wraps it in a BasePacket in send with a fixed numeric message type, and passes
 * on the caller's sequence unchanged. makeRoomID and makeMessage are shared helpers that turn
 * domain objects into their wire forms. The only instance state is the default game code, which
 * makeRoomID uses whenever a room ID gives none. Optional inputs follow one pattern: a null boxed
 * value, an empty string or a sentinel number leaves the field at its protobuf default instead of
 * sending it.
 */
package com.zalvovan.talk;

import android.text.TextUtils;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.zalvovan.ChannelTalk;
import com.zalvovan.Configuration;
import com.zalvovan.Talk;
import com.zalvovan.core.nano.BasePacket;
import com.zalvovan.core.nano.SessionProperty;
import com.zalvovan.plugin.TCPSession;
import com.zalvovan.talk.nano.BlockUserReq;
import com.zalvovan.talk.nano.ChannelChatReq;
import com.zalvovan.talk.nano.ChannelID;
import com.zalvovan.talk.nano.ChatPushOnOffReq;
import com.zalvovan.talk.nano.ChatReq;
import com.zalvovan.talk.nano.CreateRoomReq;
import com.zalvovan.talk.nano.GetBlockHistoryReq;
import com.zalvovan.talk.nano.GetChatPushOnOffReq;
import com.zalvovan.talk.nano.GetJoinedChannelsReq;
import com.zalvovan.talk.nano.GetJoinedRoomIdsReq;
import com.zalvovan.talk.nano.GetMessagesReq;
import com.zalvovan.talk.nano.GetNotificationsReq;
import com.zalvovan.talk.nano.GetRoomInfoReq;
import com.zalvovan.talk.nano.GetSimpleJoinedRoomsReq;
import com.zalvovan.talk.nano.GetUsersReq;
import com.zalvovan.talk.nano.InviteReq;
import com.zalvovan.talk.nano.JoinChannelReq;
import com.zalvovan.talk.nano.JoinRoomReq;
import com.zalvovan.talk.nano.LeaveChannelReq;
import com.zalvovan.talk.nano.LeaveRoomReq;
import com.zalvovan.talk.nano.Message;
import com.zalvovan.talk.nano.ModifyJoinInfoReq;
import com.zalvovan.talk.nano.ModifyRoomInfoReq;
import com.zalvovan.talk.nano.ModifyUserReq;
import com.zalvovan.talk.nano.NotificationSummaryReq;
import com.zalvovan.talk.nano.ReadNotificationReq;
import com.zalvovan.talk.nano.RegisterDeviceReq;
import com.zalvovan.talk.nano.RespondInvitationReq;
import com.zalvovan.talk.nano.RoomID;
import com.zalvovan.talk.nano.RoomInfo;
import com.zalvovan.talk.nano.SignInReq;
import com.zalvovan.talk.nano.SignOutReq;
import com.zalvovan.talk.nano.UnblockUserReq;
import com.zalvovan.talk.nano.UserInfo;
import com.zalvovan.talk.nano.WorldChatReq;

import java.io.IOException;
import java.util.List;

/**
 * Package-private, so only classes in this package can queue requests through it. Every request
 * method takes a trailing sequence that is copied into the packet untouched.
 */
class TalkSender {
    /**
     * Starts as the value from Configuration.getGameCode() when the sender is created. makeRoomID
     * reads it as the fallback game code for any room ID that lacks one.
     */
    private String gameGameCode = Configuration.getGameCode();

    /**
     * Replaces the fallback game code. makeRoomID is called inside each Runnable, not in the
     * calling method, so a request uses whatever value the field holds when its Runnable runs.
     */
    void setGameGameCode(String gameGameCode) {
        this.gameGameCode = gameGameCode;
    }

    /**
     * Parameters are final because the anonymous Runnable captures them. If channelTalkRoomID is
     * null, the request is sent with no channelId at all. Otherwise each part is copied only when
     * it carries a value. For example, a channel number of 0 leaves channelNo at its default, and
     * a null or empty world ID leaves worldId unset.
     */
    void joinChannelReq(final ChannelTalk.ChannelTalkRoomID channelTalkRoomID, final long sequence) {
        // The request is built inside run(), so argument objects are read when TalkUtils.run
        // executes the Runnable, not at call time.
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                JoinChannelReq req = new JoinChannelReq();
                if (channelTalkRoomID != null) {
                    ChannelID channelID = new ChannelID();
                    String worldID = channelTalkRoomID.getWorldID();
                    if (!TextUtils.isEmpty(worldID)) {
                        channelID.worldId = worldID;
                    }

                    String roomTag = channelTalkRoomID.getRoomTag();
                    if (!TextUtils.isEmpty(roomTag)) {
                        channelID.channelName = roomTag;
                    }

                    int channelNumber = channelTalkRoomID.getChannelNumber();
                    if (channelNumber != 0) {
                        channelID.channelNo = channelNumber;
                    }

                    req.channelId = channelID;
                }
                send(req, 5000, sequence);
            }
        });
    }

    /**
     * A UserInfo is always attached, even when extraData is null. In that case the server receives
     * an empty UserInfo instead of no userInfo field.
     */
    void modifyUserReq(final String extraData, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ModifyUserReq req = new ModifyUserReq();
                UserInfo userInfo = new UserInfo();
                if (extraData != null) {
                    userInfo.extraData = extraData;
                }

                req.userInfo = userInfo;
                send(req, 1020, sequence);
            }
        });
    }

    /**
     * Optional fields here are one-element arrays, so absence and a false or zero value can be
     * told apart. For example, receivePush = false still sends recvPush = {false}, while null
     * leaves the array unset.
     */
    void modifyJoinInfoReq(final Talk.TalkRoomID talkRoomID, final Boolean receivePush, final Long lastReadMessageIndex, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ModifyJoinInfoReq req = new ModifyJoinInfoReq();
                // A null talkRoomID still yields a RoomID carrying the fallback game code from
                // makeRoomID.
                req.roomId = makeRoomID(talkRoomID);

                if (receivePush != null) {
                    req.recvPush = new boolean[1];
                    // Auto-unboxing of the Boolean is safe here only because of the null check
                    // above.
                    req.recvPush[0] = receivePush;
                }

                if (lastReadMessageIndex != null) {
                    req.lastReadMessageIndex = new long[1];
                    req.lastReadMessageIndex[0] = lastReadMessageIndex;
                }

                send(req, 3030, sequence);
            }
        });
    }

    /**
     * Uses the same one-element-array presence pattern as modifyJoinInfoReq. Any non-null value is
     * sent, so maxUserCount 0 becomes maxUserCount = {0}, and an empty roomName string is sent as
     * {""}.
     */
    void modifyRoomInfoReq(final Talk.TalkRoomID talkRoomID, final String roomName, final String extraData, final Integer maxUserCount, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ModifyRoomInfoReq req = new ModifyRoomInfoReq();
                req.roomId = makeRoomID(talkRoomID);

                if (maxUserCount != null) {
                    req.maxUserCount = new int[1];
                    req.maxUserCount[0] = maxUserCount;
                }

                if (roomName != null) {
                    req.roomName = new String[1];
                    req.roomName[0] = roomName;
                }

                if (extraData != null) {
                    req.extraData = new String[1];
                    req.extraData[0] = extraData;
                }

                send(req, 3020, sequence);
            }
        });
    }

    /**
     * Unlike joinChannelReq, roomTag and channel number are copied without checks. Only the world
     * ID is skipped when null or empty.
     */
    void leaveChannelReq(final ChannelTalk.ChannelTalkRoomID channelTalkRoomID, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                LeaveChannelReq req = new LeaveChannelReq();
                if (channelTalkRoomID != null) {
                    ChannelID channelID = new ChannelID();
                    if (!TextUtils.isEmpty(channelTalkRoomID.getWorldID())) {
                        channelID.worldId = channelTalkRoomID.getWorldID();
                    }
                    channelID.channelName = channelTalkRoomID.getRoomTag();
                    channelID.channelNo = channelTalkRoomID.getChannelNumber();

                    req.channelId = channelID;
                }

                send(req, 5010, sequence);
            }
        });
    }

    /**
     * A null or empty user list leaves req.user unset. The pushHeader is sent only when it is
     * non-null and non-empty.
     */
    void leaveRoomReq(final Talk.TalkRoomID talkRoomID, final List<UserInfo> userInfoList, final String pushHeader, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                LeaveRoomReq req = new LeaveRoomReq();
                req.roomId = makeRoomID(talkRoomID);

                if (userInfoList != null && userInfoList.size() > 0) {
                    // Passing an array already sized to the list makes toArray fill and return
                    // that same array, and element order follows the list.
                    UserInfo[] userInfos = new UserInfo[userInfoList.size()];
                    req.user = userInfoList.toArray(userInfos);
                }

                if (!TextUtils.isEmpty(pushHeader)) {
                    req.pushHeader = pushHeader;
                }

                send(req, 2020, sequence);
            }
        });
    }

    /**
     * talkRoomIDList must be non-null because size() is called on it directly. Each entry is
     * converted in order by makeRoomID, so a list of two IDs yields a two-element roomId array,
     * and a null entry becomes a RoomID with only the fallback game code. The two Boolean flags
     * are set only when non-null.
     */
    void getRoomInfoReq(final List<Talk.TalkRoomID> talkRoomIDList, final Boolean needMyInfo, final Boolean needLastMessage, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetRoomInfoReq req = new GetRoomInfoReq();
                RoomID[] roomIDs = new RoomID[talkRoomIDList.size()];
                for (int i = 0; i < talkRoomIDList.size(); i++) {
                    roomIDs[i] = makeRoomID(talkRoomIDList.get(i));
                }
                req.roomId = roomIDs;

                if (needLastMessage != null) {
                    req.needLastMessage = needLastMessage;
                }

                if (needMyInfo != null) {
                    req.needMyInfo = needMyInfo;
                }

                send(req, 3010, sequence);
            }
        });
    }

    /**
     * Sizes the byte array to exactly getSerializedSize() and writes the message into it in one
     * pass. If writeTo throws an IOException, the stack trace is printed and the same buffer is
     * still returned.
     */
    private byte[] convert(MessageNano nano) {
        byte[] buffer = new byte[nano.getSerializedSize()];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buffer);
        try {
            nano.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return buffer;
    }

    /**
     * Every request ends here. It wraps the serialized payload with the service code "talk", the
     * message type chosen by the calling method, and the caller's sequence, then hands the packet
     * to TCPSession.send on whatever thread runs the Runnable.
     */
    private void send(MessageNano nano, int msgType, long sequence) {
        BasePacket packet = new BasePacket();
        packet.msgType = msgType;
        packet.serviceCode = "talk";
        packet.payload = convert(nano);
        packet.sequence = sequence;
        TCPSession.send(packet);
    }

    /**
     * roomType is always sent, including 0. byPid is set only when byPlayerID is non-null;
     * otherwise it stays at the protobuf default.
     */
    void getJoinedRoomIdsReq(final int roomType, final Boolean byPlayerID, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetJoinedRoomIdsReq req = new GetJoinedRoomIdsReq();
                req.roomType = roomType;

                if (byPlayerID != null) {
                    req.byPid = byPlayerID;
                }

                send(req, 3000, sequence);
            }
        });
    }

    /**
     * talkRoom must be non-null because its getters are called directly. Negative maxUserCount,
     * roomType and transmitType values mean "leave unset". For example, -1 is skipped, while 0 is
     * sent. failUnlessAllSuccess is always sent.
     */
    void createRoomReq(final List<UserInfo> userInfoList, final Talk.TalkRoom talkRoom, final boolean failUnlessAllSuccess, final String pushHeader, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                RoomInfo roomInfo = new RoomInfo();
                // The room ID comes from makeRoomID, so a room without its own game code gets this
                // sender's fallback game code.
                roomInfo.roomId = makeRoomID(talkRoom.getTalkRoomID());

                int maxUserCount = talkRoom.getMaxUserCount();
                if (maxUserCount >= 0) {
                    roomInfo.maxUserCount = maxUserCount;
                }

                int roomType = talkRoom.getRoomType();
                if (roomType >= 0) {
                    roomInfo.roomType = roomType;
                }

                String roomName = talkRoom.getRoomName();
                if (!TextUtils.isEmpty(roomName)) {
                    roomInfo.roomName = roomName;
                }

                String worldID = talkRoom.getWorldID();
                if (!TextUtils.isEmpty(worldID)) {
                    roomInfo.worldId = worldID;
                }

                String extraData = talkRoom.getExtraData();
                if (!TextUtils.isEmpty(extraData)) {
                    roomInfo.extraData = extraData;
                }

                int transmitType = talkRoom.getTransmitType();
                // The test > -1 is the same as >= 0, matching the checks on maxUserCount and
                // roomType above.
                if (transmitType > -1) {
                    roomInfo.transmitType = transmitType;
                }

                Talk.TalkRoom.TalkRoomOption talkRoomOption = talkRoom.getTalkRoomOption();
                if (talkRoomOption != null) {
                    // All five option flags are copied together whenever an option object exists.
                    // There is no per-flag presence check, so false values are sent as false.
                    RoomInfo.Option option = new RoomInfo.Option();
                    option.saveJoinInfo = talkRoomOption.isSaveJoinInfo();
                    option.saveMessages = talkRoomOption.isSaveMessage();
                    option.useNotification = talkRoomOption.isUseNotification();
                    option.canJoin = talkRoomOption.isCanJoin();
                    option.usePush = talkRoomOption.isUsePush();
                    roomInfo.option = option;
                }

                CreateRoomReq req = new CreateRoomReq();
                req.roomInfo = roomInfo;

                if (userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] userInfos = new UserInfo[userInfoList.size()];
                    req.user = userInfoList.toArray(userInfos);
                }

                req.failUnlessAllSuccess = failUnlessAllSuccess;

                if (!TextUtils.isEmpty(pushHeader)) {
                    req.pushHeader = pushHeader;
                }

                send(req, 2000, sequence);
            }
        });
    }

    /**
     * Same user-list and pushHeader handling as createRoomReq, but only a room ID is sent instead
     * of a full RoomInfo.
     */
    void joinRoomReq(final List<UserInfo> userInfoList, final Talk.TalkRoomID talkRoomID, final boolean failUnlessAllSuccess, final String pushHeader, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                JoinRoomReq req = new JoinRoomReq();
                req.roomId = makeRoomID(talkRoomID);

                if (userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] userInfos = new UserInfo[userInfoList.size()];
                    req.user = userInfoList.toArray(userInfos);
                }

                req.failUnlessAllSuccess = failUnlessAllSuccess;

                if (!TextUtils.isEmpty(pushHeader)) {
                    req.pushHeader = pushHeader;
                }

                send(req, 2010, sequence);
            }
        });
    }

    /**
     * Shared by every room-based request. roomTag is copied only when non-empty, and the game code
     * prefers the room ID's own value. For example, a talkRoomID whose getGameCode() returns null
     * gets this.gameGameCode instead.
     */
    private RoomID makeRoomID(Talk.TalkRoomID talkRoomID) {
        RoomID roomId = new RoomID();

        // Falls back to this sender's game code when the room ID gives none
        String gameCode = this.gameGameCode;
        if (talkRoomID != null) {
            String roomTag = talkRoomID.getRoomTag();
            if (!TextUtils.isEmpty(roomTag)) {
                roomId.roomTag = roomTag;
            }

            String tmpGameCode = talkRoomID.getGameCode();
            if (!TextUtils.isEmpty(tmpGameCode)) {
                gameCode = tmpGameCode;
            }
        }
        // Runs even when talkRoomID is null, so every RoomID built here carries a game code field,
        // set from the fallback when nothing else is given.
        roomId.gameCode = gameCode;

        return roomId;
    }

    /**
     * The inviter UserInfo and the accept flag are sent as given. The message is attached only
     * when talkMessage is non-null, and roomId is always built through makeRoomID.
     */
    void respondInvitationReq(final UserInfo userInfo, final boolean accept, final Talk.TalkMessage talkMessage, final Talk.TalkRoomID talkRoomID, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                RespondInvitationReq req = new RespondInvitationReq();
                req.inviter = userInfo;
                req.accept = accept;

                if (talkMessage != null) {
                    req.message = makeMessage(talkMessage);
                }

                req.roomId = makeRoomID(talkRoomID);

                send(req, 7010, sequence);
            }
        });
    }

    /**
     * Invitees are sent only when the list is non-empty, and the optional message is built by
     * makeMessage only when non-null.
     */
    void inviteReq(final Talk.TalkRoomID talkRoomID, final List<UserInfo> userInfoList, final Talk.TalkMessage talkMessage, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                InviteReq req = new InviteReq();
                req.roomId = makeRoomID(talkRoomID);

                if (talkMessage != null) {
                    req.message = makeMessage(talkMessage);
                }

                if (userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] userInfos = new UserInfo[userInfoList.size()];
                    req.invitee = userInfoList.toArray(userInfos);
                }

                send(req, 7000, sequence);
            }
        });
    }

    /**
     * index and count are copied only when positive. For example, index 0 or count -1 leaves
     * firstIndex or count at the protobuf default. The two Boolean flags are sent only when
     * non-null.
     */
    void getMessagesReq(final Talk.TalkRoomID talkRoomID, final long index, final int count, final Boolean forwardOrder, final Boolean originMessage, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetMessagesReq req = new GetMessagesReq();
                req.roomId = makeRoomID(talkRoomID);
                if (index > 0) {
                    req.firstIndex = index;
                }

                if (count > 0) {
                    req.count = count;
                }

                if (forwardOrder != null) {
                    req.forwardOrder = forwardOrder;
                }

                if (originMessage != null) {
                    req.originMessage = originMessage;
                }

                send(req, 4010, sequence);
            }
        });
    }

    /**
     * The caller's UserInfo object is placed into the request as is.
     */
    void signInReq(final UserInfo userInfo, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                SignInReq req = new SignInReq();
                req.userInfo = userInfo;
                send(req, 1000, sequence);
            }
        });
    }

    /**
     * The request carries no fields, so only the message type and sequence in the packet
     * distinguish it.
     */
    void signOutReq(final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                SignOutReq req = new SignOutReq();
                send(req, 1011, sequence);
            }
        });
    }

    /**
     * talkMessage must be non-null because makeMessage reads it directly. targetFilter is set only
     * when sessionProperties is non-null, and an empty array is still assigned.
     */
    void worldChatReq(final Talk.TalkMessage talkMessage, final SessionProperty[] sessionProperties, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                Message message = makeMessage(talkMessage);

                WorldChatReq req = new WorldChatReq();
                req.message = message;
                if (sessionProperties != null) {
                    req.targetFilter = sessionProperties;
                }

                send(req, 8010, sequence);
            }
        });
    }

    /**
     * Builds the channel ID the same way as leaveChannelReq: the world ID is checked for
     * emptiness, but roomTag and channel number are copied unconditionally. The message must be
     * non-null, and the toChannelSet and target-filter fields are optional.
     */
    void channelChatReq(final ChannelTalk.ChannelTalkRoomID channelTalkRoomID, final Talk.TalkMessage talkMessage, final Boolean toChannelSet, final SessionProperty[] sessionProperties, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                Message message = makeMessage(talkMessage);

                ChannelChatReq req = new ChannelChatReq();
                if (channelTalkRoomID != null) {
                    ChannelID channelID = new ChannelID();
                    if (!TextUtils.isEmpty(channelTalkRoomID.getWorldID())) {
                        channelID.worldId = channelTalkRoomID.getWorldID();
                    }
                    channelID.channelName = channelTalkRoomID.getRoomTag();
                    channelID.channelNo = channelTalkRoomID.getChannelNumber();
                    req.channelId = channelID;
                }

                req.message = message;

                if (toChannelSet != null) {
                    req.toChannelSet = toChannelSet;
                }

                if (sessionProperties != null) {
                    req.targetFilter = sessionProperties;
                }

                send(req, 5020, sequence);
            }
        });
    }

    /**
     * Requires a non-null talkMessage. Index and timestamp are copied only when non-zero, and
     * string fields only when non-empty. messageType and contentType are always copied, so a value
     * of 0 is written explicitly.
     */
    private Message makeMessage(Talk.TalkMessage talkMessage) {
        Message result = new Message();

        long index = talkMessage.getIndex();
        if (index != 0) {
            result.index = index;
        }

        String payload = talkMessage.getPayload();
        if (!TextUtils.isEmpty(payload)) {
            result.payload = payload;
        }

        String extraData = talkMessage.getExtraData();
        if (!TextUtils.isEmpty(extraData)) {
            result.extraData = extraData;
        }

        int messageType = talkMessage.getMessageType();
        result.messageType = messageType;

        int contentType = talkMessage.getContentType();
        result.contentType = contentType;

        String lang = talkMessage.getLang();
        if (!TextUtils.isEmpty(lang)) {
            result.lang = lang;
        }

        long timestamp = talkMessage.getTimestamp();
        if (timestamp != 0) {
            result.timestamp = timestamp;
        }

        String originPayload = talkMessage.getOriginPayload();
        if (!TextUtils.isEmpty(originPayload)) {
            result.originPayload = originPayload;
        }

        return result;
    }

    /**
     * Sends msgType 4000. pushHeader is set only when non-empty, as in the other requests. A ttl
     * of 0 is treated as unset.
     */
    void chatReq(final Talk.TalkRoomID talkRoomID, final Talk.TalkMessage talkMessage, final String pushHeader, final int ttl, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ChatReq req = new ChatReq();
                req.roomId = makeRoomID(talkRoomID);
                // talkMessage must be non-null because makeMessage dereferences it without a
                // check.
                req.message = makeMessage(talkMessage);
                if (!TextUtils.isEmpty(pushHeader)) {
                    req.pushHeader = pushHeader;
                }

                if (ttl != 0) {
                    req.ttl = ttl;
                }

                send(req, 4000, sequence);
            }
        });
    }

    /**
     * The gameCode argument is assigned directly, with no emptiness check and no fallback to this
     * sender's stored game code.
     */
    void getJoinedChannelsReq(final String gameCode, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetJoinedChannelsReq req = new GetJoinedChannelsReq();
                req.gameCode = gameCode;
                send(req, 5030, sequence);
            }
        });
    }

    /**
     * The given UserInfo identifies the user to block and is placed into the request unchanged.
     */
    void blockUserReq(final UserInfo userInfo, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                BlockUserReq req = new BlockUserReq();
                req.user = userInfo;
                send(req, 9000, sequence);
            }
        });
    }

    /**
     * Mirrors blockUserReq, using a different request class and message type.
     */
    void unblockUserReq(final UserInfo userInfo, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                UnblockUserReq req = new UnblockUserReq();
                req.user = userInfo;
                send(req, 9003, sequence);
            }
        });
    }

    /**
     * Sends an empty request, so only the message type and sequence identify it.
     */
    void getBlockHistoryReq(final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetBlockHistoryReq req = new GetBlockHistoryReq();
                send(req, 9006, sequence);
            }
        });
    }

    /**
     * Each string is copied only when non-null and non-empty, and an empty one is left at the
     * protobuf default. osType and forced are always sent, including 0 and false.
     */
    void registerDeviceReq(final String gameCode, final String cid, final String cpid, final String gpid, final String deviceKey, final String lang, final int osType, final boolean forced, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                RegisterDeviceReq req = new RegisterDeviceReq();

                if (!TextUtils.isEmpty(gameCode)) {
                    req.gameCode = gameCode;
                }

                if (!TextUtils.isEmpty(cid)) {
                    req.cid = cid;
                }

                if (!TextUtils.isEmpty(cpid)) {
                    req.cpid = cpid;
                }

                if (!TextUtils.isEmpty(gpid)) {
                    req.gpid = gpid;
                }

                if (!TextUtils.isEmpty(deviceKey)) {
                    req.deviceKey = deviceKey;
                }

                if (!TextUtils.isEmpty(lang)) {
                    req.lang = lang;
                }

                req.osType = osType;
                req.forced = forced;

                send(req, 10000, sequence);
            }
        });
    }

    /**
     * Unlike getJoinedRoomIdsReq, byPlayerID is a primitive here, so byPid is always sent, even
     * when false.
     */
    void getSimpleJoinedRoomsReq(final int roomType, final boolean byPlayerID, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetSimpleJoinedRoomsReq req = new GetSimpleJoinedRoomsReq();
                req.roomType = roomType;
                req.byPid = byPlayerID;
                send(req, 3004, sequence);
            }
        });
    }

    /**
     * The notice type is always sent, including 0.
     */
    void notificationSummaryReq(final int noticeType, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                NotificationSummaryReq req = new NotificationSummaryReq();
                req.type = noticeType;
                send(req, 4030, sequence);
            }
        });

    }

    /**
     * Follows the same rules as getMessagesReq: index and count are sent only when positive, and
     * forwardOrder only when non-null. The notice type is always set.
     */
    void getNotificationsReq(final int noticeType, final long index, final int count, final Boolean forwardOrder, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetNotificationsReq req = new GetNotificationsReq();
                req.type = noticeType;

                if (index > 0) {
                    req.firstIndex = index;
                }

                if (count > 0) {
                    req.count = count;
                }

                if (forwardOrder != null) {
                    req.forwardOrder = forwardOrder;
                }

                send(req, 4040, sequence);
            }
        });
    }

    /**
     * Both the notice type and lastReadMessageIndex are sent unconditionally, so an index of 0 is
     * sent as 0.
     */
    void readNotificationReq(final int noticeType, final long lastReadMessageIndex, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ReadNotificationReq req = new ReadNotificationReq();
                req.type = noticeType;
                req.messageIndex = lastReadMessageIndex;

                send(req, 4050, sequence);
            }
        });
    }

    /**
     * Sends an empty request, identified only by its message type and sequence.
     */
    void getChatPushOnOffReq(final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetChatPushOnOffReq req = new GetChatPushOnOffReq();
                send(req, 12000, sequence);
            }
        });
    }

    /**
     * The on/off flag is always sent, so false explicitly turns chat push off.
     */
    void chatPushOnOffReq(final boolean receiveChattingPush, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                ChatPushOnOffReq req = new ChatPushOnOffReq();
                req.onOff = receiveChattingPush;

                send(req, 11000, sequence);
            }
        });
    }

    /**
     * A null or empty list sends a request with no users. Otherwise the users are sent in list
     * order.
     */
    void getUsersReq(final List<UserInfo> userInfoList, final long sequence) {
        TalkUtils.run(new Runnable() {
            @Override
            public void run() {
                GetUsersReq req = new GetUsersReq();

                if (userInfoList != null && userInfoList.size() > 0) {
                    UserInfo[] userInfos = new UserInfo[userInfoList.size()];
                    req.users = userInfoList.toArray(userInfos);
                }

                send(req, 1030, sequence);
            }
        });
    }
}
