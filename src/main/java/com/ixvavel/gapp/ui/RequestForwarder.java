/*
 * Lets a download manager obtain signed URLs through the article activity: each fetch goes to
 * fetchSignedUrl, wrapped so that errors also reach this forwarder's download state.
 */
package com.ixvavel.gapp.ui;

import app.lane.LaneDownloadManager;

class RequestForwarder implements LaneDownloadManager.ManagerFetcher {
  final ArticleActivity.ArticlePagerAdapter adapter;
  final ArticleActivity.ArticlePagerAdapter.DownloadViewState downloadState;

  RequestForwarder(ArticleActivity.ArticlePagerAdapter adapter, ArticleActivity.ArticlePagerAdapter.DownloadViewState downloadState) {
    this.adapter = adapter;
    this.downloadState = downloadState;
  }

  @Override
  public void fetch(String url, LaneDownloadManager.ManagerCallback callback) {
    adapter.activity.fetchSignedUrl(url, new ErrorForwardingCallback(this, callback));
  }
}
