package com.zalvovan.plugin;

/**
 * A kit that receives Transfer messages addressed to its kit name.
 */
public interface ITransfer {
    /**
     * Transfer messages addressed to this exact name are delivered to onReceived.
     */
    String getKitName();

    void onReceived(Transfer.TransferMessage transferMessage);
}
