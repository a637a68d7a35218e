package nmss.app;

import android.app.Activity;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NMSS anti-cheat library (its AAR and native part libnmsssa are not available
 * here). It keeps what the game hands it and reports a detection to the detect callback only when
 * one is raised, through detect(). Its checks pass nothing: it cannot verify the package, so
 * detectApkIntgError raises an integrity detection (and ends the process when asked to exit), and
 * it holds no key, so getCertValue gives no cert value for the game server to accept.
 */
public class NmssSa {

    /** The stand-in's own code for an APK it could not verify. */
    public static final int DETECT_APK_INTEGRITY = 1;

    public static abstract class DetectCallBack {
        public abstract void onDetectNotify(int code, String msg);

        public void InitCallbackStrings() {
        }
    }

    private static NmssSa instObj;

    private Activity activity;
    private DetectCallBack detectCallBack;
    private String customAppKey;
    private String userID;
    private boolean messageBox = true;
    private final Map<String, String> customMsg = new HashMap<>();

    public static synchronized NmssSa getInstObj() {
        if (instObj == null) {
            instObj = new NmssSa();
        }
        return instObj;
    }

    /** A null callback keeps the one set by setDetectCallBack. */
    public void init(Activity activity, DetectCallBack detectCallBack) {
        this.activity = activity;
        if (detectCallBack != null) {
            this.detectCallBack = detectCallBack;
        }
    }

    public void init(Activity activity, DetectCallBack detectCallBack, String customAppKey) {
        this.customAppKey = customAppKey;
        init(activity, detectCallBack);
    }

    public void setDetectCallBack(DetectCallBack detectCallBack) {
        this.detectCallBack = detectCallBack;
    }

    public void run(String userID) {
        this.userID = userID;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** No key is held here, so no cert value can be made: the game server refuses the empty one. */
    public String getCertValue(String serverToken) {
        return "";
    }

    public void detectApkIntgError(boolean isChecked, boolean isExit) {
        if (!isChecked) {
            return;
        }
        detect(DETECT_APK_INTEGRITY, "APK integrity could not be verified");
        if (isExit) {
            Process.killProcess(Process.myPid());
        }
    }

    public void SetMessageBoxOff() {
        messageBox = false;
    }

    public void SetCustomMsg(String key, String value) {
        customMsg.put(key, value);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void GetPoint(float x, float y) {
    }

    /** Raises a detection: the callback set by init or setDetectCallBack receives it. */
    public void detect(int code, String msg) {
        DetectCallBack callBack = detectCallBack;
        if (callBack != null) {
            callBack.onDetectNotify(code, msg);
        }
    }
}
