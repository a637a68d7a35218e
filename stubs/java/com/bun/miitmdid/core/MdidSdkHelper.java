// Stand-in for the MSA OAID SDK (a vendor AAR not served by Maven Central). This host is no phone
// of a supported maker: the certificate is accepted when it is not empty, and InitSdk answers
// "Unsupported device" (1008612) without calling the listener, as the SDK does on such devices.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static boolean InitCert(Context context, String cert) {
        return cert != null && !cert.isEmpty();
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
