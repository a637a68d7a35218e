package com.zalvovan.plugin;

import android.os.Bundle;

import com.zalvovan.core.TransferManager;

/**
 * Messages between the kits. A message goes to the ITransfer whose kit name is its receiver.
 */
public class Transfer {
    /**
     * @return 0 when the receiver got the message, else non-zero
     */
    public static int send(TransferMessage transferMessage) {
        // Delivery is done by TransferManager; the value it returns is passed back unchanged.
        return TransferManager.getInstance().send(transferMessage);
    }

    /**
     * A plain mutable holder. Any field the sender leaves unset stays null or 0, and toString
     * prints the Bundles through their own toString.
     */
    public static class TransferMessage {
        public String sender;
        public String receiver;
        public String action;
        public int requestCode;
        /** 0 request, 1 response */
        public int type;
        public int resultCode;
        public Bundle requestParams;
        public Bundle resultData;

        @Override
        public String toString() {
            return "TransferMessage{" +
                    "sender=" + sender +
                    ", receiver=" + receiver +
                    ", action=" + action +
                    ", requestCode=" + requestCode +
                    ", type=" + type +
                    ", resultCode=" + resultCode +
                    ", requestParams=" + requestParams +
                    ", resultData=" + resultData +
                    "}";
        }
    }
}
