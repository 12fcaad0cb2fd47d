/*
 * Reads the device's total RAM from ActivityManager and converts bytes to whole megabytes,
 * truncating: 3,000,000,000 bytes gives 2861.
 */
package com.example.admin.pe.Utilities;

import android.app.ActivityManager;
import android.content.Context;

public class Utility {

    public static long totalDeviceMemoryInMB(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem / (1024 * 1024);
    }
}
