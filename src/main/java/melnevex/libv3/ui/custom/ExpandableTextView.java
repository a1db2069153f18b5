/*
 * A TextView that shows its text cut to trimLength characters with a See More line, and toggles to
 * the full text on each click. setText stores the full text and rebuilds the trimmed copy, then
 * applyText shows the copy the collapsed flag picks. The trim length comes from the trimLength
 * attribute, 300 by default.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
    private static final int DEFAULT_TRIM_LENGTH = 300;
    /**
     * Static, so setEllipsis changes the label for every instance; each instance picks it up the
     * next time it rebuilds its trimmed text.
     */
    private static String ellipsisText = " See More...";

    private CharSequence fullText;
    private CharSequence trimmedText;
    private int trimLength;
    private boolean collapsed = true;
    private TextView.BufferType bufferType;
    private String ellipsisColor;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, melnevex.libv3.ResourceIds.StyleableIds.ExpandableTextView);
        trimLength = a.getInt(melnevex.libv3.ResourceIds.StyleableIds.ExpandableTextView_trimLength, DEFAULT_TRIM_LENGTH);
        a.recycle();
        trimmedText = buildTrimmedText(fullText);
        applyText();

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                applyText();
                requestFocusFromTouch();
            }
        });
    }

    private CharSequence getDisplayText() {
        return collapsed ? trimmedText : fullText;
    }

    // Always trims the current full text; the argument is not read.
    private CharSequence buildTrimmedText(CharSequence charSequence) {
        // Example: with trimLength 300, a 500-character text becomes its first 300 characters plus
        // "...", followed by two line breaks and the ellipsis label in ellipsisColor. Text of 300
        // characters or fewer, or null, is returned unchanged.
        if (fullText != null && fullText.length() > trimLength) {
            String text = fullText.toString().substring(0, trimLength) + "...";
            SpannableStringBuilder spannable = new SpannableStringBuilder(text);
            spannable.append(Html.fromHtml("<font color='" + ellipsisColor + "'>&nbsp;<br /><br />" + ellipsisText + "</font>"));
            return spannable;
        } else {
            return fullText;
        }
    }

    private void applyText() {
        // Calls super.setText directly so that this class's setText override is not re-entered and
        // fullText is not overwritten with the trimmed copy.
        super.setText(getDisplayText(), bufferType);
    }

    public CharSequence getFullText() {
        return fullText;
    }

    public int getTrimLength() {
        return trimLength;
    }

    public void setEllipsis(String ellipsis) {
        ExpandableTextView.ellipsisText = ellipsis;
    }

    public void setEllipsisColor(int color) {
        // Keeps the low 24 bits as six hex digits and drops alpha, so 0xFF336699 becomes #336699.
        ellipsisColor = String.format("#%06X", (0xFFFFFF & color));
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        fullText = text;
        trimmedText = buildTrimmedText(text);
        bufferType = type;
        applyText();
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = buildTrimmedText(fullText);
        applyText();
    }
}
