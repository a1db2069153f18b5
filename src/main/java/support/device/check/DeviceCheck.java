package support.device.check;

import android.os.Build;

/**
 * Tells the devices that the CPU checks must skip: emulators and other generic builds, whose CPU
 * description is not the device's.
 */
public final class DeviceCheck {

    private DeviceCheck() {
    }

    public static boolean isExcludedDevice() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        return fingerprint.startsWith("generic") || fingerprint.contains("robolectric")
                || model.contains("Emulator") || model.contains("Android SDK built for");
    }
}
