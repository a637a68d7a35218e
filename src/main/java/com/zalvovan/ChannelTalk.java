package com.zalvovan;

/**
 * Channel talk data types.
 */
public class ChannelTalk {

    /**
     * Identifies a talk channel by world ID, room tag (the channel name) and channel number.
     */
    public static class ChannelTalkRoomID {
        /**
         * Only getters exist here, so an instance from the implicit constructor reads null, null
         * and 0.
         */
        private String worldID;
        private String roomTag;
        private int channelNumber;

        public String getWorldID() {
            return worldID;
        }

        public String getRoomTag() {
            return roomTag;
        }

        public int getChannelNumber() {
            return channelNumber;
        }
    }
}
