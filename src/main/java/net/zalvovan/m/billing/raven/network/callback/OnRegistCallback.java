package net.zalvovan.m.billing.raven.network.callback;

/**
 * Regist result callback
 */
public interface OnRegistCallback {
    /**
     * @param resCode result code of the billing server, or the transport error code
     * @param data response body
     */
    void onRegist(int resCode, String data);
}
