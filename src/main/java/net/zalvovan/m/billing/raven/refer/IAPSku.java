/*
 * Models one sellable product read from a server JSON object with upper-case keys, plus getters,
 * setters and a copy constructor. The JSON constructor derives the display amount and, from
 * KIND_TYPE, the item type and an optional SkuSubscription. Two serializers write the product back
 * under mostly the same keys but differ: the instance method URL-encodes the currency symbol and
 * display amount and writes the item type, while the static one writes them raw and writes the
 * source instead.
 */
package net.zalvovan.m.billing.raven.refer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPSku {

	private String itemId = "";
	private String productId = "";
	private String amount = "";
	private long amountMicros = 0L;
	private String currencyCd = "";
	private String currencySymbol = "";
	private String dispAmount = ""; 	// currencySymbol + amount
	private String dispName = "";
	private String dispNote = "";
	
	/**
	 * Never read from JSON, so it keeps this default unless setSource or the copy constructor
	 * changes it.
	 */
	private String source = "zalvovan";
	
	private String itemType = ""; 		// inapp/subs
	private String kindType = "D"; 		// product kind type(N:비소모성/D:소모성/S:정기결제)
	private String itemGroupId = ""; 	// group id
	private String productGroupId = ""; // market group id
	private SkuSubscription skuSubscription = null; // subscription info

	public IAPSku() { 
	}
	
	/**
	 * Copies field by field through the getters; skuSubscription is assigned by reference, so the
	 * copy and the source share one SkuSubscription object.
	 */
	public IAPSku(IAPSku src) {
		this.itemId = src.getItemId();
		this.productId = src.getProductId();
		this.amount = src.getAmount();
		this.amountMicros = src.getAmountMicros();
		this.currencyCd = src.getCurrencyCd();
		this.currencySymbol = src.getCurrencySymbol();
		this.dispAmount = src.getDispAmount();
		this.dispName = src.getDispName();
		this.dispNote = src.getDispNote();
		this.source = src.getSource();
		this.itemType = src.getItemType();
		this.kindType = src.getKindType();
		this.itemGroupId = src.getItemGroupId();
		this.productGroupId = src.getProductGroupId();
		this.skuSubscription = src.getSkuSubscription();
	}
	
	/**
	 * optString and optLong return "" and 0 for missing keys, so absent fields become empty
	 * instead of failing. The amount comes from DISP_AMOUNT; AMOUNT is not read.
	 */
	public IAPSku(JSONObject jsonObject) {
		this.itemId 	= jsonObject.optString("PRODUCT_NO"); 
		this.productId 	= jsonObject.optString("STORE_PRODUCT_NO");
		this.dispName 	= jsonObject.optString("PRODUCT_NAME");
		this.dispNote 	= jsonObject.optString("PRODUCT_NOTE");
		this.amount		= jsonObject.optString("DISP_AMOUNT");
		this.amountMicros 	= jsonObject.optLong("AMOUNT_MICROS");
		this.currencyCd 	= jsonObject.optString("CURRENCY_CD");
		this.currencySymbol = jsonObject.optString("CURRENCY_SYMBOL");
		// Computed once here, e.g. symbol "$" and amount "0.99" give "$0.99"; later setAmount or
		// setCurrencySymbol calls do not recompute it.
		this.dispAmount = currencySymbol + amount;
		this.itemGroupId 	= jsonObject.optString("PRODUCT_GROUP_ID");
		this.productGroupId = jsonObject.optString("MARKET_GROUP_ID");

		// Without a KIND_TYPE key, kindType stays "D" and itemType stays empty. With one, only "S"
		// makes a subscription, and every other value, not just "N" or "D", maps to inapp.
		if(jsonObject.has("KIND_TYPE")) {
			this.kindType = jsonObject.optString("KIND_TYPE", "D"); // "N","D","S"
			if(kindType.equals("S")) {
				this.itemType = IAPConsts.ITEM_TYPE_SUBS;
				String targetType = jsonObject.optString("TARGET_TYPE");
				String dcTargetType = jsonObject.optString("DISCOUNT_TARGET_TYPE");
				// Created only for "S"; for any other kind skuSubscription stays null.
				this.skuSubscription = new SkuSubscription(targetType, dcTargetType);
			} else {
				this.itemType = IAPConsts.ITEM_TYPE_INAPP;
			}
		}
	}
	
	public String getItemId() {
		return itemId;
	}
	public String getProductId() {
		return productId;
	}
	public String getAmount() {
		return amount;
	}
	public long getAmountMicros() {
		return amountMicros;
	}
	public String getCurrencyCd() {
		return currencyCd;
	}
	public String getCurrencySymbol() {
		return currencySymbol;
	}
	public String getDispName() {
		return dispName;
	}
	public String getDispNote() {
		return dispNote;
	}
	public String getSource() {
		return source;
	}
	public String getDispAmount() {
		return dispAmount;
	}
	public String getKindType() {
		return kindType;
	}
	public String getItemType() {
		return itemType;
	}
	public String getItemGroupId() {
		return itemGroupId;
	}
	public String getProductGroupId() {
		return productGroupId;
	}
	public SkuSubscription getSkuSubscription() {
		return skuSubscription;
	}
	
	/**
	 * Returns null when there is no subscription; org.json's put with a null value leaves the key
	 * out, so the serializers then omit SUBSCRIPTION_INFO.
	 */
	public JSONObject getSkuSubscriptionJsonObject() {
		JSONObject obj = null;
		if(null != skuSubscription) {
			obj = skuSubscription.toJsonObject();
		}
		return obj;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setDispName(String dispName) {
		this.dispName = dispName;
	}
	public void setDispNote(String dispNote) {
		this.dispNote = dispNote;
	}
	public void setCurrencyCd(String currencyCd) {
		this.currencyCd = currencyCd;
	}
	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public void setAmountMicros(long amountMicros) {
		this.amountMicros = amountMicros;
	}
	/**
	 * After construction dispAmount no longer follows amount or currencySymbol, so callers
	 * changing the price must set it as well.
	 */
	public void setDispAmount(String dispAmount) {
		this.dispAmount = dispAmount;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setSkuSubscription(SkuSubscription sub) {
		this.skuSubscription = sub;
	}
	
	/**
	 * URL-encodes with UTF-8, e.g. "$0.99" becomes "%240.99". itemType goes out as
	 * PRODUCT_TYPE_CD, and source is not written.
	 */
	public JSONObject getJSONObject() throws JSONException, UnsupportedEncodingException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("PRODUCT_NO", itemId);
		jsonObject.put("STORE_PRODUCT_NO", productId);
		jsonObject.put("AMOUNT", amount);
		jsonObject.put("AMOUNT_MICROS", amountMicros);
		jsonObject.put("CURRENCY_CD", currencyCd);

		jsonObject.put("CURRENCY_SYMBOL", 	URLEncoder.encode(currencySymbol, "UTF-8"));
		jsonObject.put("DISP_AMOUNT", 		URLEncoder.encode(dispAmount, "UTF-8"));

		jsonObject.put("PRODUCT_NAME", 		dispName);
		jsonObject.put("PRODUCT_NOTE", 		dispNote);
		
		jsonObject.put("PRODUCT_TYPE_CD", 			itemType);
		jsonObject.put("KIND_TYPE", 		kindType);
		jsonObject.put("PRODUCT_GROUP_ID", 		itemGroupId);
		jsonObject.put("MARKET_GROUP_ID", 	productGroupId);
		jsonObject.put("SUBSCRIPTION_INFO", getSkuSubscriptionJsonObject());
		
		return jsonObject;
	}

	/**
	 * Unlike the instance method, it writes the currency symbol and display amount unencoded, adds
	 * SOURCE and leaves out PRODUCT_TYPE_CD, so it cannot throw UnsupportedEncodingException.
	 */
	public static JSONObject getJSONObject(IAPSku sku) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("PRODUCT_NO", sku.getItemId());
		jsonObject.put("STORE_PRODUCT_NO", sku.getProductId());
		jsonObject.put("AMOUNT", sku.getAmount());
		jsonObject.put("AMOUNT_MICROS", sku.getAmountMicros());
		jsonObject.put("CURRENCY_CD", sku.getCurrencyCd());
		jsonObject.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
		jsonObject.put("DISP_AMOUNT", sku.getDispAmount());
		jsonObject.put("PRODUCT_NAME", sku.getDispName());
		jsonObject.put("PRODUCT_NOTE", sku.getDispNote());
		
		jsonObject.put("SOURCE", 		sku.getSource());
		jsonObject.put("KIND_TYPE", 	sku.getKindType());
		jsonObject.put("PRODUCT_GROUP_ID", 	sku.getItemGroupId());
		jsonObject.put("MARKET_GROUP_ID", 	sku.getProductGroupId());
		jsonObject.put("SUBSCRIPTION_INFO", sku.getSkuSubscriptionJsonObject());
		
		return jsonObject;
	}
}
