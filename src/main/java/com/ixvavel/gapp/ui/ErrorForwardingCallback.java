/*
 * Relays the outcome of a signed-URL fetch to a download manager callback. On error it also builds
 * a DownloadHandler on the owning activity for the forwarder's download state and posts it a
 * sign-error message carrying the text.
 */
package com.ixvavel.gapp.ui;

import app.lane.LaneDownloadManager;

class ErrorForwardingCallback implements ArticleActivity.ArticleCallback {
  final RequestForwarder forwarder;
  final LaneDownloadManager.ManagerCallback callback;

  ErrorForwardingCallback(RequestForwarder forwarder, LaneDownloadManager.ManagerCallback callback) {
    this.forwarder = forwarder;
    this.callback = callback;
  }

  @Override
  public void onError(String errorMessage) {
    callback.onError(errorMessage);
    RequestForwarder current = forwarder;
    ArticleActivity.DownloadHandler handler = current.adapter.activity.new DownloadHandler(current.downloadState);
    handler.setErrorMessage(errorMessage);
    handler.obtainMessage(ArticleActivity.DownloadHandler.MSG_SIGN_ERROR).sendToTarget();
  }

  @Override
  public void onSuccess(String url) {
    callback.onSuccess(url);
  }
}
