package melnevex.libv3.buffet.fragment.buy_buffet_package.sub_item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.libv3.R;

/**
 * Lists the kinds of content a buffet package gives access to; a kind the package does not
 * include is hidden.
 */
public class PackageSupportedView extends LinearLayout {
    private final TextView magazines;
    private final TextView newspapers;
    private final TextView books;
    private final TextView audioBooks;
    private final TextView disneys;

    public PackageSupportedView(Context context) {
        this(context, null);
    }

    public PackageSupportedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        magazines = addLabel(R.string.magazine);
        newspapers = addLabel(R.string.newspaper);
        books = addLabel(R.string.book);
        audioBooks = addLabel(R.string.audio);
        disneys = addLabel(R.string.disney);
    }

    private TextView addLabel(int textId) {
        TextView label = new TextView(getContext());
        label.setText(textId);
        label.setVisibility(View.GONE);
        addView(label);
        return label;
    }

    public void setSupportMagazines(boolean supported) {
        magazines.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public void setSupportNewspapers(boolean supported) {
        newspapers.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public void setSupportBooks(boolean supported) {
        books.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public void setSupportAudioBooks(boolean supported) {
        audioBooks.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    public void setSupportDisneys(boolean supported) {
        disneys.setVisibility(supported ? View.VISIBLE : View.GONE);
    }
}
