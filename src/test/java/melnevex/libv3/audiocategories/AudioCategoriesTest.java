package melnevex.libv3.audiocategories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.StartSupport;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.JsonErrorSpiceRequest;
import melnevex.lib.v3.audio.player.PlaybackActivityTest;
import melnevex.libv3.ResourceIds;
import melnevex.libv3.ui.audio.categories.AudioCategoriesDialog;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.utilities.DeepLinkHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The audio categories from the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartSupport.StartApplication.class)
public class AudioCategoriesTest {

    /**
     * A section's "more" of the audio store (HorizontalAudioMainView → onMoreClicked) hands its
     * link to DeepLinkHandler.loadAudioWidgetTitled, which opens AudioCategoriesDialog with the
     * widget; the test starts from that call in the running FragmentTabs with the categories
     * widget's link. A category picked in the dialog shows its audiobooks.
     */
    @Test
    public void categoriesDialogListsTheCategoriesAndAPickedOnesAudiobooks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PlaybackActivityTest().signOut();
        StartSupport.bindServices(app);
        FragmentTabs tabs = (FragmentTabs) StartSupport.startFromLauncher(app);
        StartSupport.settle(tabs, 3000);
        JsonErrorSpiceRequest spice = new JsonErrorSpiceRequest(JacksonSpringAndroidSpiceService.class);
        spice.start(tabs);
        new DeepLinkHandler(tabs, spice).loadAudioWidgetTitled("app/melnevex/widget/category", "Categories");
        StartSupport.settle(tabs, 5000);

        AudioCategoriesDialog dialog = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            dialog = f instanceof AudioCategoriesDialog ? (AudioCategoriesDialog) f : dialog;
        }
        assertNotNull(dialog);
        GridView grid = dialog.getView().findViewById(ResourceIds.ViewIds.grid_view);
        assertTrue(StartSupport.visibleTexts(dialog.getView()).contains("Fiction"));
        assertEquals(Arrays.asList("Fiction", "Self-help"), titles(grid));

        shadowOf(grid).performItemClick(titles(grid).indexOf("Self-help"));
        StartSupport.settle(tabs, 2000);
        assertEquals(Arrays.asList("Mindful Mornings"), titles(grid));
        assertTrue(StartSupport.visibleTexts(dialog.getView()).contains("Mindful Mornings"));
    }

    /**
     * The library tabs' audio page (LibraryTabsFragment builds it when has_audio is set, which
     * this build leaves off): started as LibraryTabsFragment builds it, in FragmentTabs. It lists
     * its widget's audiobooks in server order, and the title button sorts them A to Z.
     */
    @Test
    public void audioSortListShowsTheWidgetsAudiobooksAndSortsThemByTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new PlaybackActivityTest().signOut();
        StartSupport.bindServices(app);
        FragmentTabs tabs = (FragmentTabs) StartSupport.startFromLauncher(app);
        StartSupport.settle(tabs, 3000);
        AudioCategoriesFragment list = new AudioCategoriesFragment(ContentType.AUDIO.getIntValue(), tabs);
        tabs.getSupportFragmentManager().beginTransaction().add(melnevex.libv3.R.id.fragmentContainer, list).commitNow();
        StartSupport.settle(tabs, 5000);

        GridView grid = list.getView().findViewById(melnevex.libv3.R.id.gridView);
        assertEquals(Arrays.asList("The River Lantern (audio)", "Mindful Mornings"), titles(grid, melnevex.libv3.R.id.title_text));
        list.getView().findViewById(ResourceIds.ViewIds.sortTitleButton).performClick();
        StartSupport.settle(tabs, 2000);
        grid = list.getView().findViewById(melnevex.libv3.R.id.gridView);
        assertEquals(Arrays.asList("Mindful Mornings", "The River Lantern (audio)"), titles(grid, melnevex.libv3.R.id.title_text));
    }

    private static List<String> titles(GridView grid) {
        return titles(grid, ResourceIds.ViewIds.JF);
    }

    private static List<String> titles(GridView grid, int titleId) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // the adapter reads the dialog's own list: each row's view shows its title
            android.view.View row = grid.getAdapter().getView(i, null, grid);
            titles.add(((android.widget.TextView) row.findViewById(titleId)).getText().toString());
        }
        return titles;
    }
}
