/*
 * Parses a server's consume response into a top-level result code, a list of per-transaction
 * Result records and a list of Purchase objects. The constructor does all the work through
 * parseResponse, which reads resCode with getResultCode and then, depending on that code and the
 * isPurchase flag, walks the entries built by getResultData. Each entry that is walked is added to
 * the results list, but only some become purchases. getObject builds an instance from a wrapper
 * JSON holding the flag and the raw response.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.ConsumeStatusManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {
	
	public final static String TAG = "ConsumeData";
	
	/**
	 * Starts at -1. parseResponse sets it to -9000 for empty input, -9999 when the text is not a
	 * JSON object, otherwise resCode (-1 if absent), and getResultData can then replace it with
	 * -999.
	 */
	private int result = -1;
	
	private boolean isPurchase;
	
	private List<Purchase> mPurchases;
	private List<Result> mResults;
	
	/**
	 * One entry of the response's results array; originalTransactionId is not a constructor
	 * argument and is filled in by getResultData after construction.
	 */
	public class Result {
		public long transactionId;
		public long originalTransactionId;
		public int result;
		public String expiryDatetime;
		public int paymentState;
		
		public Result(long transactionId, int result, String expiryDatetime, int paymentState) {
			this.transactionId = transactionId;
			this.result = result;
			this.expiryDatetime = expiryDatetime;
			this.paymentState = paymentState;
		}
	}
	
	/**
	 * The lists are created before parseResponse because it appends to them, so the instance is
	 * fully parsed once the constructor returns.
	 */
	public ConsumeData(boolean isPurchase, String serverResponse) {
		Log.d(TAG, "isPurchase : " + isPurchase + "\nserverResponse : " + serverResponse);
		
		mPurchases = new ArrayList<>();
		mResults = new ArrayList<>();
		this.isPurchase = isPurchase;
		parseResponse(serverResponse);
	}
	
	public int getResult() {
		return result;
	}

	public boolean isPurchase() {
		return isPurchase;
	}
	
	/**
	 * Returns the internal list itself, so changes made through it, or by setConsumeData, are seen
	 * by every holder of the reference.
	 */
	public List<Purchase> getConsumeData() {
		return mPurchases;
	}
	
	public List<Result> getResults() {
		return mResults;
	}
	
	/**
	 * Clears and refills the existing list rather than replacing it, so a list obtained earlier
	 * from getConsumeData shows the new contents.
	 */
	public void setConsumeData(List<Purchase> purchases) {
		mPurchases.clear();
		mPurchases.addAll(purchases);
	}
	
	private void parseResponse(String serverResponse) {
		if(TextUtils.isEmpty(serverResponse)) {
			result = -9000;
			return;
		}
		
		try {
			result = getResultCode(serverResponse);
			if(result == 0) {
				List<Result> results = getResultData(serverResponse);
				if(!results.isEmpty()) {
					ArrayList<String> available = ConsumeStatusManager.getConsumeStatusList();
					for(Result data : results) {
						Log.d(TAG, "consumeData result: " + data.result + " / " + data.transactionId);
						// With isPurchase false every entry becomes a purchase; with true, only
						// entries whose result code, as a decimal string, is in the
						// ConsumeStatusManager list, e.g. result 3 is kept only if the list holds
						// "3".
						if(available.contains(String.valueOf(data.result)) || !isPurchase) {
							PurchaseImpl iapPurchase = new PurchaseImpl();
							iapPurchase.setTransactionId(data.transactionId);
							iapPurchase.setPaymentState(data.paymentState);
							mPurchases.add(iapPurchase);
						}
						
						// Added outside the if, so entries rejected as purchases are still
						// reported by getResults.
						mResults.add(data);
					}
				}
			} else {
				// For a non-zero resCode, purchase responses leave both lists empty, while
				// non-purchase responses still turn every entry into a purchase and a result.
				if(!isPurchase) {
					List<Result> results = getResultData(serverResponse);
					if(!results.isEmpty()) {
						for(Result data : results) {
							PurchaseImpl iapPurchase = new PurchaseImpl();
							iapPurchase.setTransactionId(data.transactionId);
							iapPurchase.setPaymentState(data.paymentState);
							mPurchases.add(iapPurchase);
							
							mResults.add(data);
						}
					}
				}
			}
		} catch(JSONException e) {
			e.printStackTrace();
			// Reached only when getResultCode cannot parse the text as a JSON object;
			// getResultData catches its own JSON errors.
			result = -9999;
		}
	}
	
	/**
	 * If "results" is missing or an element is not an object, sets this.result to -999 and returns
	 * the entries parsed so far. Because this runs after parseResponse stored resCode, -999 then
	 * replaces a resCode of 0.
	 */
	private List<Result> getResultData(String serverResponse) {
		List<Result> list = new ArrayList<>();
		try {
			JSONObject jsonObj = new JSONObject(serverResponse);
			JSONArray jsonArray = jsonObj.getJSONArray("results");
			for(int i = 0; i < jsonArray.length(); i++) {
				jsonObj = jsonArray.getJSONObject(i);
				
				long transactionId = 0L;
				// originTransactionId takes priority over transactionId. If neither key is
				// present, or the chosen value is not a long, the id stays 0, e.g.
				// {"originTransactionId":"abc","transactionId":"7"} gives 0, since the other key
				// is not tried.
				if(jsonObj.has(IAPConsts.KEY_ORIGIN_TRANSACTION_ID)) {
					try {
						String tid = jsonObj.optString(IAPConsts.KEY_ORIGIN_TRANSACTION_ID, "0");
						transactionId = Long.parseLong(tid);
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				} else if(jsonObj.has(IAPConsts.KEY_TRANSACTIONID)) {
					try {
						String tid = jsonObj.optString(IAPConsts.KEY_TRANSACTIONID, "0");
						transactionId = Long.parseLong(tid);
					} catch(NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// Missing keys default to result -1, expiry "0" and paymentState -1.
				int result = jsonObj.optInt("result", -1);
				String expiryDatetime = jsonObj.optString(IAPConsts.KEY_EXPIRYDATETIME, "0");
				int paymentState = jsonObj.optInt(IAPConsts.KEY_PAYMENTSTATE, -1);
				
				Result data = new Result(transactionId, result, expiryDatetime, paymentState);
				// Read from a separate key; a missing key yields "0" and so 0, and a non-numeric
				// value also ends as 0.
				try {
					String tid = jsonObj.optString(IAPConsts.KEY_ORIGINAL_TRANSACTION_ID, "0");
					data.originalTransactionId = Long.parseLong(tid);
				} catch(NumberFormatException e) {
					e.printStackTrace();
					data.originalTransactionId = 0L;
				}
				
				list.add(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.result = -999;
		}
		
		return list;
	}
	
	/**
	 * Throws JSONException for text that is not a JSON object; a missing resCode gives -1, and
	 * optInt also accepts numeric strings such as "0".
	 */
	private int getResultCode(String serverResponse) throws JSONException {
		int result = -1;
		if(null != serverResponse && serverResponse.length() > 0) {
			JSONObject jsonObj = new JSONObject(serverResponse);
			if(jsonObj.has("resCode")) {
				result = jsonObj.optInt("resCode", -1);
			}
		}
		return result;
	}
	
	/**
	 * A missing "isPurchased" gives false, and a missing "serverResponse" gives "", which
	 * parseResponse turns into -9000.
	 */
	public static ConsumeData getObject(String jsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonString);
		
		boolean isPurchase = jsonObj.optBoolean("isPurchased");
		String serverResponse = jsonObj.optString("serverResponse");
		
		return new ConsumeData(isPurchase, serverResponse);
	}
}
