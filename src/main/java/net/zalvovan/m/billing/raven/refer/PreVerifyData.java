/*
 * Holds one pre-verification result read from a server JSON object and writes the same fields back
 * out with toJsonObject.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class PreVerifyData {
	/** 거래id */
	public long transactionId = 0L;
	/** 원거래ID */
	public long originalTransactionId;
	/** 회원uuid */
	public String userKey;
	/** =0 : SUCCESS, 그 외 : ERROR(응답코드)*/
	public int result;
	/** 응답코드*/
	public int resultCode;
	/** sever Product id (상품 테이블 idx) */
	public String itemId;
	/** product group id--> inapp :sku, subscription: group id */
	public String productId;
	
	/** 스토어 타입 */
	public String storeType;
	/** 금액 */
	public long itemAmt;
	/** 금액 통화 */
	public String itemCurrencyCode;
	
	/** 거래타입. Y:프로모션거래*/
	public String promoFlag;
	/** 결제수단 */
	public String payMethodCd;
	/** 보상상태. Y: 보상완료*/
	public String rewardFlag;
	/** 스토어 버전 */
	public String storeVersion;
	
	/**
	 * Both market values are kept as strings, "" when the key is absent.
	 */
	public String currencyCodeOnMarket;
	public String amountMicrosOnMarket;

	/**
	 * transactionId, userKey, result, resultCode, itemId and productId are required, since
	 * getString and getInt throw JSONException when they are missing. The other fields are
	 * optional and default to "" or 0.
	 */
	public PreVerifyData(JSONObject resultJObj) throws JSONException {
		try {
			// A non-numeric transactionId or originalTransactionId is rethrown as JSONException,
			// so callers deal with one exception type; a missing originalTransactionId becomes 0.
			transactionId = Long.parseLong(resultJObj.getString("transactionId"));
			originalTransactionId = Long.parseLong(resultJObj.optString("originalTransactionId", "0"));
		} catch(NumberFormatException e) {
			throw new JSONException("transactionId is not a number");
		}
		userKey = resultJObj.getString("userKey");
		result = resultJObj.getInt("result");
		resultCode = resultJObj.getInt("resultCode");
		itemId = resultJObj.getString("itemId");
		productId = resultJObj.getString("productId");
		storeType = resultJObj.optString("storeType");
		itemAmt = resultJObj.optLong("itemAmt");
		itemCurrencyCode = resultJObj.optString("itemCurrencyCode");
		promoFlag = resultJObj.optString("promoFlag");
		payMethodCd = resultJObj.optString("payMethodCd");
		rewardFlag = resultJObj.optString("rewardFlag");
		
		storeVersion = resultJObj.optString("storeVersion");
		storeVersion = resultJObj.optString("storeVersion");
		currencyCodeOnMarket = resultJObj.optString(IAPConsts.KEY_CURRENCY_CODE_ONMARKET);
		amountMicrosOnMarket = resultJObj.optString(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET);
	}
	
	/**
	 * Uses the constructor's key names, but writes the transaction ids as numbers rather than the
	 * strings the constructor parses. Any JSONException from put is printed and the object built
	 * so far is returned.
	 */
	public JSONObject toJsonObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("transactionId", transactionId);
			jObj.put("userKey", userKey);
			jObj.put("result", result);
			jObj.put("resultCode", resultCode);
			jObj.put("storeType", storeType);
			jObj.put("itemId", itemId);
			jObj.put("productId", productId);
			jObj.put("itemAmt", itemAmt);
			jObj.put("itemCurrencyCode", itemCurrencyCode);
			jObj.put("promoFlag", promoFlag);
			jObj.put("payMethodCd", payMethodCd);
			jObj.put("rewardFlag", rewardFlag);
			jObj.put("originalTransactionId", originalTransactionId);
			jObj.put("storeVersion", storeVersion);
			jObj.put(IAPConsts.KEY_CURRENCY_CODE_ONMARKET, currencyCodeOnMarket);
			jObj.put(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET, amountMicrosOnMarket);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj;
	}
}
