/*
 * Shows a text label inside a container rotated 45 degrees counterclockwise and sized as a square
 * around the text. Setting the text or its size posts a padding update that makes the left and
 * right padding equal to the text's height. That update posts a second one, which sets both the
 * layout width and height to the text's width.
 */
package melnevex.libv3.buffet.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import melnevex.libv3.R;

@RemoteViews.RemoteView
public class StrikeView extends LinearLayout {

    private TextView strikeText;

    public StrikeView(Context context) {
        super(context);
        initView();
    }

    public StrikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StrikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The posted code needs layout params to exist by the time it runs; both sides take the text
     * width, so a label 120 px wide yields a 120 by 120 box.
     */
    private void updateLayoutSize() {
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = strikeText.getWidth();
                params.height = strikeText.getWidth();
                setLayoutParams(params);
                invalidate();
            }
        });

    }

    /**
     * Posting moves the height read out of the setter onto the UI message queue; the size update
     * is posted again from inside, so it runs only after the padding has been applied.
     */
    private void updatePadding() {
        post(new Runnable() {
            @Override
            public void run() {
                strikeText.setPadding(strikeText.getHeight(),
                        strikeText.getPaddingTop(),
                        strikeText.getHeight(),
                        strikeText.getPaddingBottom());
                invalidate();
                updateLayoutSize();
            }
        });
    }

    private void initView() {
        LinearLayout.inflate(getContext(), R.layout.strike_view, this);
        // The rotation applies to the whole container, so the square box and its text turn
        // together.
        setRotation(-45);
        strikeText = (TextView) findViewById(R.id.strike_text);
    }

    public void setStrikeTextSize(float textSize) {
        strikeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        updatePadding();
    }

    public void setText(String text) {
        strikeText.setText(text);
        updatePadding();
    }
}
