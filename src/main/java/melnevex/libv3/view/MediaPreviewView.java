package melnevex.libv3.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.libv3.utilities.MediaPickerConfig;
import melnevex.libv3.utilities.MediaPreviewModel;
import melnevex.libv3.widget.MediaPreviewAdapter;

/**
 * A list of attachment previews: mode 0 shows them in a row, mode 1 in a column and mode 2 in a
 * row that cannot be edited (no remove button reaches the caller).
 */
public class MediaPreviewView extends RecyclerView {
    private final MediaPreviewAdapter adapter = new MediaPreviewAdapter();
    private final MediaPickerConfig spacing;

    public MediaPreviewView(Context context) {
        this(context, null);
    }

    public MediaPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = new MediaPickerConfig(context, false);
        addItemDecoration(spacing);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void setMode(int mode) {
        int orientation = mode == MediaPickerConfig.MODE_VERTICAL ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        spacing.setMode(mode == MediaPickerConfig.MODE_VERTICAL ? MediaPickerConfig.MODE_VERTICAL : MediaPickerConfig.MODE_HORIZONTAL);
        setLayoutManager(new LinearLayoutManager(getContext(), orientation, false));
        if (mode == 2) {
            adapter.setSelectionListener(null);
        }
    }

    public void setInfo(List<MediaPreviewModel> items) {
        adapter.setItems(items);
    }
}
