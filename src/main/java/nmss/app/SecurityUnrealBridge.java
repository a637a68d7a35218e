/*
 * Gives an Unreal game access to the shared NmssSa instance, passing each call through with its
 * arguments unchanged. The constructor installs a detect callback that hands each detection to a
 * static native method. If that native method is not linked, the UnsatisfiedLinkError is caught
 * and the detection is dropped.
 */
package nmss.app;

import android.app.Activity;

	public class SecurityUnrealBridge {
	
		public SecurityUnrealBridge(){
			
			NmssSa nmsssa = NmssSa.getInstObj();
			nmsssa.setDetectCallBack(new NmssSa.DetectCallBack() {
				
				@Override
				public void onDetectNotify(int detectType, String detectMsg) {
					try {
						SecurityUnrealBridge.iiiliIIiiIli(detectType, detectMsg);
					} catch (UnsatisfiedLinkError e) {
					}
				}
			});
		}
		
		public void init(Activity activity) {
			NmssSa nmsssa = NmssSa.getInstObj();
			nmsssa.init(activity, null);
		}
		
		public void init(Activity activity, String customAppKey) {
			NmssSa nmsssa = NmssSa.getInstObj();
			nmsssa.init(activity, null, customAppKey);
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
		
		/**
		 * Native entry point that receives each detection's type and message from the callback
		 * installed in the constructor.
		 */
		private static native void iiiliIIiiIli(int detectType, String detectMsg);
	}
