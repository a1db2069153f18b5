/*
 * Listener for the corporate data update. Both outcomes only log under the "pzd40" tag, so neither
 * changes the session or the login steps, which have already gone on by the time it answers.
 */
package melnevex.libv3.ui.base;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.account2.permission.CorpDataResponse;
import app.support.TaggedLog;

class CorpUpdateCallback implements RequestListener<CorpDataResponse> {
  final CorpDataCallback corpDataCallback;

  CorpUpdateCallback(CorpDataCallback corpDataCallback) {

    this.corpDataCallback = corpDataCallback;
  }

  @Override
  public void onRequestSuccess(CorpDataResponse corpDataResponse) {
    TaggedLog.info("pzd40", "set corp data update success");

  }

  @Override
  public void onRequestFailure(SpiceException exception) {
    TaggedLog.info("pzd40","set corp data update failed");
  }
}
