/*
 * Static entry points for the game: purchase, consume, remaining transactions, product list, and a
 * check for installed apps that tamper with purchases. Every entry point except antiFraud and the
 * two getters first goes through getIAP, which prepares the Google Play implementation, logs the
 * kit version and asks the server for remaining transactions. Purchases go to GooglePlayIAPImpl,
 * or to SubscriptionImpl for subscriptions. The product list joins the billing server's list with
 * the market's prices. Results reach the game only through the listener passed in.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.SubscriptionImpl;
import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.Network;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The in-app billing API. The first call creates the billing client.
 */
public class IAP {
    private static final String TAG = "IAP";
    /**
     * Returned by getVersion and sent in the version log on every getIAP call.
     */
    private static final String VERSION = "4.10.0.1";
    private static final String KIT_NAME = "IAP";

    /**
     * Apps that fake or tamper with in-app purchases.
     */
    private static final String[] FRAUD_PACKAGES = {
            "com.chelpus.lackypatch",
            "com.dimonvideo.luckypatcher",
            "com.forpda.lp",
            "com.android.vending.billing.InAppBillingService.LUCK",
            "com.android.vending.billing.InAppBillingService.COIN",
            "com.android.vending.billing.InAppBillingService.CLON",
            "com.android.vending.billing.InAppBillingService.LOCK",
            "cc.madkite.freedom",
            "cc.cz.madkite.freedom",
            "uret.jasi2169.patcher",
            "zone.jasi2169.uretpatcher",
            "org.creeplays.hack",
    };

    public static String getVersion() {
        return VERSION;
    }

    public static String getStoreType() {
        return IAPConsts.STORE_TYPE_GOOGLEPLAY;
    }

    /**
     * Runs on each entry-point call, not only the first. createIAP is called on the instance
     * before it is returned, and each call also sends the version log and a request for remaining
     * transactions to the server.
     */
    private static GooglePlayIAPImpl getIAP() {
        GooglePlayIAPImpl iap = GooglePlayIAPImpl.getInstance();
        iap.createIAP();
        LogManager.sendVersionLog(ActivityManager.getInstance().getApplicationContext(), KIT_NAME, VERSION,
                ConfigurationImpl.getInstance().getGameCode());
        iap.getRemainTransactionsFromServer();
        return iap;
    }

