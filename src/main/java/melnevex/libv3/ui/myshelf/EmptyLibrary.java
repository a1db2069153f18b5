/*
 * Shows an empty-library panel: it inflates its layout into itself, forwards taps on the update,
 * shop and restore buttons to an ActionListener, and picks a description string from a content
 * type value. The constructor does all setup in one pass. The public setters then let the caller
 * relabel or hide each button or replace the description.
 */
package melnevex.libv3.ui.myshelf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ResourceIds;

public class EmptyLibrary extends LinearLayout {

    /**
     * Receives the three button taps; each button calls one of these methods, with no arguments.
     */
    public interface ActionListener {
        void onUpdateClick();
        void onShopClick();
        void onRestoreClick();
    }

    private final LinearLayout clickableArea;
    private Button updateButton;
    private Button shopButton;
    private Button restoreButton;
    private TextView descriptionText;
    /**
     * Must be non-null by the time any button is tapped, since each click handler calls it without
     * a check.
     */
    private ActionListener listener;

    public EmptyLibrary(Context context, int typeValue, EmptyLibrary.ActionListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Because attachToRoot is true, inflate returns this view itself, so the layout params on
        // the next line size this panel to fill its parent.
        LinearLayout myLayout = (LinearLayout) layoutInflater.inflate(ResourceIds.LayoutIds.empty_library, this, true);
        myLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        descriptionText = (TextView) myLayout.findViewById(ResourceIds.ViewIds.empty_library_description);
        // blocking click
        clickableArea = (LinearLayout) myLayout.findViewById(ResourceIds.ViewIds.empty_library_content);
        // Setting any listener marks the area as clickable, which is what makes it consume the
        // touch; the handler body itself does nothing.
        clickableArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ignore clicks behind these elements.
            }
        });
        updateButton = (Button) myLayout.findViewById(ResourceIds.ViewIds.update_button);
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmptyLibrary.this.listener.onUpdateClick();
            }
        });
        shopButton = (Button) myLayout.findViewById(ResourceIds.ViewIds.shop_button);
        shopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmptyLibrary.this.listener.onShopClick();
            }
        });
        restoreButton = (Button) myLayout.findViewById(ResourceIds.ViewIds.restore_button);
        restoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EmptyLibrary.this.listener.onRestoreClick();
            }
        });


        // Books, novels and the Disney book type share one text, magazines and newspapers share
        // another, and audio has a third; any other type value leaves whatever description the
        // layout defines. For example, ContentType.NEWSPAPER.getIntValue() selects the magazine
        // text.
        if(typeValue == ContentType.BOOK.getIntValue() ||
                typeValue == ContentType.NOVEL.getIntValue() ||
                typeValue == ContentType.DISNEYBOOK.getIntValue()) {
            descriptionText.setText(getContext().getResources().getString(ResourceIds.StringIds.empty_library_book_text));
        }
        else if(typeValue == ContentType.MAGAZINE.getIntValue() ||
                typeValue == ContentType.NEWSPAPER.getIntValue()) {
            descriptionText.setText(getContext().getResources().getString(ResourceIds.StringIds.empty_library_magazine_text));
        }
        else if(typeValue == ContentType.AUDIO.getIntValue()) {
            descriptionText.setText(getContext().getResources().getString(ResourceIds.StringIds.empty_library_audio_text));
        }
    }

    /**
     * Replaces the text chosen from the content type in the constructor, so a call here takes
     * precedence over that choice.
     */
    public void setDescriptionText(String label) {
        descriptionText.setText(label);
    }

    public void setRestoreButtonText(String label) {
        restoreButton.setText(label);
    }

    /**
     * Expects one of the View visibility constants such as View.GONE; the shop and update
     * visibility setters take the same values.
     */
    public void setRestoreButtonVisibility(int visibility) {
        restoreButton.setVisibility(visibility);
    }

    public void setShopButtonText(String label) {
        shopButton.setText(label);
    }

    public void setShopButtonVisibility(int visibility) {
        shopButton.setVisibility(visibility);
    }

    public void setUpdateButtonText(String label) {
        updateButton.setText(label);
    }

    public void setUpdateButtonVisibility(int visibility) {
        updateButton.setVisibility(visibility);
    }


}
