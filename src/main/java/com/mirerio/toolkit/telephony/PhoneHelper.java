package com.mirerio.toolkit.telephony;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telecom.TelecomManager;

import com.mirerio.toolkit.NascentApplication;

/**
 * Call control through the platform's telecom service.
 */
public final class PhoneHelper {

    private static final PhoneHelper _instance = new PhoneHelper();

    public static PhoneHelper getInstance() {
        return _instance;
    }

    /**
     * True when the telecom service is there and the application holds the permission to end
     * calls.
     */
    public boolean canEndCall() {
        Context context = NascentApplication.getContext();
        return getTelecomManager() != null
            && context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED;
    }

    public void endCall() {
        getTelecomManager().endCall();
    }

    private TelecomManager getTelecomManager() {
        return (TelecomManager) NascentApplication.getContext().getSystemService(Context.TELECOM_SERVICE);
    }
}
