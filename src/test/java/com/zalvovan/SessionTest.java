package com.zalvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
    @BeforeClass
    public static void startServer() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServers.start();
    }

    static <T> T await(AtomicReference<T> ref) {
        long deadline = System.currentTimeMillis() + 30000;
        while (ref.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no callback", ref.get());
        return ref.get();
    }

    @Test
    public void j1_createSession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        Configuration.setGameCode("");
        AtomicReference<Result> failed = new AtomicReference<>();
        Session.createSession(activity, failed::set);
        assertEquals(196610, await(failed).getCode());
        assertEquals(-100101, failed.get().getDetailCode());
        assertNull(Session.getInstance());

        Configuration.setGameCode("banana");
        AtomicReference<Result> created = new AtomicReference<>();
        Session.createSession(activity, created::set);
        assertTrue(await(created).toString(), created.get().isSuccess());
        assertNotNull(Session.getInstance());
    }
}
