/*
 * Row view for a settings list that inflates view_setting_item into itself and caches its
 * children. Callers can switch the row between a visible and a gone look, show a counter, or show
 * an info icon that reports clicks to a ChildClickListener or displays the current language.
 * setInfo sets the title and stores two icon ids that the two state methods later load with Glide,
 * so setInfo must run first for the icon to change.
 */
package melnevex.libv3.ui.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import melnevex.lib.app.AppConfig;
import melnevex.lib.storage.SharedPreferenceUtils.LanguageSettings;
import melnevex.lib.utils.LanguageSettingManager;
import melnevex.libv3.R;

public class SettingItemView extends LinearLayout {
    private static int instanceCount = 0;

    private ImageView iconView, infoIcon;
    private TextView titleView, counterView;
    private RelativeLayout rootLayout;
    private boolean enabled;
    private LinearLayout backgroundLayout;
    private ChildClickListener childClickListener;
    private SharedPreferences preferences = null;
    private TextView subtitleView;
    /**
     * -1 means no icon. setInfo sets it, and setVisibleCickState loads it into iconView.
     */
    private int visibleIconId = -1;
    /**
     * -1 means no icon. setInfo sets it, and setGoneCickState loads it into iconView.
     */
    private int goneIconId = -1;

    /**
     * Receives the info icon's click together with the string passed to setShowInformation.
     */
    public interface ChildClickListener {
        public void onChildClick(View v, String info);
    }

    public SettingItemView(Context context) {
        super(context);
        // Inflating with attach set to true makes this view the layout's parent, so findViews can
        // look up the children directly.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_setting_item, this, true);
        findViews();
    }

    private void findViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        counterView = (TextView) findViewById(R.id.counter);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        backgroundLayout = (LinearLayout) findViewById(R.id.background_layout);
        infoIcon = (ImageView) findViewById(R.id.info_icon);
    }

    /**
     * Uses setBackground on API 16 and later and the older setBackgroundDrawable below it, which
     * is why the deprecation warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(final View v, final Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(drawable);
        } else {
            v.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Shows the text as given; even an empty string makes the counter visible.
     */
    public void setCounter(String notReadCount) {
        counterView.setText(notReadCount);
        counterView.setVisibility(VISIBLE);
    }

    /**
     * Greys out the row: both layouts get the gone drawable and the title gets the gone colour.
     * The icon changes only if setInfo stored an id other than -1.
     */
    public void setGoneCickState() {
        setBackgroundCompat(rootLayout, ContextCompat.getDrawable(getContext(), R.drawable.bg_setting_item_gone));
        setBackgroundCompat(backgroundLayout, ContextCompat.getDrawable(getContext(), R.drawable.bg_setting_item_gone));
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.setting_title_gone));
        if (goneIconId != -1) {
            Glide.with(getContext()).load(goneIconId).into(iconView);
        }
    }

    /**
     * GONE removes the whole row and its space from the layout.
     */
    public void setGoneItem() {
        rootLayout.setVisibility(GONE);
    }

    /**
     * INVISIBLE hides the counter but keeps its space, unlike GONE.
     */
    public void setHideCounter() {
        counterView.setVisibility(INVISIBLE);
    }

    public void setInfo(ItemInfo info) {
        visibleIconId = info.getPriority();
        goneIconId = info.getPosition();
        // With a sub-label the title is built as HTML. For example, label "Font" and sub-label
        // "Large" give "Font <small>Large</small>", and the second part renders smaller.
        if (!TextUtils.isEmpty(info.getSubLabel())) {
            Spanned sp;

            // FROM_HTML_MODE_COMPACT exists from API 24; older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sp = Html.fromHtml(info.getLabel() + " <small>" + info.getSubLabel() + "</small>", Html.FROM_HTML_MODE_COMPACT);
            } else {
                sp = Html.fromHtml(info.getLabel() + " <small>" + info.getSubLabel() + "</small>");
            }

            // SPANNABLE keeps the small span produced by the HTML parse.
            titleView.setText(sp, TextView.BufferType.SPANNABLE);

        } else {
            titleView.setText(info.getLabel());
        }
    }

    /**
     * Shows a Thai or generic language icon in the info slot, matching the language name without
     * regard to case. It also removes any click listener set by setShowInformation.
     */
    public void setLanguageIcon() {
        String lang = new LanguageSettingManager().getLanguage(AppConfig.getInstance().getContext());
        // No configured language: use the one derived from the app context
        if (lang==null){
            lang =  new LanguageSettingManager().getLanguage(AppConfig.getInstance().getContext());
        }
        if (lang.equalsIgnoreCase(LanguageSettings.Language.THAI_LANGUAGE.getName())) {
            infoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_language_thai));
        } else {
            infoIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_language_other));
        }
        infoIcon.setVisibility(VISIBLE);
        infoIcon.setOnClickListener(null);
    }

    public void setOnChildSettingItemClickListener(final ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    @SuppressLint("NewApi")
    public void setShowInformation(boolean isShowGuide, final String info) {

        if (isShowGuide) {
            infoIcon.setVisibility(VISIBLE);
            infoIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (childClickListener != null) {
                        childClickListener.onChildClick(v, info);
                    }
                }
            });
        } else {
            infoIcon.setVisibility(INVISIBLE);
            infoIcon.setOnClickListener(null);
        }
    }

    /**
     * Sets plain background colours that replace the drawables from setGoneCickState, so the rows
     * can switch between the two states repeatedly.
     */
    public void setVisibleCickState() {
        int backgroundColor = ContextCompat.getColor(getContext(), R.color.setting_item_background);
        rootLayout.setBackgroundColor(backgroundColor);
        backgroundLayout.setBackgroundColor(backgroundColor);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.setting_title_visible));

        if (visibleIconId != -1) {
            Glide.with(getContext()).load(visibleIconId).into(iconView);
        }
    }

    public void setVisibleItem() {
        rootLayout.setVisibility(VISIBLE);
    }

    /**
     * Every row reports itself as selectable; nothing in this class changes that.
     */
    public boolean isSelectable() {
        return true;
    }

}
