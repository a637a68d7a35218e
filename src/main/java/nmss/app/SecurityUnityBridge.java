/*
 * Gives a Unity game access to the shared NmssSa instance. Each method fetches the singleton and
 * passes its arguments straight through. Constructing the bridge installs a detect callback that
 * forwards each detection to Unity, so construct it before relying on detection messages reaching
 * the game.
 */
package nmss.app;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class SecurityUnityBridge {

	public SecurityUnityBridge() {
		NmssSa nmsssa = NmssSa.getInstObj();
		nmsssa.setDetectCallBack(new NmssSa.DetectCallBack() {

			@Override
			public void onDetectNotify(int detectType, String detectMsg) {
				try {
					// Looking up UnityPlayer by reflection means there is no compile-time
					// dependency on Unity. Any failure, including Unity being absent, is swallowed
					// and that detection is dropped.
					Class<?> UnityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
					Method sendMsg = UnityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
					
					JSONObject obj = new JSONObject();
					obj.put("iilliiIiiIli", detectType);
					obj.put("iiiliiIiiIli", detectMsg);
					
					// UnitySendMessage is static, so the invoke target is null. The JSON carrying
					// the detection type and message goes to the "SecurityAndroidCallback" object.
					sendMsg.invoke(null, "SecurityAndroidCallback", "iiiliIIiiIli", obj.toString());
				} catch (Exception e) {
				}
			}
		});
	}
	
	public void init(Context context) {
		NmssSa nmsssa = NmssSa.getInstObj();
		// The cast throws ClassCastException if the context is not an Activity.
		nmsssa.init((Activity)context, null);
	}
	
	public void init(Context context, String customAppKey) {
		NmssSa nmsssa = NmssSa.getInstObj();
		nmsssa.init((Activity)context, null, customAppKey);
	}
	
	public void run(String packageName) {
		NmssSa nmsssa = NmssSa.getInstObj();
		nmsssa.run(packageName);
	}
	
	public String getCertValue(String value) {
		NmssSa nmsssa = NmssSa.getInstObj();
		return nmsssa.getCertValue(value);
	}
	
	public void detectApkIntgError(boolean isChecked, boolean isExit) {
		NmssSa nmsssa = NmssSa.getInstObj();
		nmsssa.detectApkIntgError(isChecked, isExit);
	}
	
	public String getVersion() {
		NmssSa nmsssa = NmssSa.getInstObj();
		return nmsssa.getVersion();
	}
	
	public void setMessageBoxOff() {
		NmssSa nmsssa = NmssSa.getInstObj();
		nmsssa.SetMessageBoxOff();
	}
	
	public void setCustomMsg(String key, String value) {
		NmssSa nmsssa = NmssSa.getInstObj();
		nmsssa.SetCustomMsg(key, value);
	}
	
	public void registerDetectCallback(NmssSa.DetectCallBack detectCallBack) {
		NmssSa nmsssa = NmssSa.getInstObj();
		nmsssa.setDetectCallBack(detectCallBack);
	}
}
