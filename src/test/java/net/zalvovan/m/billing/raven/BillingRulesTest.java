/*
 * Checks two billing rules with only a plain activity, registered with the core ActivityManager,
 * and no signed-in session. The first test asks antiFraud twice through a callback: once on the
 * bare test device, where it must succeed, and once after one more package is installed, where it
 * must answer FRAUD_DETECTED. The second saves a pre-verified PurchaseImpl through DataManager,
 * loads it back, compares its fields one by one, then removes it and checks that the local store
 * is empty again.
 */
package net.zalvovan.m.billing.raven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.zalvovan.core.ActivityManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Billing rules that need no signed-in session.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This runs before every test, so the activity is registered before antiFraud is called;
        // antiFraud is given no context of its own.
        ActivityManager.getInstance().setActivity(activity);
    }

    @Test
    public void antiFraudReportsAnInstalledPurchaseTamperingApp() {
        AtomicReference<IAPResult> clean = new AtomicReference<>();
        IAP.antiFraud(clean::set);
        // The result is read right after the call with no waiting, so the test relies on antiFraud
        // calling back before it returns; otherwise get() is null and isSuccess() throws.
        assertTrue(clean.get().isSuccess());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.chelpus.lackypatch";
        // Installing only this one package is what turns the second answer from success into
        // FRAUD_DETECTED.
        shadowOf(activity.getPackageManager()).installPackage(info);
        AtomicReference<IAPResult> fraud = new AtomicReference<>();
        IAP.antiFraud(fraud::set);
        assertEquals(IAPResult.IAPResponse.FRAUD_DETECTED.getResponse(), fraud.get().getResponse());
    }

    /** What is saved locally after pre-verification comes back as it was: state, flag, receipt. */
    @Test
    public void aSavedPurchaseKeepsWhatConsumeAndRemainsRead() throws Exception {
        // The billing client's Purchase is written out in full because the bare name Purchase in
        // this package means the kit's own type, which loadTransactions returns; purchaseState 0
        // in the raw JSON is what the later check expects back as PurchaseState.PURCHASED.
        PurchaseImpl purchase = new PurchaseImpl(new com.android.billingclient.api.Purchase(
                new JSONObject().put("orderId", "GPA.1234-5678-9012-34567").put("productId", "gem_100")
                        .put("purchaseToken", "token-1").put("purchaseState", 0).toString(), "signature-1"));
        purchase.setTransactionId(123456789L);
        purchase.setItemType("inapp");
        purchase.setAmountMicrosOnMarket(990000L);
        purchase.setCurrencyCodeOnMarket("USD");
        purchase.setPreVerified(true);
        DataManager.saveTransaction(activity, purchase);

        List<Purchase> saved = DataManager.loadTransactions(activity);
        assertEquals(1, saved.size());
        Purchase back = saved.get(0);
        assertEquals(123456789L, back.getTransactionId());
        assertEquals(com.android.billingclient.api.Purchase.PurchaseState.PURCHASED, back.getPurchaseState());
        assertTrue(back.isPreVerified());
        assertEquals("token-1", back.getToken());
        assertEquals("GPA.1234-5678-9012-34567", back.getTransactionIdOnMarket());
        // The amount goes in as the long 990000 and comes back as the string "990000".
        assertEquals("990000", back.getAmountMicrosOnMarket());
        assertEquals(purchase.getPurchaseData(), back.getPurchaseData());
        assertEquals("signature-1", new JSONObject(back.toJSONString()).getString("signature"));

        // One entry comes back for the one saved purchase, and the load that follows must then be
        // empty.
        assertEquals(1, DataManager.removeTransactions(activity, saved).size());
        assertTrue(DataManager.loadTransactions(activity).isEmpty());
    }
}
