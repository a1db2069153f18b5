/*
 * A LinearLayout carrying a separate pressed flag that callers set with setPress and read with
 * isPressedFlag; the class never reads it itself, and it is independent of the View's own pressed
 * state.
 */
package melnevex.libv3.buffet.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class PressLayout extends LinearLayout {
    private boolean pressed;

    public PressLayout(Context context) {
        super(context);
    }

    public PressLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PressLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isPressedFlag() {
        return pressed;
    }

    public void setPress(boolean pressed) {
        this.pressed = pressed;
    }
}
