/*
 * Parses a subscription lookup response into a player id, a game code and a list of subscription
 * records, and turns them back into JSON. The constructor reads everything under "resultData".
 * Each array entry becomes a Subscription, and each Subscription collects its duplicated purchase
 * and benefit entries as DuplicatedSubsInfo objects. The toJsonObject methods walk the same tree
 * back out, but they write the status as its integer code rather than its name. toString returns
 * that JSON text.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionInfo {
	public String playerId = "";
	public String gameCode = "";
	public ArrayList<Subscription> subscriptions = new ArrayList<>();

	public SubscriptionInfo(JSONObject responseJsonObj) throws JSONException {
		// Only a null response or one with no keys throws here. A response without "resultData"
		// still succeeds and leaves playerId, gameCode and subscriptions at their empty defaults.
		if(responseJsonObj == null || responseJsonObj.length() == 0) throw new JSONException("responseJsonObj is null or empty.");

		JSONObject resultData = responseJsonObj.optJSONObject("resultData");
		if(resultData != null) {
			// optString returns "" for a missing key, so these fields are never null after
			// parsing.
			playerId = resultData.optString("playerId");
			gameCode = resultData.optString("gameCode");
			
			// Entries are gathered in a local list and appended to subscriptions only after the
			// whole array has been read.
			ArrayList<Subscription> subs = new ArrayList<>();
			JSONArray subsArray = resultData.optJSONArray("subscriptions");
			if(subsArray != null) {
				for(int i = 0; i < subsArray.length(); i++) {
					// getJSONObject throws JSONException for an entry that is not an object, so
					// one such entry makes the whole constructor throw.
					JSONObject sub = subsArray.getJSONObject(i);
					if(sub != null) {
						subs.add(new Subscription(sub));
					}
				}
			}
			subscriptions.addAll(subs);
		}
	}

	public static class DuplicatedSubsInfo{
		public String marketCode;
		public String marketOrderId;
		public String productCode;

		/**
		 * Missing keys become "" through optString.
		 */
		public DuplicatedSubsInfo(JSONObject res) {
			this.marketCode = res.optString("marketCode");
			this.marketOrderId = res.optString("marketOrderId");
			this.productCode = res.optString("productCode");
		}

		public JSONObject toJsonObject() {
			JSONObject retObj = new JSONObject();
			try {
				retObj.put("marketCode", this.marketCode);
				retObj.put("marketOrderId", this.marketOrderId);
				retObj.put("productCode", this.productCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return retObj;
		}
	}

	public static class Subscription {
		public String productGroupId;
		public String productCode;
		public SubscriptionInfoStatus status;
		public long startTime;
		public long endTime;
		public String worldId;
		public String characterId;
		public String marketCode;
		public String marketOrderId;
		public boolean autoRenew;
		public ArrayList<DuplicatedSubsInfo> duplicatedPurchases = new ArrayList<>();
		public ArrayList<DuplicatedSubsInfo> duplicatedBenefits = new ArrayList<>();
		
		public Subscription(JSONObject res) {
			productGroupId = res.optString("productGroupId");
			productCode = res.optString("productCode");
			// A missing status reaches getStatus as "" and maps to ACTIVE.
			status = getStatus(res.optString("status"));
			// optLong yields 0 when startTime or endTime is absent.
			startTime = res.optLong("startTime");
			endTime = res.optLong("endTime");
			worldId = res.optString("worldId");
			characterId = res.optString("characterId");
			marketCode = res.optString("marketCode");
			marketOrderId = res.optString("marketOrderId");
			// A missing autoRenew reads as false.
			autoRenew = res.optBoolean("autoRenew");

			JSONArray duplicatedPurchases = res.optJSONArray("duplicatedPurchases");
			if(duplicatedPurchases != null) {
				for(int i = 0; i < duplicatedPurchases.length(); i++) {
					// optJSONObject returns null for entries that are not objects, so those
					// entries are skipped instead of raising an error.
					JSONObject dupPurchase = duplicatedPurchases.optJSONObject(i);
					if(dupPurchase != null) {
						this.duplicatedPurchases.add(new DuplicatedSubsInfo(dupPurchase));
					}
				}
			}
			JSONArray duplicatedBenefits = res.optJSONArray("duplicatedBenefits");
			if(duplicatedBenefits != null) {
				for(int i = 0; i < duplicatedBenefits.length(); i++) {
					JSONObject dupBenefit = duplicatedBenefits.optJSONObject(i);
					if(dupBenefit != null) {
						this.duplicatedBenefits.add(new DuplicatedSubsInfo(dupBenefit));
					}
				}
			}
		}

		public JSONObject toJsonObject() {
			JSONObject resultData = new JSONObject();

			try {
				resultData.put("productGroupId", productGroupId);
				resultData.put("productCode", productCode);
				// Writes the numeric code, for example GRACE becomes 4. If this output is passed
				// back to the constructor, getStatus compares "4" against enum names, finds no
				// match and yields ACTIVE.
				resultData.put("status", status.value);
				resultData.put("startTime", startTime);
				resultData.put("endTime", endTime);
				resultData.put("worldId", worldId);
				resultData.put("characterId", characterId);
				resultData.put("marketCode", marketCode);
				resultData.put("marketOrderId", marketOrderId);
				resultData.put("autoRenew", autoRenew);

				JSONArray duplicatedPurchases = new JSONArray();
				if(this.duplicatedPurchases != null) {
					for (DuplicatedSubsInfo dupPurchase : this.duplicatedPurchases) {
						duplicatedPurchases.put(dupPurchase.toJsonObject());
					}
				}
				resultData.put("duplicatedPurchases", duplicatedPurchases);
				JSONArray duplicatedBenefits = new JSONArray();
				if(this.duplicatedBenefits != null) {
					for (DuplicatedSubsInfo dupBenefit : this.duplicatedBenefits) {
						duplicatedBenefits.put(dupBenefit.toJsonObject());
					}
				}
				resultData.put("duplicatedBenefits", duplicatedBenefits);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return resultData;
		}

		/**
		 * Compares the string against enum names ignoring case, so "grace" gives GRACE. Any other
		 * string, including "", falls through to ACTIVE.
		 */
		private SubscriptionInfoStatus getStatus(String statusStr) {
			if(statusStr.equalsIgnoreCase(SubscriptionInfoStatus.CANCELED.name())) return SubscriptionInfoStatus.CANCELED;
			else if(statusStr.equalsIgnoreCase(SubscriptionInfoStatus.EXPIRED.name())) return SubscriptionInfoStatus.EXPIRED;
			else if(statusStr.equalsIgnoreCase(SubscriptionInfoStatus.REFUNDED.name())) return SubscriptionInfoStatus.REFUNDED;
			else if(statusStr.equalsIgnoreCase(SubscriptionInfoStatus.GRACE.name())) return SubscriptionInfoStatus.GRACE;
			else if(statusStr.equalsIgnoreCase(SubscriptionInfoStatus.HOLD.name())) return SubscriptionInfoStatus.HOLD;
			else if(statusStr.equalsIgnoreCase(SubscriptionInfoStatus.PID_CHANGED.name())) return SubscriptionInfoStatus.PID_CHANGED;
			else return SubscriptionInfoStatus.ACTIVE;
		}
	};

	/**
	 * Each constant carries the integer code that Subscription.toJsonObject writes in place of its
	 * name.
	 */
	public enum SubscriptionInfoStatus {
		ACTIVE(0),
		CANCELED(1),
		EXPIRED(2),
		REFUNDED(3),
		GRACE(4),
		HOLD(5),
		PID_CHANGED(6),
		;

		final int value;
		SubscriptionInfoStatus(int value) {
			this.value = value;
		}
	}

	public JSONObject toJsonObject() {
		JSONObject retObj = new JSONObject();
		try {
			// The subscriptions array is built first. On a JSONException the object returned may
			// lack some or all of its keys.
			JSONArray subscriptions = new JSONArray();
			for(Subscription subscription : this.subscriptions) {
				subscriptions.put(subscription.toJsonObject());
			}

			retObj.put("playerId", playerId);
			retObj.put("gameCode", gameCode);
			retObj.put("subscriptions", subscriptions);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retObj;
	}

	@Override
	public String toString() {
		return toJsonObject().toString();
	}
}
