/*
 * Fetches the detail of a book, magazine, newspaper or audio item, looked up by head code, by code
 * or by link URL, and shows it in a detail dialog. A caller gets an instance from create, asks it
 * for one of the inner loaders and calls load with a title. Load stores the title in the shared
 * field, picks a request by content type and runs it on the SpiceManager behind a progress dialog.
 * On success, the show methods fill in a missing title, choose a full or freemium dialog from the
 * user session and keep it in detailFragment. Later String events on the shared bus update that
 * dialog.
 */
package melnevex.libv3.detail.loader;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import app.config.AppFeatureFlags;

import app.support.TaggedLog;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseRestRequest;
import melnevex.lib.ookbeeme.service.UserSessionManager;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.detail.dialog.AudioDetailDialog;
import melnevex.libv3.detail.dialog.BaseDetailDialog;
import melnevex.libv3.detail.dialog.BookDetailDialog;
import melnevex.libv3.detail.dialog.MagazineDetailDialog;
import melnevex.libv3.detail.dialog.freemium.FreemiumAudioDetailDialog;
import melnevex.libv3.detail.dialog.freemium.FreemiumBookDetailDialog;
import melnevex.libv3.detail.dialog.freemium.FreemiumMagazineDetailDialog;
import melnevex.libv3.servicev4.AlacarteClientService;
import melnevex.libv3.servicev4.shop.detail.audio.model.AudioDetailJson;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfoResult;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfoResult;
import melnevex.libv3.ui.base.dialog.AutoDismissDialog;
import melnevex.libv3.utilities.SharedInstanceHolder;

public class DetailLoader {

    /**
     * Runs every detail request; results come back through the RequestListener callbacks in the
     * inner loaders.
     */
    private SpiceManager requestManager;
    /**
     * Fixed at creation; the load methods of all three inner loaders branch on this value.
     */
    private ContentType contentType;
    /**
     * Hosts the progress dialogs, toasts and detail dialogs, and its lifecycle decides when the
     * bus registration ends.
     */
    private FragmentActivity activity;
    /**
     * Shared across calls: each load overwrites it, and the show methods replace it from the
     * response when it is empty or equals "-404_ErrorValue". Two loads in flight on one instance
     * share whichever title was set last.
     */
    private String title;
    /**
     * The most recently shown dialog; null until the first successful show, and the only target of
     * onTextChange.
     */
    private BaseDetailDialog detailFragment;
    /**
     * Kept in a field so that the lifecycle observer unregisters the same bus instance this loader
     * registered on.
     */
    private Bus eventBus;

