/*
 * Holds one market subscription's product code and status and turns them into a JSON object under
 * the IAPConsts market keys.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketSubscriptionInfoItem
{	
	public String productCode;
	public MarketSubscriptionInfoStatus status;
	public String statusString;
	
	/**
	 * Every new item starts ACTIVE, and statusString is copied from that status at this point.
	 */
	public MarketSubscriptionInfoItem(String productCode) {
		this.productCode = productCode;
		this.status = MarketSubscriptionInfoStatus.ACTIVE;
		this.statusString = this.status.statusString;
	}
	
	/**
	 * Writes the code of status but the separately held statusString, so changing only status
	 * leaves the old string in the output. A JSONException is only printed.
	 */
	public JSONObject toJsonObject() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put(IAPConsts.KEY_MARKET_PRODUCT_CODE, this.productCode);
			obj.put(IAPConsts.KEY_MARKET_SUBSCRIPTION_STATUS, this.status.statusCode);
			obj.put(IAPConsts.KEY_MARKET_SUBSCRIPTION_STATUS_STRING, this.statusString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	public enum MarketSubscriptionInfoStatus {
		UNKNOWN(-1, ""),
		ACTIVE(0, "ACTIVE"),
		GRACE(1, "REVOKED"),
		REVOKED(2, "REVOKED"),
		EXPIRED(3, "EXPIRED"),
		HOLD(4, "BILLING_RETRY_PERIOD");
		
		public final int statusCode;
		public final String statusString;
		
		MarketSubscriptionInfoStatus(int statusCode, String statusString){
			this.statusCode = statusCode;
			this.statusString = statusString;
		}
	}
}
