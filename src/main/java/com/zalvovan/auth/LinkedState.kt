package com.zalvovan.auth

/**
 * How a channel credential relates to the current player (Auth.fetchLinkedStateWithCredential).
 */
enum class LinkedState {
    /**
     * ChannelManager answers NONE and ERROR through its unknown-state case.
     */
    NONE,
    ERROR,
    LINK_CURRENT_PLAYER,
    PRESERVE_CURRENT_PLAYER,
    LOAD_NEW_PLAYER,
    LOAD_EXIST_PLAYER
}
