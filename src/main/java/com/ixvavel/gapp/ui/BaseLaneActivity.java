/*
 * Shows one lane's details in two swipeable tabs, and every choice the user makes ends the
 * activity by returning a Bookmark to the caller. onCreate reads the lane and its index from the
 * intent extras and loads saved reading positions under the subclass's state key. onStart then
 * builds the pager, or finishes at once when either extra is missing. Picking a shelf section,
 * picking a contents bookmark, or using the resume menu action each finishes the activity with a
 * result intent carrying the chosen bookmark. Subclasses supply the two storage keys used for
 * bookmarks and reading positions.
 */
package com.ixvavel.gapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.ixvavel.api.R2;
import app.database.DatabaseManager;
import app.library.model.Bookmark;
import app.library.model.ContentSection;
import app.library.model.Issue;
import app.library.model.Lane;
import app.library.model.ReadingPosition;
import app.storage.BookmarkStore;
import app.ui.ContentsFragment;
import app.ui.ShelfFragment;

import com.ixvavel.gapp.ui.views.SlidingTabLayout;

import java.util.List;
import java.util.Map;

/** Activity which displays the details of the single {@link Lane} */
abstract public class BaseLaneActivity extends BaseSwipeActivity {

	/**
	 * Comes from the "LaneInfo" extra; resumeLane replaces it with a fresh copy from the database,
	 * looked up by its isbn.
	 */
	Lane laneInfo;

	Issue laneIndex;

	LanePagerAdapter pagerAdapter;

	/**
	 * Saved reading positions keyed by lane isbn, loaded in onCreate under getLaneStateKey.
	 */
	Map<String, ReadingPosition> laneStatuses;

	SlidingTabLayout tabLayout;

	ViewPager viewPager;

	/**
	 * Every path that chooses a bookmark goes through here, so the caller always reads the result
	 * from the "bookmark" extra with RESULT_OK.
	 */
	private void finishWithBookmark(Bookmark b) {
		Intent data = new Intent();
		data.putExtra("bookmark", b);
		this.setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Picks the newest stored bookmark for this lane, taken as the last entry of its list. When
	 * the map, the lane's entry or the list is missing or empty, nothing happens and the activity
	 * stays open.
	 */
	private void finishWithLastBookmark() {
		Map<String, List<Bookmark>> map = BookmarkStore.loadBookmarkMap(getBookmarkKey());
		if (map != null && map.containsKey(laneInfo.isbn)) {
			List<Bookmark> bookmarks = map.get(laneInfo.isbn);
			if (bookmarks != null && bookmarks.size() > 0) {
				Bookmark b2 = bookmarks.get(bookmarks.size() - 1);
				finishWithBookmark(b2);
			}
		}
	}

	/**
	 * The saved position indexes laneIndex.sections to get the section name. The paragraph is the
	 * text after the first colon of the paragraph id, so "p:12" gives 12; without a colon the
	 * paragraph stays 0.
	 */
	private void resumeFromStatus() {
		ReadingPosition status = laneStatuses.get(laneInfo.isbn);
		String sectionName = laneIndex.sections.get(status.getPosition()).name;
		int paragraph = 0;
		String paragraphString = status.getParagraphId();
		if (paragraphString != null && paragraphString.contains(":")) {
			paragraphString = paragraphString.split(":")[1];
			paragraph = Integer.parseInt(paragraphString);
		}

		Bookmark b = new Bookmark(laneInfo.isbn, sectionName, paragraph);
		finishWithBookmark(b);
	}

	/**
	 * Prefers a saved reading position that has a paragraph id, and otherwise falls back to the
	 * last stored bookmark.
	 */
	private void resumeLane() {
		laneInfo = DatabaseManager.getInstance().getLaneByIsbn(laneInfo.isbn);

		if (laneStatuses.containsKey(laneInfo.isbn)) {
			ReadingPosition status = laneStatuses.get(laneInfo.isbn);

			if (status != null && status.getParagraphId() != null) {
				resumeFromStatus();
			} else {
				finishWithLastBookmark();
			}
		} else {
			finishWithLastBookmark();
		}
	}

	/**
	 * Opening a section from the shelf always starts at paragraph 0.
	 */
	private void finishWithPage(ContentSection section) {
		Bookmark b = new Bookmark(laneInfo.isbn, section.name, 0);
		finishWithBookmark(b);
	}

	/**
	 * Has two fixed pages: the shelf at index 0 and the contents list at index 1. The pages array
	 * must hold the fragments the pager actually shows, because the delayed bookmark load writes
	 * into pages[secondPageIndex].
	 */
	class LanePagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

		final int firstPageIndex = 0;
		final int secondPageIndex = 1;
		private Fragment[] pages = new Fragment[2];
		/**
		 * Field initializers run before the constructor body and call the outer activity's
		 * getString, so both titles are resolved once per adapter.
		 */
		private CharSequence titles[] = { firstTitle(), secondTitle() };

		public LanePagerAdapter(FragmentManager fm) {
			super(fm);

			ShelfFragment f1 = new ShelfFragment();
			bindShelf(f1);
			pages[firstPageIndex] = f1;

			final ContentsFragment f2 = new ContentsFragment();
			bindContents(f2);
			pages[secondPageIndex] = f2;

			// Loads the lane's bookmarks 800 ms later on the main thread and hands them to the
			// contents page. If no bookmarks are stored for the isbn, the page keeps only the
			// sections set by bindContents.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Map<String, List<Bookmark>> map = BookmarkStore.loadBookmarkMap(getBookmarkKey());
					if (map != null && map.containsKey(laneInfo.isbn)) {
						List<Bookmark> bookmarks = map.get(laneInfo.isbn);
						((ContentsFragment) pages[secondPageIndex]).setSections(bookmarks);
					}
				}
			};

