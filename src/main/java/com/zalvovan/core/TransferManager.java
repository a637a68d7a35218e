/*
 * Keeps one ITransfer per kit name and delivers each message to the one whose kit name equals the
 * message's receiver. ClassLoader.register fills the map through addTransfer, and send only reads
 * it.
 */
package com.zalvovan.core;

import com.zalvovan.Log;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.Transfer;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes Transfer messages to the ITransfer kit named by the receiver.
 */
public class TransferManager {
    private static final String TAG = TransferManager.class.getSimpleName();

    /**
     * Keyed by getKitName(), so a later transfer with the same name replaces the earlier one.
     * HashMap is not thread-safe, so every access here holds the instance lock.
     */
    private final Map<String, ITransfer> transfers = new HashMap<String, ITransfer>();

    public static TransferManager getInstance() {
        return TransferManagerHolder.instance;
    }

    private TransferManager() {}

    public synchronized void addTransfer(ITransfer transfer) {
        if (transfer != null && transfer.getKitName() != null) {
            transfers.put(transfer.getKitName(), transfer);
        }
    }

    /**
     * @return 0 when the receiver got the message, 1 when there is no message or no such receiver
     */
    public int send(Transfer.TransferMessage transferMessage) {
        if (transferMessage == null) {
            return 1;
        }

        ITransfer transfer;
        // Only the lookup holds the lock; onReceived runs after it is released, so a slow receiver
        // does not hold up other senders or registrations.
        synchronized (this) {
            transfer = transfers.get(transferMessage.receiver);
        }

        // A null receiver lands here too, since addTransfer never stores a null key.
        if (transfer == null) {
            Log.d(TAG, "No receiver : " + transferMessage.receiver);
            return 1;
        }

        transfer.onReceived(transferMessage);
        return 0;
    }

    private static class TransferManagerHolder {
        static final TransferManager instance = new TransferManager();
    }
}
