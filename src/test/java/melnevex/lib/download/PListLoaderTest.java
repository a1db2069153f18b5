package melnevex.lib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;

import java.nio.charset.StandardCharsets;
import java.util.List;

import melnevex.lib.app.AppConfig;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageFullInfo;
import melnevex.lib.data.ui.PageLink;
import melnevex.lib.data.ui.UrlLink;
import melnevex.lib.data.ui.WidgetInfo;
import melnevex.lib.data.ui.WidgetType;
import melnevex.lib.device.StorageHelper;
import melnevex.lib.ui.reader.issue.IssueInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PListLoaderTest {

    private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
            + "<plist version=\"1.0\"><dict>"
            + "<key>Name</key><string>Issue 7</string>"
            + "<key>DefaultPageBackgroundColor</key><string>black</string>"
            + "<key>HasSingleCoverPage</key><true/>"
            + "<key>Pages</key><dict>"
            + "<key>1</key><dict><key>PageName</key><string>cover</string>" + insets()
            + "<key>Widgets</key><array>"
            + "<dict><key>WidgetType</key><string>PageLink</string><key>PageName</key><string>contents</string>"
            + "<key>Frame</key><string>{10, 20, 30, 40}</string></dict>"
            + "<dict><key>WidgetType</key><string>UrlLink</string><key>TargetURL</key><string>https://example.org/a</string>"
            + "<key>Button</key><dict><key>Frame</key><string>{0,0,5,5}</string><key>FrameStyle</key><integer>0</integer></dict></dict>"
            + "<dict><key>WidgetType</key><string>Hologram</string></dict>"
            + "</array></dict>"
            + "<key>2</key><dict><key>PageName</key><string>contents</string>" + insets() + "</dict>"
            + "<key>3</key><string>blank</string>"
            + "</dict></dict></plist>";

    private static String insets() {
        return "<key>PageInsets</key><dict><key>Left</key><real>12.9</real><key>Top</key><integer>3</integer>"
                + "<key>Right</key><integer>0</integer><key>Bottom</key><integer>0</integer></dict>";
    }

    @Before
    public void setUpStorageAsTheApplicationDoes() {
        StorageHelper.initialize(AppConfig.defaultName);
    }

    private static IssueInfo issue(String code) {
        return new MagazineIssueInfo(code);
    }

    @Test
    public void savedPagePlistIsReadBackWithItsInteractiveWidgets() {
        IssueInfo issue = issue("plist-issue");
        assertTrue(new PListLoader(issue, 0, "reader").savePList(PLIST.getBytes(StandardCharsets.UTF_8)));

        PListInfo plist = new PListLoader(issue, 0, "reader").loadPList();

        assertEquals("Issue 7", plist.getName());
        assertEquals(Color.BLACK, plist.getBackGroundColor());
        assertEquals(3, plist.getPageCount());
        assertEquals(2, plist.getSorcePageIndexFromPageName("contents"));

        PageFullInfo cover = plist.getPage(1);
        assertEquals(12, cover.getInset()[0]);
        assertEquals(3, cover.getInset()[1]);
        List<WidgetInfo> widgets = cover.getListWidget();
        assertEquals(2, widgets.size());
        PageLink link = (PageLink) widgets.get(0);
        assertEquals(WidgetType.PageLink, link.getWidgetType());
        assertEquals("contents", link.getPageName());
        assertTrue(link.isReady());
        assertEquals(new RectF(10, 20, 40, 60), link.getButtonProterty().getFrame());
        assertEquals(WidgetInfo.VIRTUAL_STYLE_NONE, link.getVirtualStyle());
        UrlLink url = (UrlLink) widgets.get(1);
        assertEquals("https://example.org/a", url.getTargetUrl());
        assertEquals(new RectF(0, 0, 5, 5), url.getButtonProterty().getFrame());
    }

    @Test
    public void pageWithoutDictionaryGetsAPlaceholderName() {
        PListInfo plist = new PListLoader(issue("p2"), 0, "reader").parseString(PLIST);
        assertEquals("(3)*", plist.getPage(3).getPageName());
        assertTrue(plist.getPage(3).getListWidget().isEmpty());
        assertEquals(PListInfo.INVALID_POSITION, plist.getSorcePageIndexFromPageName("missing"));
    }

    @Test
    public void unreadablePlistGivesNoInfo() {
        PListLoader loader = new PListLoader(issue("none"), 0, "reader");
        assertNull(loader.parseString("<plist><dict><key>Name</key>"));
        assertNull(loader.loadPList());
        PListInfo held = loader.parseString(PLIST);
        loader.setPList(held);
        assertSame(held, loader.loadPList());
    }
}
