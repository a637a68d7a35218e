/*
 * Hands out consecutive blocks of location numbers to IUIView plugins in the order they are added,
 * and sends each show call to the plugin whose block holds the location. Two index-aligned lists
 * hold each plugin and its block start. addUIView changes them under the instance lock, and show
 * scans them under the same lock but calls the plugin outside it.
 */
package com.zalvovan.core;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.plugin.IUIView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the IUIView plugins. Each plugin gets its own range of LOCATION_RANGE locations
 * (setLocation(start, end)), and show(location) goes to the plugin whose range holds it.
 */
public class UIViewManager {
    private static final String TAG = UIViewManager.class.getSimpleName();

    private static final int LOCATION_START = 100;
    private static final int LOCATION_RANGE = 100;

    private final List<IUIView> uiViews = new ArrayList<IUIView>();
    /**
     * Entry i is the start of uiViews.get(i)'s block; both lists grow together only in addUIView.
     */
    private final List<Integer> startLocations = new ArrayList<Integer>();

    public static UIViewManager getInstance() {
        return UIViewManagerHolder.instance;
    }

    private UIViewManager() {}

    public synchronized void addUIView(IUIView uiView) {
        // A plugin already present, by equals, keeps its first block.
        if (uiView == null || uiViews.contains(uiView)) {
            return;
        }

        // First plugin: 100 + 0 × 100 = 100, so 100–199; the second gets 200–299. Locations below
        // 100 match no plugin.
        int start = LOCATION_START + uiViews.size() * LOCATION_RANGE;
        uiViews.add(uiView);
        startLocations.add(start);
        uiView.setLocation(start, start + LOCATION_RANGE - 1);
        Log.d(TAG, "addUIView " + uiView.getClass().getSimpleName() + " : " + start + " ~ " + (start + LOCATION_RANGE - 1));
    }

    public void show(int location, UIView.UIViewListener listener) {
        IUIView uiView = null;
        synchronized (this) {
            for (int i = 0; i < uiViews.size(); i++) {
                int start = startLocations.get(i);
                // The end is exclusive: 199 goes to the first plugin, 200 to the second.
                if (start <= location && location < start + LOCATION_RANGE) {
                    uiView = uiViews.get(i);
                    break;
                }
            }
        }

        // For example, location 50 or one past the last block ends here with onFailed on the
        // caller's thread.
        if (uiView == null) {
            Log.w(TAG, "No UIView for location : " + location);
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        uiView.show(location, listener);
    }

    private static class UIViewManagerHolder {
        static final UIViewManager instance = new UIViewManager();
    }
}
