/*
 * Chooses between two AppConfig values according to the oncloud flag. getServerUrl reads the
 * environment label or the optional value, and getCdnUrl reads the device id or the data file
 * name.
 */
package melnevex.libv3.servicemanager;

import melnevex.lib.app.AppConfig;

public class ApiUrls {

    public static String getServerUrl(boolean oncloud) {
        if (oncloud) {
            return AppConfig.getInstance().getEnvironmentLabel();
        } else {
            return AppConfig.getInstance().getOptionalValue();
        }
    }

    public static String getCdnUrl(boolean oncloud) {

        if (oncloud) {
            return AppConfig.getInstance().getDeviceId();
        } else {
            return AppConfig.getInstance().getDataFileName();
        }
    }
}
