/*
 * Fetches a device advertising identifier and its limit-tracking flag within a time limit,
 * choosing between two vendor SDKs. fetch uses the Huawei advertising-id client on Huawei or EMUI
 * devices, and otherwise the MSA SDK if its classes are present; it returns null when neither
 * applies. The Huawei lookup runs on a new thread behind a FutureTask. The MSA lookup registers a
 * listener that places its result into a queue. Either way the caller blocks at most the
 * configured timeout, and errors end in a logged null.
 */
package com.zalvovan.util;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;
import com.zalvovan.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * OAID를 가져오는 클래스입니다.
 */
public class OaidHelper {
    private static final String TAG = OaidHelper.class.getCanonicalName();
    private static final String MAS_NATIVE_LIB = "msaoaidsec";
    private static final String CER_PATTERN = "%s.cert.pem";
    /**
     * Static, so a successful certificate setup is done once per process; failed attempts are
     * retried on later MSA fetches.
     */
    private static boolean isCertInit = false;
    private final Context context;
    private final long timeout;
    private final TimeUnit unit;

    /**
     * OAID 콜백
     */
    public interface OaidCallback {
        void onReceived(String oaid);
    }

    /**
     * OAID Info
     */
    public static class Info {
        private final String id;
        private final Boolean lat;

        public Info(String id, Boolean lat) {
            this.id = id;
            this.lat = lat;
        }

        public String getId() {
            return this.id;
        }

        public Boolean getLat() {
            return this.lat;
        }
    }

    public OaidHelper(Context context, long timeout, TimeUnit unit) {
        this.context = context;
        this.timeout = timeout;
        this.unit = unit;
    }

    /**
     * Defaults to a one-second wait.
     */
    public OaidHelper(Context context) {
        this(context, 1, TimeUnit.SECONDS);
    }

    private boolean isHuawei() {
        try {
            // True when the brand matches case-insensitively or the EMUI SDK level read by
            // reflection is above zero; a missing reflected class or field lands in the catch and
            // yields false.
            return Build.BRAND.equalsIgnoreCase("huawei") ||
                    (Integer) Class.forName("com.huawei.android.os.BuildEx$VERSION")
                            .getDeclaredField("EMUI_SDK_INT")
                            .get(null) > 0;
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException ignored) {

        }
        return false;
    }

    private boolean isMsaAvailableAtRuntime() {
        try {
            // Touching the class literal makes the runtime resolve the MSA listener interface. If
            // that SDK isn't packaged, NoClassDefFoundError is thrown and caught here.
            Class<IIdentifierListener> ignoredLateLoadingClass = IIdentifierListener.class;
            return true;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    public Info fetch() {
        try {
            long start = System.currentTimeMillis();
            // Huawei takes priority even when MSA is present. The elapsed time is logged whether
            // or not an id was found.
            Info resultInfo = isHuawei() ? fetchHuawei() : isMsaAvailableAtRuntime() ? fetchMsa(context, timeout, unit) : null;
            Log.i(TAG, "Fetch " + (System.currentTimeMillis() - start) + " ms");
            return resultInfo;
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    private Info fetchHuawei() {
        try {
            if (isMsaAvailableAtRuntime()) {
                // The MSA native library is also loaded on this path whenever the MSA classes are
                // present.
                loadNativeLibrary();
            }

            FutureTask<Info> futureTask = new FutureTask<>(new Callable<Info>() {
                @Override
                public Info call() {
                    AdvertisingIdClient.Info huaweiInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (huaweiInfo == null)
                        return null;

                    return new Info(huaweiInfo.getId(), huaweiInfo.isLimitAdTrackingEnabled());
                }
            });
            // The lookup runs on a fresh thread so the wait can be bounded. On timeout get throws,
            // the catch returns null, and the thread finishes on its own.
            new Thread(futureTask).start();
            return futureTask.get(timeout, unit);
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage());
        }
        return null;
    }

    private Info fetchMsa(Context context, long timeout, TimeUnit unit) {
        try {
            loadNativeLibrary();

            if (!isCertInit) {
                try {
                    // The certificate asset is named after the package, so com.example.app reads
                    // com.example.app.cert.pem. A read failure yields an empty string, which is
                    // what InitCert then receives.
                    String pemString = loadPemFromAssetFile(context, String.format(CER_PATTERN, context.getPackageName()));//gets cert content
                    isCertInit = MdidSdkHelper.InitCert(context, pemString);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (!isCertInit) {
                    Log.w(TAG, "getDeviceIds: cert init failed");
                }
            }

            final BlockingQueue<OaidHelper.Info> oaidHolder = new LinkedBlockingQueue<>();
            int result = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void onSupport(IdSupplier _supplier) {
                    try {
                        if (_supplier != null) {
                            // The listener may run on this thread or another. A null supplier
                            // offers nothing, so the poll below waits out the full timeout and
                            // returns null.
                            oaidHolder.offer(new Info(_supplier.getOAID(), _supplier.isLimited()));
                        }
                    } catch (Throwable t) {
                        Log.i(TAG, t.getMessage());
                    }
                }
            });

            String resultDesc;
            // A nonzero code is logged with the text from this switch, or as the bare number when
            // it isn't listed; the poll below runs whatever the code.
            if (result != 0) {
                switch (result) {
                    case 1008610:
                        resultDesc = "result ok (sync)";
                        break;

                    case 1008611:
                        resultDesc = "Unsupported manufacturer";
                        break;

                    case 1008612:
                        resultDesc = "Unsupported device";
                        break;

                    case 1008613:
                        resultDesc = "Error loading configuration file";
                        break;

                    case 1008614:
                        resultDesc = "Callback will be executed in a different thread";
                        break;

                    case 1008615:
                        resultDesc = "Reflection call error";
                        break;

                    case 1008616:
                        resultDesc = "cert not init or check not pass";
                        break;

                    default:
                        resultDesc = String.valueOf(result);
                        break;
                }
                Log.w(TAG, resultDesc);
            }

            // Waits up to the timeout for the listener's Info and returns the first one offered,
            // or null when none arrives.
            return oaidHolder.poll(timeout, unit);
        } catch (Throwable e) {
            Log.i(TAG, e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Protected, so a subclass can change how the native library is loaded.
     */
    protected void loadNativeLibrary() {
        System.loadLibrary(MAS_NATIVE_LIB);
    }

    private String loadPemFromAssetFile(Context _context, String _certFileName) {
        try {
            InputStream is = _context.getAssets().open(_certFileName);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = bufReader.readLine()) != null) {
                // Every line, the last included, gets a trailing newline as the PEM text is
                // rebuilt.
                sb.append(line).append('\n');
            }

            return sb.toString();
        } catch (IOException e) {
            Log.w(TAG, "loadPemFromAssetFile failed");
        }

        // Returned when the asset can't be opened or read.
        return "";
    }
}
