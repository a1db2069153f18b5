/*
 * Receives the result object for an incoming SMS.
 */
package melnevex.lib.ui.progress;

import melnevex.lib.data.SmsIncommingResult;

public interface SmsListener {

    void onSmsReceived(SmsIncommingResult smsIncommingResult);
}
