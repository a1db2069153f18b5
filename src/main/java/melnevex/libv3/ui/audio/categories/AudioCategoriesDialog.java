package melnevex.libv3.ui.audio.categories;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.ookbeeme.service.audioapi.AudioBookInfo2;
import melnevex.lib.ui.custom.RefreshCallback;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.servicev4.shop.feature.model.ObAudioWidgetCoreRequestResult;
import melnevex.libv3.utilities.AudioUtils;

/**
 * Full-screen dialog with the audio categories of one widget code. A category item opens its own
 * widgets in the same grid, a book item opens the audio book; pull-to-refresh reloads the code.
 */
public class AudioCategoriesDialog extends DialogFragment {

    private final SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private ObAudioWidgetCoreRequestResult response;
    private String code;
    private AudioCategoriesBook categoriesView;
    private static final String STATE_CODE = "code";

    public AudioCategoriesDialog() {
    }

    public AudioCategoriesDialog(ObAudioWidgetCoreRequestResult response, String code) {
        this.response = response;
        this.code = code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        if (code == null && savedInstanceState != null) {
            code = savedInstanceState.getString(STATE_CODE);
        }
        spiceManager.start(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CODE, code);
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        categoriesView = new AudioCategoriesBook(getActivity());
        categoriesView.setItemSelectListener(new AudioCategoryListener() {
            @Override
            public void openBook(AudioBookInfo2 bookInfo) {
                AudioUtils.openAudio(getActivity(), bookInfo.getLinkId(), spiceManager);
            }

            @Override
            public void openCategory(AudioBookInfo2 bookInfo) {
                categoriesView.setInfo(bookInfo.getWidgets());
            }

            @Override
            public void onPageChanged(int page) {
            }

            @Override
            public void onItemRemoved(int startPosition, AudioBookInfo2 linkInfo, int sectionIndex) {
            }

            @Override
            public void onItemChanged(int startPosition, AudioBookInfo2 linkInfo, int sectionIndex) {
            }
        });
        categoriesView.setOnRefreshListener(new RefreshCallback() {
            @Override
            public void onRefresh() {
                reload();
            }
        });
        showResponse();
        return categoriesView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (response != null && response.getResult() != null) {
            dialog.setTitle(response.getResult().getTitle());
        }
        return dialog;
    }

    private void showResponse() {
        if (response != null && response.getResult() != null && response.getResult().getWidgets() != null) {
            categoriesView.hideLoading();
            categoriesView.setInfo(response.getResult().getWidgets());
        } else {
            categoriesView.showLoading();
            reload();
        }
    }

    private void reload() {
        if (code == null) {
            categoriesView.setRefreshFinishOff();
            return;
        }
        spiceManager.execute(ObServiceContext.getInstance().requestAudioWidget(code), new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestSuccess(ObAudioWidgetCoreRequestResult result) {
                response = result;
                if (categoriesView != null) {
                    categoriesView.setRefreshFinishOff();
                    categoriesView.hideLoading();
                    if (result != null && result.getResult() != null && result.getResult().getWidgets() != null) {
                        categoriesView.setInfo(result.getResult().getWidgets());
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (categoriesView != null) {
                    categoriesView.setRefreshFinishOff();
                    categoriesView.hideLoading();
                }
            }
        });
    }
}