    /**
     * Purchases the item described by data (the billing server's purchase data); subscriptions
     * (kind type "S") go through the subscription flow.
     */
    public static void purchase(PurchaseData data, OnPurchaseListener listener) {
        Log.d(TAG, "purchase");
        GooglePlayIAPImpl iap = getIAP();
        Activity activity = ActivityManager.getInstance().getActivity();
        // A nonzero result or the lack of a current activity ends the call with
        // PARAMETER_INVALIDATE. The purchase handed back carries only the transaction id and the
        // product id of the request.
        if (data.getResult() != 0 || activity == null) {
            listener.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE),
                    new PurchaseImpl(data.getTransactionId(), data.getProductId()));
            return;
        }

        // The kind type is compared without case here, so "s" also takes the subscription flow,
        // which reports through the same listener.
        if (data.getKindType().equalsIgnoreCase("S")) {
            SubscriptionImpl.getInstance().subscribe(activity, data, listener);
            return;
        }

        LogManager.sendPurchaseRequestLog(activity, data, "purchase");
        iap.purchase(activity, data, data.getTransactionId(), listener);
    }

    /**
     * Consumes the purchases that the game server's response names.
     */
    public static void consumeItems(final ConsumeData consume, final OnConsumeItemsListener listener) {
        Log.d(TAG, "consumeItems");
        GooglePlayIAPImpl iap = getIAP();
        // A response that failed to parse, or that the server refused, names nothing to consume.
        if (consume.getResult() != 0 && consume.getConsumeData().isEmpty()) {
            // Reached only when both conditions hold; a nonzero result that still lists purchases
            // falls through, and those purchases are consumed. The server's result is passed on
            // together with the message.
            listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(),
                    consume.getResult(), "Invalid consume data"));
            return;
        }

        iap.consumeItems(ActivityManager.getInstance().getApplicationContext(), consume, (result, consumedList) -> {
            // The consume log is sent before the game's listener is called, using the result and
            // the list that the implementation reports as consumed.
            LogManager.sendConsumeLog(result, consumedList, consume);
            listener.onConsumeItems(result);
        });
    }

    /**
     * Delivers the purchases that were paid but not yet consumed.
     */
    public static void getRemainTransactions(final OnGetRemainTransactionsListener listener) {
        Log.d(TAG, "getRemainTransactions");
        GooglePlayIAPImpl iap = getIAP();
        iap.getRemainTransactions(ActivityManager.getInstance().getApplicationContext(), (result, list) -> {
            LogManager.sendGetRemainLog(result, list);
            listener.onGetRemainTransactions(result, list);
        });
    }

    /**
     * The billing server's product list with the market's local prices. Products the market does
     * not sell are left out.
     */
    public static void skuList(final OnSkuListener listener) {
        Log.d(TAG, "skuList");
        final GooglePlayIAPImpl iap = getIAP();
        // The billing server's product list comes first, then market details for the in-app ids,
        // then market details for the subscription ids, one after another. Any failure stops the
        // chain and reports a null list.
        new Network().sendSkuList(new SkuData(), (code, message, json) -> {
            JSONArray skuArray = (json != null) ? json.optJSONArray("skuList") : null;
            // A nonzero code and a body without a skuList array both report BILL_SERVER_ERROR,
            // with the server's code and message and a null list.
            if (code != 0 || skuArray == null) {
                listener.onSkuList(new IAPResult(IAPResult.IAPResponse.BILL_SERVER_ERROR.getResponse(), code, message), null);
                return;
            }

            final List<IAPSku> serverSkus = new ArrayList<>();
            final List<String> inappIds = new ArrayList<>();
            final List<String> subsIds = new ArrayList<>();
            for (int i = 0; i < skuArray.length(); i++) {
                JSONObject item = skuArray.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                IAPSku sku = new IAPSku(item);
                serverSkus.add(sku);
                // Subscriptions are looked up on the market by product group id and everything
                // else by product id; the merge below uses the same key for each kind.
                if (sku.getKindType().equals("S")) {
                    subsIds.add(sku.getProductGroupId());
                } else {
                    inappIds.add(sku.getProductId());
                }
            }

            queryMarket(iap, inappIds, BillingClient.ProductType.INAPP, (inappResult, inappDetails) -> {
                if (!inappResult.isSuccess()) {
                    listener.onSkuList(inappResult, null);
                    return;
                }
                queryMarket(iap, subsIds, BillingClient.ProductType.SUBS, (subsResult, subsDetails) -> {
                    if (!subsResult.isSuccess()) {
                        listener.onSkuList(subsResult, null);
                        return;
                    }
                    List<IAPSku> skus = new ArrayList<>();
                    for (IAPSku sku : serverSkus) {
                        // The output keeps the server's order and drops each product for which the
                        // market returned no usable details, such as a server product id the
                        // market does not know.
                        if (sku.getKindType().equals("S") ? setSubscriptionPrice(sku, subsDetails.get(sku.getProductGroupId()))
                                : setInappPrice(sku, inappDetails.get(sku.getProductId()))) {
                            skus.add(sku);
                        }
                    }
                    listener.onSkuList(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), skus);
                });
            });
        });
    }

    private static void queryMarket(GooglePlayIAPImpl iap, List<String> ids, String type, GooglePlayIAPImpl.SkuListener listener) {
        // An empty id list answers RESPONSE_OK with an empty map without asking the market, so a
        // store that has only in-app products, or only subscriptions, still succeeds.
        if (ids.isEmpty()) {
            listener.onSku(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), new HashMap<String, ProductDetails>());
            return;
        }
        iap.skuList(ids, type, listener);
    }

    private static boolean setInappPrice(IAPSku sku, ProductDetails details) {
        // Returning false drops the product, so a product without one-time offer details is not
        // priced.
        if (details == null || details.getOneTimePurchaseOfferDetails() == null) {
            return false;
        }
        ProductDetails.OneTimePurchaseOfferDetails offer = details.getOneTimePurchaseOfferDetails();
        setLocalPrice(sku, offer.getFormattedPrice(), offer.getPriceAmountMicros(), offer.getPriceCurrencyCode());
        return true;
    }

    private static boolean setSubscriptionPrice(IAPSku sku, ProductDetails details) {
        if (details == null || details.getSubscriptionOfferDetails() == null || details.getSubscriptionOfferDetails().isEmpty()) {
            return false;
        }
        // Only the first subscription offer is used.
        List<ProductDetails.PricingPhase> phases = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
        if (phases.isEmpty()) {
            return false;
        }
        // The last phase is the regular price; earlier ones are trials or discounts.
        ProductDetails.PricingPhase regular = phases.get(phases.size() - 1);
        // Example: phases of a free trial followed by 4.99 a month make the 4.99 phase the price.
        // The full phase list is also handed to the product's subscription part when it has one.
        setLocalPrice(sku, regular.getFormattedPrice(), regular.getPriceAmountMicros(), regular.getPriceCurrencyCode());
        if (sku.getSkuSubscription() != null) {
            sku.getSkuSubscription().setSkuSubscriptionFromMarket(phases);
        }
        return true;
    }

    private static void setLocalPrice(IAPSku sku, String formattedPrice, long amountMicros, String currencyCode) {
        String amount = Utility.getDigit(formattedPrice);
        sku.setAmount(amount);
        sku.setAmountMicros(amountMicros);
        sku.setCurrencyCd(currencyCode);
        // The symbol is the formatted price with the digit span removed, then trimmed: "₩5,500"
        // gives amount "5,500" and symbol "₩", and "1,99 €" gives "1,99" and "€". With no digits,
        // the whole trimmed string becomes the symbol.
        sku.setCurrencySymbol(Utility.trimAdvanced(amount.isEmpty() ? formattedPrice : formattedPrice.replace(amount, "")));
        sku.setDispAmount(formattedPrice);
    }

    /**
     * Looks for installed apps that fake or tamper with purchases; RESPONSE_OK only when none is
     * found.
     */
    public static void antiFraud(OnFraudListener listener) {
        Log.d(TAG, "antiFraud");
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Without an application context no package can be checked, so the result is
        // INITIALIZE_FAIL rather than RESPONSE_OK.
        if (context == null) {
            listener.onFraud(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL));
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        for (String packageName : FRAUD_PACKAGES) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // A normal return means the package is installed; only that first match is
                // reported, and the scan stops.
                packageManager.getPackageInfo(packageName, 0);
                listener.onFraud(new IAPResult(IAPResult.IAPResponse.FRAUD_DETECTED.getResponse(), "Fraud app installed: " + packageName));
                return;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // Reached only after none of the listed packages was found.
        listener.onFraud(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
    }
}
