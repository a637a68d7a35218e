package com.zalvovan.plugin;

import com.zalvovan.core.nano.BasePacket;

/**
 * A kit that uses the TCP session: it receives the packets of its service code.
 */
public interface ITCPSession extends IRequest {
    /**
     * This is the key in TCPSession's kit map. An empty code is never registered, and a later kit
     * with the same code replaces the earlier one.
     */
    String getServiceCode();

    void onSessionSignInCompleted();

    void onReceived(BasePacket basePacket);

    void onDisconnected();
}
