package melnevex.lib.v3.ui.custom.option;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ui.custom.popup.BasePopup;

/**
 * A popup list of DialogOptions shown at an anchor. Choosing an option with children shows them;
 * an option with id -1 among the children goes back to the first level. Every choice is reported
 * to the OptionListener.
 */
public class OptionDialog extends BasePopup {

    public interface OptionListener {
        void onOptionSelected(OptionDialog optionDialog, int position, int parentId, List<DialogOption> childOptions);
    }

    public static final int CLOSE_ID = -1;

    private final ListView listView;
    private final ArrayAdapter<DialogOption> adapter;
    private List<DialogOption> rootItems = new ArrayList<>();
    private OptionListener optionListener;
    private boolean cancelable = true;

    public OptionDialog(Context context, int mode, int layout) {
        super(context);
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(layout, null);
        listView = new ListView(context);
        root.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter = new ArrayAdapter<DialogOption>(context, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                DialogOption option = getItem(position);
                view.setText(option.getTitle());
                view.setCompoundDrawablesWithIntrinsicBounds(option.getIcon(), null, null, null);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogOption option = adapter.getItem(position);
                if (optionListener != null) {
                    optionListener.onOptionSelected(OptionDialog.this, position, option.getId(), option.getChildren());
                }
                if (option.getId() == CLOSE_ID) {
                    showItems(rootItems);
                } else if (option.getChildren() != null && !option.getChildren().isEmpty()) {
                    showItems(option.getChildren());
                } else {
                    dismiss();
                }
            }
        });
        setContentView(root);
    }

    private void showItems(List<DialogOption> items) {
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void setItems(List<DialogOption> items) {
        rootItems = items;
        showItems(items);
    }

    public void setOptionListener(OptionListener listener) {
        optionListener = listener;
    }

    /**
     * A dialog that is not cancelable stays open on touches outside it.
     */
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show(View anchor) {
        prepareWindow();
        window.setOutsideTouchable(cancelable);
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
