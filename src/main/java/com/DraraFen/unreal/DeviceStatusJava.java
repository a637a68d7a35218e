/*
 * Reports device memory in megabytes by reading ActivityManager.MemoryInfo through the activity
 * passed to the constructor, and returns a fixed thermal status.
 */
package com.DraraFen.unreal;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.logging.Logger;

public class DeviceStatusJava {
	private ActivityManager activityManager;
	private Activity activity;

	public DeviceStatusJava(Activity activity) {
		this.activity = activity;
	}

	public void AndroidThunkJava_initCallback() {

	}

	public int AndroidThunkJava_getCurrentMemory() {
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// Used memory is total minus available, in bytes.
		long currntMem = memoryInfo.totalMem - memoryInfo.availMem;

		final Logger logger = Logger.getLogger("mylogger");
		logger.info("Stat totalMem:" + memoryInfo.totalMem);
		logger.info("Stat availMem:" + memoryInfo.availMem);
		logger.info("Stat currntMem:" + currntMem);

		// Two divisions by 1024 turn bytes into MiB, e.g. 4294967296 total minus 1073741824
		// available gives 3072.
		return (int) ((memoryInfo.totalMem - memoryInfo.availMem) / 1024 / 1024);
	}

	public int AndroidThunkJava_getTotalMemory() {
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return (int) (memoryInfo.totalMem / 1024 / 1024);
	}

	public int AndroidThunkJava_getDeviceThremalStatus() {
		// Returns 3 on every call, whatever the device state.
		return 3;
	}

};
