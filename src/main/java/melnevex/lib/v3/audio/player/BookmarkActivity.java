/*
 * Lists the bookmarks saved for the current audiobook, lets the user delete one after confirming,
 * and hands a tapped bookmark back to the player. setupViews loads the bookmarks by audiobook id
 * and wires the adapter, the list and the back button. Every delete goes through deleteBookmark,
 * which reloads the list from storage so that the bookmarks field, the adapter and the empty view
 * stay in step. Playing a bookmark closes the screen and sends its position as a broadcast instead
 * of calling the player directly.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppResources.LayoutIds;
import melnevex.lib.AppResources.StringIds;
import melnevex.lib.AppResources.ViewIds;
import melnevex.lib.audio.download.AudioBook;
import melnevex.lib.v3.audio.model.ObAudioBookmark;

public class BookmarkActivity extends Activity {

    private String TAG = "BookmarkActivity";
    /**
     * Held as a field so that the anonymous listeners below can pass the activity as a context.
     */
    private Context context = this;
    private ImageView backButton;
    private ListView listView;
    private BookmarkListAdapter adapter;
    private ConfirmDialog confirmDialog;
    /**
     * Starts empty and is replaced, not edited, on every load; positions from the ListView index
     * into whichever list is current.
     */
    private List<ObAudioBookmark> bookmarks = new ArrayList<ObAudioBookmark>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.activity_bookmark);

        setupViews();
    }

    private void setupViews(){

        //Get bookmarks
        List<Object> args = new ArrayList<Object>();
        // Bookmarks are keyed by the audio id of the AudioBook singleton, so this screen only
        // shows bookmarks for the book that instance currently holds.
        args.add(AudioBook.getInstance().getAudioId());
        bookmarks = ObAudioBookmark.findAll("audiobook_id",args,context);
        // Must run after bookmarks is assigned, because it reads that field to decide whether the
        // empty view shows.
        updateEmptyView();

        // One ConfirmDialog is shared by the adapter's delete button and the long-press handler,
        // and each confirm or cancel action dismisses it.
        confirmDialog = new ConfirmDialog();

        adapter = new BookmarkListAdapter(context, LayoutIds.item_bookmark,bookmarks);
        adapter.setListener(new BookmarkListAdapter.BookmarkActionListener() {
            @Override
            public void onItemClick(int id) {

            }

            @Override
            public void onDeleteClick(final int position) {
                confirmDialog.show(context,
                        getResources().getString(StringIds.delete_bookmark_title),
                        getResources().getString(StringIds.delete_bookmark_message),
                        getResources().getString(StringIds.delete_bookmark_confirm),
                        getResources().getString(StringIds.delete_bookmark_cancel),
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteBookmark(position);
                                reloadBookmarks();
                                confirmDialog.dismiss();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                confirmDialog.dismiss();
                            }
                        });
            }
        });

        backButton = (ImageView) findViewById(ViewIds.back_button);
        listView = (ListView) findViewById(ViewIds.bookmark_list);
        listView.setAdapter(adapter);

        View.OnClickListener backClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                playBookmark(i);
            }
        };
        // A long press offers the same confirmed delete as the row's delete button, using the
        // pressed row's position.
        AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                confirmDialog.show(context,
                        getResources().getString(StringIds.delete_bookmark_title),
                        getResources().getString(StringIds.delete_bookmark_message),
                        getResources().getString(StringIds.delete_bookmark_confirm),
                        getResources().getString(StringIds.delete_bookmark_cancel),
                        new Runnable() {
                            @Override
                            public void run() {
                                deleteBookmark(i);
                                confirmDialog.dismiss();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                                confirmDialog.dismiss();
                            }
                        });

                // Returning true consumes the long press, so the item click that plays the
                // bookmark does not also fire.
                return true;
            }
        };

        listView.setOnItemLongClickListener(longClickListener);
        listView.setOnItemClickListener(clickListener);
        backButton.setOnClickListener(backClick);
    }

    private void deleteBookmark(int position){
        // The position must still match the current bookmarks list; an index past its end throws
        // IndexOutOfBoundsException.
        bookmarks.get(position).delete(context);
        reloadBookmarks();
    }

    private void reloadBookmarks(){
        List<Object> args = new ArrayList<Object>();
        args.add(AudioBook.getInstance().getAudioId());
        bookmarks = ObAudioBookmark.findAll("audiobook_id",args,context);
        updateEmptyView();
        // The new list object is passed to the adapter because the field now points to a different
        // list from the one given at construction.
        adapter.setBookmarks(bookmarks);
    }

    public void updateEmptyView(){
        if(bookmarks.isEmpty())
            findViewById(ViewIds.empty_view).setVisibility(View.VISIBLE);
        else
            findViewById(ViewIds.empty_view).setVisibility(View.GONE);
    }

    private void playBookmark(int position){
        // finish only schedules the screen to close, so the bookmark can still be read from the
        // field below.
        finish();

        // The extras carry the bookmark time under PAUSE and its chapter under STOP, and a
        // receiver must read these same keys.
        Intent intent = new Intent("ACTION_PLAYBOOKMARK");
        intent.putExtra("PAUSE",bookmarks.get(position).getTime());
        intent.putExtra("STOP",bookmarks.get(position).getChapter());
        context.sendBroadcast(intent);
    }

}
