/*
 * Collects string constants shared by the billing classes: JSON key names, item-type and
 * store-type values, zone types and server request parameter names. Within these files,
 * ConsumeData, MarketSubscriptionInfoItem and PreVerifyData read or write JSON through some of the
 * keys, and IAPSku uses the item-type values.
 */
package net.zalvovan.m.billing.raven.refer;

public class IAPConsts {
	public static final String KEY_SDK_VER					= "sdkVer";
	public static final String KEY_PLATFORM_ID              = "platformId";

	public static final String ZONE_TYPE__REL					= "real";
	public static final String ZONE_TYPE__DEV					= "dev";
	
    public static final String KEY_APPID                   	= "applicationId";
    public static final String KEY_NMDEVICE_KEY            	= "nmDeviceKey";
    public static final String KEY_ADID            		 	= "adid";
    public static final String KEY_APPSET_ID               	= "appSetId";
    public static final String KEY_IP_ADDR                 	= "ipaddr";
	public static final String KEY_ITEMID				   	= "itemId";
	public static final String KEY_PRODUCTID				= "productId";
    public static final String KEY_ITEM_TYPE               	= "itemType";
	public static final String KEY_KIND_TYPE				= "kindType";
	public static final String KEY_TRANSACTIONID         	= "transactionId";
	/**
	 * These two keys are distinct. ConsumeData takes the "originTransactionId" value as a record's
	 * transactionId, ahead of "transactionId", and the "originalTransactionId" value as its
	 * originalTransactionId, so swapping the constants changes which ids are parsed.
	 */
	public static final String KEY_ORIGINAL_TRANSACTION_ID	= "originalTransactionId";
	public static final String KEY_ORIGIN_TRANSACTION_ID	= "originTransactionId";
	public static final String KEY_ORIGIN_SUBS_KEY			= "originSubsKey";
	public static final String KEY_PAYMENTSTATE				= "paymentState";
	public static final String KEY_PURCHASE_STATE			= "purchaseState";
    /**
     * The key is "expiryTimeMillis"; ConsumeData keeps its value as a string, "0" when absent.
     */
    public static final String KEY_EXPIRYDATETIME          	= "expiryTimeMillis";
	public static final String KEY_SIGNATURE				= "signature";
	public static final String KEY_PURCHASEDATA         	= "purchaseData";
	public static final String KEY_RECEIPT					= "receiptData";
	public static final String KEY_TOKEN					= "token";
	public static final String KEY_IS_PREVERIFIED			= "isPreverified";
    public static final String KEY_STORE_TYPE              	= "storeType";
	public static final String KEY_STORE_COUNTRY 			= "storeCountry";
    /**
     * IAPSku sets itemType to ITEM_TYPE_SUBS when KIND_TYPE is "S" and to ITEM_TYPE_INAPP for any
     * other KIND_TYPE value.
     */
    public static final String ITEM_TYPE_INAPP             	= "inapp";
    public static final String ITEM_TYPE_SUBS              	= "subs";
	public static final String STORE_TYPE_GOOGLEPLAY       	= "googleplay";
    
    /**
     * MarketSubscriptionInfoItem writes the product code and both subscription status keys, and
     * PreVerifyData reads and writes the currency code and amount micros keys.
     */
    public static final String KEY_MARKET_PRODUCT_CODE              = "marketProductCode";
    public static final String KEY_TRANSACTIONID_ONMARKET         	= "marketTID";
    public static final String KEY_AMOUNT_MICROS_ONMARKET 			= "amountMicrosOnMarket";
    public static final String KEY_CURRENCY_CODE_ONMARKET 			= "currencyCodeOnMarket";
	public static final String KEY_MARKET_SUBSCRIPTION_STATUS 		= "marketSubscriptionStatus";
	public static final String KEY_MARKET_SUBSCRIPTION_STATUS_STRING = "marketSubscriptionStatusString";
	public static final String KEY_ORIGINAL_JSON_ONMARKET			= "originalJsonOnMarket";
	public static final String KEY_IS_PLAYBILLING					= "isPlayBilling";
	public static final String KEY_MARKET_GROUP_ID 					= "marketGroupId";
	
	/*
	 * For server API param
	 */
	public static final String PARAM_REQ_LIST = "param";
	public static final String PARAM_REQ_GAME_CD = "gameCode";
	public static final String PARAM_REQ_BODY = "body";
}
