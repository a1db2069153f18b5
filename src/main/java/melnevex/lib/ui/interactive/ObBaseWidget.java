/*
 * Abstract base for interactive widgets laid over a page, built from a WidgetInfo's button frame
 * and a scale factor. The constructor only stores values; addWidgetView creates a child layout at
 * the scaled frame, holding an optional icon and a highlight image that fades in and out once. The
 * widget itself handles clicks on that layout. The first click notifies the WidgetListener's
 * onWidgetDetached, marks the widget clicked and brings it to front. Later clicks are ignored
 * until setClicked(false) is called.
 */
package melnevex.lib.ui.interactive;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import melnevex.lib.AppResources;
import melnevex.lib.DisplayUtils;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.ui.interactive.listener.WidgetListener;

public abstract class ObBaseWidget extends RelativeLayout implements View.OnClickListener {

    public static final int INVALID_ID = -949;
    private WidgetInfo info;
    protected WidgetListener interactControl;
    private RectF frame;
    private boolean clicked = false;
    private float scale = 1.0f;
    private int iconResource;
    private ColorMatrixColorFilter colorFilter;
    private ImageView iconView;
    private ImageView selectedView;

    /**
     * No child views are created here; a subclass must call addWidgetView, for example from setup,
     * before anything is shown.
     */
    public ObBaseWidget(Context context, WidgetInfo info, float scale, int iconResource, ColorMatrixColorFilter colorFilter) {
        super(context);
        this.info = info;
        this.scale = scale;
        this.frame = info.getButtonProterty().getFrame();
        this.iconResource = iconResource;
        this.colorFilter = colorFilter;
    }

    protected abstract void setup();

    /**
     * Add the main layout of this widget view
     */
    protected void addWidgetView() {
        // The size uses the frame multiplied by scale, plus 3dp. The margins are multiplied by
        // scale too: with a frame left of 100 and scale 1.5 the left margin is 150.
        int widthPx = (int) (frame.width() * scale + DisplayUtils.dpToPx(3, getContext()));
        int heightPx = (int) (frame.height() * scale + DisplayUtils.dpToPx(3, getContext()));
        int leftMargin = (int) (frame.left * scale);
        int topMargin = (int) (frame.top * scale);

        RelativeLayout widgetLayout;
        widgetLayout = createWidgetLayout(info, widthPx, heightPx, leftMargin, topMargin, iconResource);
        // The widget is the inner layout's click listener, so onClick sees taps anywhere within
        // the scaled frame.
        widgetLayout.setOnClickListener(this);
        widgetLayout.bringToFront();

        addView(widgetLayout);
    }

    /**
     * Internal method used for actually construct the widget, mostly called from {@link #addWidgetView()}
     */
    protected RelativeLayout createWidgetLayout(final WidgetInfo info, final int widthPx, final int heightPx, final int leftMargin, final int topMargin, final int resId) {
        RelativeLayout l = new RelativeLayout(getContext());
        LayoutParams widgetParams = createLayoutParams(widthPx, heightPx, leftMargin, topMargin);
        l.setLayoutParams(widgetParams);

        // The icon and highlight share these params, so both fill the whole widget. The highlight
        // is added last and draws above the icon.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(widthPx,
                heightPx);
        if (info.getButtonProterty().isIconVisible()) {

            ImageView icon = new ImageView(getContext());
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setImageResource(resId);
            icon.setLayoutParams(iconParams);
            l.addView(icon);
        }

        ImageView selected = new ImageView(getContext());
        selected.setScaleType(ImageView.ScaleType.FIT_CENTER);
        selected.setImageResource(AppResources.DrawableIds.widget_highlight);
        selected.setLayoutParams(iconParams);
        l.addView(selected);
        // Both alpha animations sit in one set with fill-after. The fade-out's final alpha of 0 is
        // kept, so the highlight flashes once and stays hidden afterwards.
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeIn.setDuration(200);
        fadeOut.setDuration(200);
        fadeOut.setStartOffset(200);

        AnimationSet animSet = new AnimationSet(true);
        animSet.addAnimation(fadeIn);
        animSet.addAnimation(fadeOut);
        animSet.setDuration(400);
        animSet.setFillAfter(true);

        selected.startAnimation(animSet);

        return l;
    }

    /**
     * The margins place the widget relative to this layout's top-left corner.
     */
    protected LayoutParams createLayoutParams(int width, int height, int leftMargin, int topMargin) {
        LayoutParams widgetParams = new RelativeLayout.LayoutParams(width, height);
        widgetParams.leftMargin = leftMargin;
        widgetParams.topMargin = topMargin;
        return widgetParams;
    }

    @Override
    public void onClick(View v) {
        // The guard makes the listener call, the flag change and the bringToFront happen once per
        // clicked state.
        if (isClicked()) return;

        if (interactControl != null) interactControl.onWidgetDetached(this);

        setClicked(true);
        this.bringToFront();

    }

    public void setOnWidgetInteractControl(WidgetListener listener) {
        this.interactControl = listener;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }


    public RectF getFrame() {
        return frame;
    }

    public float getScale() {
        return scale;
    }

    public void setColorMatrixFilter(ColorMatrixColorFilter filter){
        this.colorFilter = filter;
    }

    public ColorMatrixColorFilter getColorFilter(){
        return colorFilter;
    }
}
