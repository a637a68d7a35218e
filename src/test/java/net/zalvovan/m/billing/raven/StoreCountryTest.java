package net.zalvovan.m.billing.raven;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.PlayStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.impl.google.GooglePlayIAPImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/**
 * Play's store country is read again each time the player comes back to the game. A class
 * of its own, so that its test is the process start the process lifecycle follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreCountryTest {
    @Test
    public void aStoreCountryChangedInPlayIsReadWhenThePlayerComesBack() {
        // Called directly rather than through JUnit, so BillingTest's @BeforeClass and @Before do
        // not run; start the server and sign in by hand.
        StubServers.start();
        BillingTest billing = new BillingTest();
        billing.signIn();
        List<String> heard = new ArrayList<>();
        GooglePlayIAPImpl.getInstance().setStoreCountyChangeListener(heard::add);
        billing.remains(); // the game starts billing through IAP
        // The first country heard when billing starts is US.
        BillingTest.await(() -> heard.contains("US"));

        PlayStore.setCountryCode("KR");
        // Stop, let a second pass, then come back; coming back is what makes the country be read
        // again.
        billing.game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        billing.game.restart().resume();
        BillingTest.await(() -> heard.contains("KR"));
        assertEquals("KR", GooglePlayIAPImpl.getInstance().getStoreCountry());
    }
}