			new Handler(getMainLooper()).postDelayed(r, 800);

		}

		private void bindShelf(ShelfFragment f1) {
			f1.setItems(laneIndex.sections);
			f1.setShelfItemListener(new ShelfFragment.ShelfItemListener() {
				@Override
				public void onShelfItemSelected(ContentSection section) {
					finishWithPage(section);
				}
			});
		}

		private void bindContents(ContentsFragment f2) {
			f2.setItems(laneIndex.sections);
			f2.setItemClickListener(new ContentsFragment.ItemClickListener() {
				@Override
				public void onItemSelected(Bookmark bookmark) {
					finishWithBookmark(bookmark);
				}
			});
		}

		private CharSequence firstTitle() {
			return getString(R2.string.tab_shelf);
		}

		private CharSequence secondTitle() {
			return getString(R2.string.tab_contents);
		}

		/**
		 * Returns the index of the first section whose name equals the given string, or -1 when
		 * none matches.
		 */
		private int indexOfLane(String isbn) {
			for (int i = 0; i < laneIndex.sections.size(); i++) {
				ContentSection section = laneIndex.sections.get(i);
				if (section.name.equals(isbn)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public Fragment getItem(int position) {
			return pages[position];
		}

		/**
		 * After recreation the FragmentManager can return a restored fragment instead of the one
		 * from getItem. That fragment has no listeners, so it is bound again and stored in pages
		 * in place of the unused instance.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment f = (Fragment) super.instantiateItem(container, position);
			if (f != pages[position]) {
				if (f instanceof ShelfFragment) {
					bindShelf((ShelfFragment) f);
				} else if (f instanceof ContentsFragment) {
					bindContents((ContentsFragment) f);
				}
				pages[position] = f;
			}
			return f;
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R2.menu.lane, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// The resume action finishes the activity with a bookmark, but the item is still passed on
		// to the superclass.
		if (item.getItemId() == R2.id.action_resume) {
			resumeLane();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void goBack() {
		// The transition is overridden right after finish so that the back animations replace the
		// default exit.
		finish();
		this.overridePendingTransition(R2.anim.back_enter, R2.anim.back_exit);
	}

	protected abstract String getBookmarkKey();

	protected abstract String getLaneStateKey();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R2.layout.activity_lane);

		Bundle extras = getIntent().getExtras();
		// onStart checks these two extras to decide whether to build the pager or close the
		// activity.
		laneInfo = (Lane) extras.get("LaneInfo");
		laneIndex = (Issue) extras.get("LaneIndex");

		laneStatuses = BookmarkStore.loadNotes(getLaneStateKey());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Setup toolbar-related data
		final Toolbar toolbar = getToolbar();
		toolbar.setNavigationIcon(R2.drawable.ic_navigation);
		toolbar.setTitle("");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Get the tabs
		tabLayout = (SlidingTabLayout) findViewById(R2.id.sliding_tabs);
		tabLayout.setCustomTabView(R2.layout.tab_item, R2.id.tab_title);
		tabLayout.setSelectedIndicatorColors(getResources().getColor(
				R2.color.tab_indicator));

		// Runs on every start, so each return to the activity builds a new adapter and schedules
		// another delayed bookmark load.
		if (laneInfo != null && laneIndex != null) {
			// Get the view pager
			viewPager = (ViewPager) findViewById(R2.id.view_pager);
			pagerAdapter = new LanePagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			tabLayout.setViewPager(viewPager);
		} else {
			finish();
		}
	}
}