    /**
     * Registers with the shared event bus at construction, so onTextChange can reach the dialog
     * currently shown, and unregisters when the activity is destroyed.
     */
    private DetailLoader(ContentType contentType, SpiceManager requestManager, FragmentActivity activity) {
        this.contentType = contentType;
        this.requestManager = requestManager;
        this.activity = activity;
        eventBus = SharedInstanceHolder.getInstance();
        // From this point on, Otto delivers String events posted on the shared bus to
        // onTextChange.
        eventBus.register(this);
        // Unregisters at ON_DESTROY, so after the activity is destroyed, bus posts no longer reach
        // this loader.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    eventBus.unregister(DetailLoader.this);
                }
            }
        });
    }

    @Subscribe
    public void onTextChange(String text) {
        // Events are ignored until a dialog has been shown, and null text is dropped; otherwise
        // only the latest dialog gets the text.
        if (detailFragment != null && text != null) {
            TaggedLog.info("pzd25", "Text Change");
            detailFragment.updateText(text);
        }
    }

    private void showAudioDetail(AudioDetailJson.AudioDetailInfo data, String audioId) {
        Activity currentActivity = activity;
        // Returns without showing anything if there is no activity or it is finishing, so no
        // dialog is started on an activity that is going away.
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        // The title given to load wins unless TextUtils.isEmpty treats it as empty (null or "") or
        // it is the literal "-404_ErrorValue". For example, load("") ends up using
        // data.getTitle().
        if (TextUtils.isEmpty(title) || TextUtils.equals(title, "-404_ErrorValue")) {
            title = data.getTitle();
        }
        boolean isLogin = UserSessionManager.getInstance().getUserSession().isRegistered();
        int accountLevel = UserSessionManager.getInstance().getUserSession().getLevel();

        // Only a registered session with a level other than 0 gets the full dialog. A registered
        // user at level 0, or any unregistered user, gets the freemium dialog.
        if (isLogin && accountLevel != 0) {
            detailFragment = new AudioDetailDialog(activity, contentType, audioId, title, data);
        } else {
            detailFragment = new FreemiumAudioDetailDialog(activity, contentType, audioId, title, data);
        }
        // The new dialog replaces any earlier one as the target of onTextChange before it is
        // shown.
        detailFragment.showDetails(activity.getSupportFragmentManager());
    }

    private void showBookDetail(BookDetailInfo data, String code) {
        Activity currentActivity = activity;
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        // Follows the same steps as showAudioDetail, but the fallback title is the book's name.
        if (TextUtils.isEmpty(title) || TextUtils.equals(title, "-404_ErrorValue")) {
            title = data.getName();
        }

        boolean isLogin = UserSessionManager.getInstance().getUserSession().isRegistered();
        int accountLevel = UserSessionManager.getInstance().getUserSession().getLevel();
        if (isLogin && accountLevel != 0) {
            detailFragment = new BookDetailDialog(activity, contentType, code, title, data);
        } else {
            detailFragment = new FreemiumBookDetailDialog(activity, contentType, code, title, data);
        }
        detailFragment.showDetails(activity.getSupportFragmentManager());
    }

    private void showMagazineDetail(MagazineDetailInfo data, String code) {
        Activity currentActivity = activity;
        if (currentActivity == null || currentActivity.isFinishing()) { return; }
        // Unlike the other two show methods, the fallback here needs an available issue. Without
        // one, the title stays as passed to load, which may still be empty or "-404_ErrorValue".
        if (TextUtils.isEmpty(title) || TextUtils.equals(title, "-404_ErrorValue")) {
            if (data.getAvailableIssue() != null) {
                title = data.getAvailableIssue().getName();
            }
        }

        boolean isLogin = UserSessionManager.getInstance().getUserSession().isRegistered();
        int accountLevel = UserSessionManager.getInstance().getUserSession().getLevel();
        // The same session rule applies: a registered user with a nonzero level gets the full
        // dialog, and everyone else gets the freemium one.
        if (isLogin && accountLevel != 0) {
            detailFragment = new MagazineDetailDialog(activity, contentType, code, title, data);
        } else {
            detailFragment = new FreemiumMagazineDetailDialog(activity, contentType, code, title, data);
        }
        detailFragment.showDetails(activity.getSupportFragmentManager());
    }

    /**
     * The only way to build a loader, since the constructor is private; each call registers a new
     * instance on the bus.
     */
    public static DetailLoader create(ContentType contentType, SpiceManager requestManager, FragmentActivity activity) {
        return new DetailLoader(contentType, requestManager, activity);
    }

    /**
     * Returns a non-static inner loader, so its load writes this instance's title and uses this
     * instance's manager, content type and activity.
     */
    public HeadCodeLoader newHeadCodeLoader(String headCode) {
        return new HeadCodeLoader(headCode);
    }

    public class HeadCodeLoader {

        private String headCode;

        public HeadCodeLoader(String headCode) {
            this.headCode = headCode;
        }

        public void load(String title) {
            // Only magazines and newspapers can be looked up by head code. For any other content
            // type, the call stores the title and does nothing else: no progress dialog, no
            // request and no feedback.
            DetailLoader.this.title = title;
            if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
                loadMagazineByHeadCode(headCode, activity);
            }
        }

        private void loadMagazineByHeadCode(final String headcode, final FragmentActivity activity) {

            // Shown before the request starts and dismissed first in both callbacks, so it never
            // stays up after a response or failure.
            final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
            progressDialog.show(true, activity.getString(ResourceIds.StringIds.loading_message));

            BaseRestRequest<MagazineDetailInfoResult> httpRequest =
                    AlacarteClientService.INSTANCE.getShopApi().requestMagazineDetailByHeadCode(headcode);

            // The result is cached under the fixed prefix joined with the head code, using the
            // default policy from AppFeatureFlags.
            requestManager.execute(httpRequest, "key_v3_melnevex_page_detial" + headcode,
                    AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<MagazineDetailInfoResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // A failed request only closes the progress dialog; the user sees no
                            // message.
                            progressDialog.dismissDialog();
                        }

                        @Override
                        public void onRequestSuccess(MagazineDetailInfoResult magazineDetailInfoResult) {
                            progressDialog.dismissDialog();
                            // The head-code response must carry an available issue. That issue's
                            // own code, not the head code, becomes the detail code given to the
                            // dialog.
                            if (magazineDetailInfoResult != null && magazineDetailInfoResult.getData() != null
                                    && magazineDetailInfoResult.getData().getAvailableIssue() != null) {
                                showMagazineDetail(magazineDetailInfoResult.getData(), magazineDetailInfoResult.getData().getAvailableIssue().getCode());
                            } else {
                                // A null result, missing data or missing issue all end here with a
                                // long toast.
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    public CodeLoader newCodeLoader(String code) {
        return new CodeLoader(code);
    }

    public class CodeLoader {
        private String code;

        public CodeLoader(String code) {
            this.code = code;
        }

        public void load(String title) {
            // Routes by content type: MAGAZINE and NEWSPAPER go to the magazine request, AUDIO to
            // the audio request. Every other type, including null, goes to the book request.
            DetailLoader.this.title = title;
            if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
                loadMagazineDetail(code, activity);
            } else if (contentType == ContentType.AUDIO) {
                loadAudioDetail(code, activity);
            } else {
                loadBookDetail(code, activity);
            }
        }

        private void loadBookDetail(final String code, final FragmentActivity activity) {

            final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
            progressDialog.show(true, activity.getString(ResourceIds.StringIds.loading_message));

            BaseRestRequest<BookDetailInfoResult> httpRequest = AlacarteClientService.INSTANCE.getShopApi().requestBookDetail(code);

            // Cached under the fixed prefix joined with the code, the same key scheme the magazine
            // and audio requests use.
            requestManager.execute(httpRequest, "key_v3_melnevex_page_detial" + code,
                    AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<BookDetailInfoResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // As on every path here, a failure only dismisses the progress dialog,
                            // without a toast.
                            progressDialog.dismissDialog();
                        }

                        @Override
                        public void onRequestSuccess(BookDetailInfoResult bookDetailInfoResult) {
                            progressDialog.dismissDialog();
                            // Only a non-null result with data reaches the dialog, and the code
                            // passed to newCodeLoader is handed on unchanged.
                            if (bookDetailInfoResult != null && bookDetailInfoResult.getData() != null) {
                                //Render to screen book detail.
                                showBookDetail(bookDetailInfoResult.getData(), code);
                            } else {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        }

        private void loadMagazineDetail(final String code, final FragmentActivity activity) {

            final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
            progressDialog.show(true, activity.getString(ResourceIds.StringIds.loading_message));

            BaseRestRequest<MagazineDetailInfoResult> httpRequest = AlacarteClientService.INSTANCE.getShopApi().requestMagazineDetail(code);
            requestManager.execute(httpRequest, "key_v3_melnevex_page_detial" + code,
                    AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<MagazineDetailInfoResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            progressDialog.dismissDialog();
                        }

                        @Override
                        public void onRequestSuccess(MagazineDetailInfoResult magazineDetailInfoResult) {
                            progressDialog.dismissDialog();
                            // Unlike the head-code path, no available issue is required here, and
                            // the dialog gets the requested code rather than an issue code.
                            if (magazineDetailInfoResult != null && magazineDetailInfoResult.getData() != null) {
                                //Render to screen magazine detail.
                                showMagazineDetail(magazineDetailInfoResult.getData(), code);
                            } else {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }

        private void loadAudioDetail(final String code, final FragmentActivity activity) {
            final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
            progressDialog.show(true, activity.getString(ResourceIds.StringIds.loading_message));

            BaseRestRequest<AudioDetailJson> httpRequest = AlacarteClientService.INSTANCE.getShopApi().requestAudioDetail(code);

            requestManager.execute(httpRequest, "key_v3_melnevex_page_detial" + code,
                    AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<AudioDetailJson>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    progressDialog.dismissDialog();
                }

                @Override
                public void onRequestSuccess(AudioDetailJson audioDetailJson) {
                    progressDialog.dismissDialog();
                    if (audioDetailJson != null && audioDetailJson.getData() != null) {
                        // Checks the activity before calling showAudioDetail, which checks it
                        // again. A finishing activity gets neither a dialog nor a toast on this
                        // branch.
                        if (activity != null && !activity.isFinishing()) {
                            showAudioDetail(audioDetailJson.getData(), code);
                        }

                    } else {
                        Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    public LinkUrlLoader newLinkUrlLoader(String linkUrl, ContentType contentType) {
        return new LinkUrlLoader(linkUrl, contentType);
    }

    public class LinkUrlLoader {

        private final String linkUrl;
        private final ContentType contentType;

        public LinkUrlLoader(String linkUrl, ContentType contentType) {
            this.linkUrl = linkUrl;
            this.contentType = contentType;
        }

        public void load(String title) {
            // Every link variant reads the item's code from the response, since the caller
            // supplies only a link.
            DetailLoader.this.title = title;
            // The loader's own content type decides which detail is requested
            if (DetailLoader.this.contentType == ContentType.MAGAZINE || DetailLoader.this.contentType == ContentType.NEWSPAPER) {
                loadMagazineByLink(linkUrl, activity);
            } else if (DetailLoader.this.contentType == ContentType.AUDIO) {
                loadAudioByLink(linkUrl, activity);
            } else {
                loadBookByLink(linkUrl, activity);
            }
        }

        private void loadBookByLink(final String linkUrl, final FragmentActivity activity) {

            final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
            progressDialog.show(true, activity.getString(ResourceIds.StringIds.loading_message));

            // The same link endpoint serves all three types; the class argument sets the result
            // type the request returns.
            BaseRestRequest<BookDetailInfoResult> httpRequest = AlacarteClientService.INSTANCE.getShopApi().requestDetailInfoWithLinkUrl(linkUrl, BookDetailInfoResult.class);

            // Cached under the fixed prefix joined with the full link URL.
            requestManager.execute(httpRequest, "key_v3_melnevex_page_detial" + linkUrl,
                    AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<BookDetailInfoResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            progressDialog.dismissDialog();
                        }

                        @Override
                        public void onRequestSuccess(BookDetailInfoResult result) {
                            progressDialog.dismissDialog();

                            // The detail code handed to the dialog is the one in the response
                            // data.
                            if (result != null && result.getData() != null) {
                                //Render to screen book detail.
                                showBookDetail(result.getData(), result.getData().getCode());
                            } else {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

        }

        private void loadMagazineByLink(final String linkUrl, final FragmentActivity activity) {

            final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
            progressDialog.show(true, activity.getString(ResourceIds.StringIds.loading_message));

            BaseRestRequest<MagazineDetailInfoResult> httpRequest = AlacarteClientService.INSTANCE.getShopApi().requestDetailInfoWithLinkUrl(linkUrl, MagazineDetailInfoResult.class);
            requestManager.execute(httpRequest, "key_v3_melnevex_page_detial" + linkUrl,
                    AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<MagazineDetailInfoResult>() {
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            progressDialog.dismissDialog();
                        }

                        @Override
                        public void onRequestSuccess(MagazineDetailInfoResult result) {
                            progressDialog.dismissDialog();

                            // As in the head-code path, an available issue is required, and its
                            // code is the one passed to the dialog.
                            if (result != null && result.getData() != null
                                    && result.getData().getAvailableIssue() != null) {
                                //Render to screen magazine detail.
                                showMagazineDetail(result.getData(), result.getData().getAvailableIssue().getCode());
                            } else {
                                Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }

        private void loadAudioByLink(final String linkUrl, final FragmentActivity activity) {
            final AutoDismissDialog progressDialog = new AutoDismissDialog(activity);
            progressDialog.show(true, activity.getString(ResourceIds.StringIds.loading_message));

            BaseRestRequest<AudioDetailJson> httpRequest = AlacarteClientService.INSTANCE.getShopApi().requestDetailInfoWithLinkUrl(linkUrl, AudioDetailJson.class);

            requestManager.execute(httpRequest, "key_v3_melnevex_page_detial" + linkUrl,
                    AppFeatureFlags.CachePolicy.DEFAULT, new RequestListener<AudioDetailJson>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    progressDialog.dismissDialog();
                }

                @Override
                public void onRequestSuccess(AudioDetailJson audioDetailJson) {
                    progressDialog.dismissDialog();
                    if (audioDetailJson != null && audioDetailJson.getData() != null) {
                        // The audio id is read from the response. The activity is not checked here
                        // before the call; showAudioDetail performs that check itself.
                        showAudioDetail(audioDetailJson.getData(), audioDetailJson.getData().getAudioId());
                    } else {
                        Toast.makeText(activity, "Can't get info.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
