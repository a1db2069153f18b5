package melnevex.libv3.ui.custom.menusheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Container that slides a sheet view up from its bottom edge over its content, with a dimmed
 * backdrop that dismisses the sheet when touched.
 */
public class BottomSheetLayout extends FrameLayout {

    private static final long ANIMATION_DURATION = 250;

    private View dimView;
    private View sheetView;
    private boolean peekOnDismiss;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When set, a dismissed sheet first drops back to half its height before it leaves.
     */
    public void setPeekOnDismiss(boolean peekOnDismiss) {
        this.peekOnDismiss = peekOnDismiss;
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    public void showWithSheetView(final View sheet) {
        if (sheetView != null) {
            removeView(sheetView);
            removeView(dimView);
        }
        dimView = new View(getContext());
        dimView.setBackgroundColor(0x80000000);
        dimView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
        addView(dimView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sheetView = sheet;
        if (sheet.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheet.getParent()).removeView(sheet);
        }
        addView(sheet, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        sheet.setTranslationY(getHeight());
        sheet.animate().translationY(0).setDuration(ANIMATION_DURATION).start();
    }

    public void dismissSheet() {
        if (sheetView == null) {
            return;
        }
        final View sheet = sheetView;
        final View dim = dimView;
        sheetView = null;
        dimView = null;
        Runnable remove = new Runnable() {
            @Override
            public void run() {
                removeView(sheet);
                removeView(dim);
            }
        };
        if (peekOnDismiss) {
            sheet.animate().translationY(sheet.getHeight() / 2f).setDuration(ANIMATION_DURATION / 2)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            sheet.animate().translationY(sheet.getHeight()).setDuration(ANIMATION_DURATION / 2)
                                    .withEndAction(remove).start();
                        }
                    }).start();
        } else {
            sheet.animate().translationY(sheet.getHeight()).setDuration(ANIMATION_DURATION).withEndAction(remove).start();
        }
    }
}
