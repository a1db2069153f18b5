/*
 * Custom toolbar view that inflates its own layout and exposes setters for a title, a left slot
 * and a right slot. The left slot shows one of a profile icon, a navigation icon or a text button,
 * and the setter that shows one of them hides the other two. When the view is built from XML,
 * initLayout reads the raw attributes by name and calls the same setters, so attribute order
 * decides which left or right element ends up visible.
 */
package melnevex.libv3.helpshift;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import melnevex.libv3.ResourceIds;

public class Toolbar extends LinearLayoutCompat {
    private ImageView firstRightIcon;
    private ImageView secondRightIcon;
    private ImageView profileIcon;
    private ImageView navigationIcon;
    private TextView titleText;
    private TextView rightButtonText;
    private TextView leftButtonText;
    private RelativeLayout toolbarLayout;
    private View underline;


    /**
     * With no attribute set nothing is parsed, so the layout's own defaults stay.
     */
    public Toolbar(Context context) {
        super(context);
        initLayout(null);
    }

    private void initLayout(AttributeSet attrs) {

        // Inflating with this view as root attaches the layout's views as children, so the
        // findViewById calls below find them.
        ViewGroup.inflate(getContext(), ResourceIds.LayoutIds.view_toolbar, this);

        toolbarLayout = findViewById(ResourceIds.ViewIds.toolbar_layout);
        firstRightIcon = findViewById(ResourceIds.ViewIds.first_right_icon);
        secondRightIcon = findViewById(ResourceIds.ViewIds.second_right_icon);
        profileIcon = findViewById(ResourceIds.ViewIds.profile_icon);
        titleText = findViewById(ResourceIds.ViewIds.title_text);
        navigationIcon = findViewById(ResourceIds.ViewIds.navigation_icon);
        rightButtonText = findViewById(ResourceIds.ViewIds.right_button_text);
        leftButtonText = findViewById(ResourceIds.ViewIds.left_button_text);
        underline = findViewById(ResourceIds.ViewIds.underline);

        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                // -1 marks a value that is not a resource reference; the text attributes then fall
                // back to the literal value.
                int valueId = attrs.getAttributeResourceValue(i, -1);
                if (name.equals("title")) {
                    setTitle(valueId > -1 ? getContext().getString(valueId) : attrs.getAttributeValue(i));
                } else if (name.equals("navigationIcon")) {
                    // Icon and background attributes pass valueId straight through, so they are
                    // expected to be drawable references.
                    setNavigationIcon(ContextCompat.getDrawable(getContext(), valueId));
                } else if (name.equals("firstRightIcon")) {
                    setFirstRightIcon(ContextCompat.getDrawable(getContext(), valueId));
                } else if (name.equals("secondRightIcon")) {
                    setSecondRightIcon(ContextCompat.getDrawable(getContext(), valueId));
                } else if (name.equals("background")) {
                    setToolbarBackground(ContextCompat.getDrawable(getContext(), valueId));
                } else if (name.equals("rightButtonText")) {
                    setRightButtonText(valueId > -1 ? getContext().getString(valueId) : attrs.getAttributeValue(i));
                } else if (name.equals("showProfile")) {
                    // showProfile accepts a boolean resource or a literal, defaulting to true when
                    // the literal cannot be read as a boolean.
                    setProfileVisible(valueId > -1 ? getContext().getResources().getBoolean(valueId) : attrs.getAttributeBooleanValue(i, true));
                } else if (name.equals("setRightButtonTextColor")) {
                    // Color attributes take only a color reference; any literal value becomes
                    // black.
                    setRightButtonTextColor(valueId > -1 ? ContextCompat.getColor(getContext(), valueId) : Color.BLACK);
                } else if (name.equals("leftButtonText")) {
                    setLeftButtonText(valueId > -1 ? getContext().getString(valueId) : attrs.getAttributeValue(i));
                } else if (name.equals("setLeftButtonTextColor")) {
                    setLeftButtonTextColor(valueId > -1 ? ContextCompat.getColor(getContext(), valueId) : Color.BLACK);
                }
            }
        }
    }

    public ImageView getFirstRightIcon() {
        return firstRightIcon;
    }

    public ImageView getSecondRightIcon() {
        return secondRightIcon;
    }

    public void hideFirstRightIcon() {
        // INVISIBLE keeps the icon's space in the row, unlike the GONE used by setRightButtonText.
        firstRightIcon.setVisibility(View.INVISIBLE);
    }

    public void hideSecondRightIcon() {
        secondRightIcon.setVisibility(View.INVISIBLE);
    }

    public void showFirstRightIcon() {
        firstRightIcon.setVisibility(View.VISIBLE);
    }


    /**
     * Showing the profile hides the navigation icon and left text; hiding it only hides the
     * profile and brings neither of them back.
     */
    public void setProfileVisible(boolean visible) {
        if (visible) {
            profileIcon.setVisibility(View.VISIBLE);
            navigationIcon.setVisibility(View.GONE);
            leftButtonText.setVisibility(View.GONE);
        } else {
            profileIcon.setVisibility(View.GONE);
        }
    }

    public void showSecondRightIcon() {
        secondRightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the icon visible but leaves rightButtonText as it is, so after setRightButtonText both
     * can be visible.
     */
    public void setFirstRightIcon(Drawable drawable) {
        firstRightIcon.setVisibility(View.VISIBLE);
        firstRightIcon.setImageDrawable(drawable);
    }

    public void setLeftButtonText(String text) {
        navigationIcon.setVisibility(View.GONE);
        profileIcon.setVisibility(View.GONE);
        leftButtonText.setVisibility(View.VISIBLE);
        leftButtonText.setText(text);
    }

    public void setLeftButtonTextColor(int color) {
        leftButtonText.setTextColor(color);
    }

    public void setNavigationIcon(Drawable drawable) {
        profileIcon.setVisibility(View.GONE);
        leftButtonText.setVisibility(View.GONE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageDrawable(drawable);
    }

    public void setOnLeftButtonTextClickListener(View.OnClickListener listener) {
        leftButtonText.setOnClickListener(listener);
    }

    /**
     * Only the navigation icon gets this listener, so it does nothing while the profile or left
     * text is shown in its place.
     */
    public void setOnNavigationClickListener(View.OnClickListener listener) {
        navigationIcon.setOnClickListener(listener);
    }

    public void setOnProfileClickListener(View.OnClickListener listener) {
        profileIcon.setOnClickListener(listener);
    }


    public void setOnRightButtonTextClickListener(View.OnClickListener listener) {
        rightButtonText.setOnClickListener(listener);
    }

    public void setRightButtonEnable(boolean isEnable) {
        rightButtonText.setEnabled(isEnable);
    }

    /**
     * Hides both icons with GONE so the text takes the right side; showFirstRightIcon or
     * setFirstRightIcon brings an icon back.
     */
    public void setRightButtonText(String text) {
        firstRightIcon.setVisibility(View.GONE);
        secondRightIcon.setVisibility(View.GONE);
        rightButtonText.setVisibility(View.VISIBLE);
        rightButtonText.setText(text);
    }

    public void setRightButtonTextColor(int color) {
        rightButtonText.setTextColor(color);
    }

    /**
     * Hides both right icons while keeping their space.
     */
    public void setRightIconInvisible() {
        firstRightIcon.setVisibility(View.INVISIBLE);
        secondRightIcon.setVisibility(View.INVISIBLE);
    }

    public void setSecondRightIcon(Drawable drawable) {
        secondRightIcon.setVisibility(View.VISIBLE);
        secondRightIcon.setImageDrawable(drawable);
    }

    /**
     * GONE removes the underline's space as well as hiding it.
     */
    public void setShowUnderline(boolean isShow) {
        if (isShow)
            underline.setVisibility(View.VISIBLE);
        else
            underline.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    /**
     * Set the toolbar's background
     */
    public void setToolbarBackground(Drawable background) {
        // setBackground exists only from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            toolbarLayout.setBackground(background);
        } else {
            toolbarLayout.setBackgroundDrawable(background);
        }
    }


    /**
     * Constructor used by layout inflation; the attributes passed here are what initLayout parses.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(attrs);
    }
}
