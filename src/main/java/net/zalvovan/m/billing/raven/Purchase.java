package net.zalvovan.m.billing.raven;

/**
 * A purchase made on the market, with the transaction id of the billing server it belongs to.
 * String getters never return null.
 */
public interface Purchase {
    long getTransactionId();

    /**
     * The transaction id and the pre-verified flag are the only values that change after a
     * purchase is built.
     */
    void setTransactionId(long transactionId);

    String getProductId();

    String getMarketGroupId();

    String getToken();

    String getTransactionIdOnMarket();

    /**
     * Micros as decimal text, e.g. "5500000000" for 5,500.
     */
    String getAmountMicrosOnMarket();

    String getCurrencyCodeOnMarket();

    String getStoreType();

    /**
     * Market purchase state: 1 purchased, 2 pending (Google Play's Purchase.PurchaseState).
     */
    int getPurchaseState();

    String getOriginalJsonOnMarket();

    /**
     * The market's receipt (the original purchase JSON) that the game server verifies.
     */
    String getPurchaseData();

    boolean isPreVerified();

    void setPreVerified(boolean preVerified);

    String toJSONString();
}
