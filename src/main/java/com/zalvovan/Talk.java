/*
 * Plain data holders for chat. TalkRoomID names a room and TalkUser a sender. TalkMessage carries
 * one message and points to its sender through the TalkUser set with setTalkUser. TalkRoom
 * describes a room with its TalkRoomID and a nested TalkRoomOption. None of these classes shares
 * state or validates input. Only the room ID, the user and the message have setters and toString,
 * while TalkRoom and TalkRoomOption offer getters only.
 */
package com.zalvovan;

/**
 * Talk (chat) data types: the room ID, the user, the message and the room.
 */
public class Talk {

    /**
     * Identifies a talk room by its room tag. An empty game code means the game code of the
     * sender is used.
     */
    public static class TalkRoomID {
        private String roomTag;
        /**
         * A new TalkRoomID has a null gameCode, and this class has no setter for it.
         */
        private String gameCode;

        /**
         * Leaves both fields null; roomTag is filled through setRoomTag.
         */
        public TalkRoomID() {
        }

        public String getRoomTag() {
            return roomTag;
        }

        public void setRoomTag(String roomTag) {
            this.roomTag = roomTag;
        }

        public String getGameCode() {
            return gameCode;
        }

        /**
         * Values are wrapped in single quotes, so a null field prints as 'null' and an empty one
         * as ''.
         */
        @Override
        public String toString() {
            return "TalkRoomID{" +
                    "roomTag='" + roomTag + '\'' +
                    ", gameCode='" + gameCode + '\'' +
                    '}';
        }
    }

    /**
     * A talk user: player ID and character ID.
     */
    public static class TalkUser {
        private String playerID;
        private String characterID;

        /**
         * Both IDs stay null until their setters are called.
         */
        public TalkUser() {
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getCharacterID() {
            return characterID;
        }

        public void setCharacterID(String characterID) {
            this.characterID = characterID;
        }

        @Override
        public String toString() {
            return "TalkUser{" +
                    "playerID='" + playerID + '\'' +
                    ", characterID='" + characterID + '\'' +
                    '}';
        }
    }

    /**
     * A talk message. The index orders the messages of one room.
     */
    public static class TalkMessage {
        private TalkUser user;
        /**
         * A long that defaults to 0 when never set, so two messages whose index was never set
         * compare as equal in order.
         */
        private long index;
        private String payload;
        private String extraData;
        private int messageType;
        private int contentType;
        private String lang;
        private long timestamp;
        /**
         * Stored and exposed through its getter but left out of toString, so logged messages don't
         * show it.
         */
        private String originPayload;

        public TalkMessage() {
        }

        public TalkUser getUser() {
            return user;
        }

        /**
         * This setter pairs with getUser even though the names differ.
         */
        public void setTalkUser(TalkUser user) {
            this.user = user;
        }

        public long getIndex() {
            return index;
        }

        public void setIndex(long index) {
            this.index = index;
        }

        public String getPayload() {
            return payload;
        }

        public void setPayload(String payload) {
            this.payload = payload;
        }

        public String getExtraData() {
            return extraData;
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        public int getMessageType() {
            return messageType;
        }

        public void setMessageType(int messageType) {
            this.messageType = messageType;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getLang() {
            return lang;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getOriginPayload() {
            return originPayload;
        }

        public void setOriginPayload(String originPayload) {
            this.originPayload = originPayload;
        }

        /**
         * The user prints through TalkUser.toString, and a null user prints as "user=null".
         */
        @Override
        public String toString() {
            return "TalkMessage{" +
                    "user=" + user +
                    ", index=" + index +
                    ", payload='" + payload + '\'' +
                    ", extraData='" + extraData + '\'' +
                    ", messageType=" + messageType +
                    ", contentType=" + contentType +
                    ", lang='" + lang + '\'' +
                    ", timestamp=" + timestamp +
                    '}';
        }
    }

    /**
     * A talk room. The numbers default to -1, which means "not given".
     */
    public static class TalkRoom {
        private TalkRoomID talkRoomID;
        private int maxUserCount = -1;
        private int roomType = -1;
        private String roomName;
        private String worldID;
        private String extraData;
        private int transmitType = -1;
        /**
         * Null until filled, so callers must check it before reading the option flags.
         */
        private TalkRoomOption talkRoomOption;

        public TalkRoomID getTalkRoomID() {
            return talkRoomID;
        }

        public int getMaxUserCount() {
            return maxUserCount;
        }

        public int getRoomType() {
            return roomType;
        }

        public String getRoomName() {
            return roomName;
        }

        public String getWorldID() {
            return worldID;
        }

        public String getExtraData() {
            return extraData;
        }

        public int getTransmitType() {
            return transmitType;
        }

        public TalkRoomOption getTalkRoomOption() {
            return talkRoomOption;
        }

        /**
         * Room options.
         */
        public static class TalkRoomOption {
            /**
             * All five flags start false, and the class has no setters for them.
             */
            private boolean saveJoinInfo;
            private boolean saveMessage;
            private boolean useNotification;
            private boolean canJoin;
            private boolean usePush;

            public boolean isSaveJoinInfo() {
                return saveJoinInfo;
            }

            public boolean isSaveMessage() {
                return saveMessage;
            }

            public boolean isUseNotification() {
                return useNotification;
            }

            public boolean isCanJoin() {
                return canJoin;
            }

            public boolean isUsePush() {
                return usePush;
            }
        }
    }
}
