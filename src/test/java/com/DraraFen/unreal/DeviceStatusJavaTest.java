/*
 * Checks that DeviceStatusJava reports total memory in megabytes and its current memory as total
 * minus available, with the fraction dropped, reading both from the ActivityManager's MemoryInfo.
 */
package com.DraraFen.unreal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusJavaTest {

    @Test
    public void memoryFiguresAreTheActivityManagersInMegabytes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3 GiB, which is exactly 3072 MB.
        info.totalMem = 3L * 1024 * 1024 * 1024;
        // 1 GiB plus 512 KiB. The extra half megabyte makes total minus available come to 2047.5
        // MB.
        info.availMem = 1024L * 1024 * 1024 + 512L * 1024;
        ShadowActivityManager shadow = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        shadow.setMemoryInfo(info);

        DeviceStatusJava status = new DeviceStatusJava(activity);
        assertEquals(3072, status.AndroidThunkJava_getTotalMemory());
        // 2047 rather than 2048 shows the subtraction is done before the fraction of a megabyte is
        // dropped.
        assertEquals(2047, status.AndroidThunkJava_getCurrentMemory());
    }
}
