package melnevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import melnevex.libv3.ui.base.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README: mvn -q test -Dtest=StartApp): starts stubs/server, points the app's
 * settings at it, runs the app under Robolectric from the launcher intent past the splash delay,
 * then prints the activity showing with its visible texts and side menu, and saves screenshots
 * under target/ (start-app.png, start-app-menu.png; the printout also goes to start-app.txt).
 * -Dstart.launcher=CLASS starts another launcher entry instead (the lane reader's
 * com.ixvavel.gapp.ui.LaneHomeActivity). It is left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StartSupport.StartApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringWriter report = new StringWriter();
        PrintWriter out = new PrintWriter(report);
        out.println("stubs/server: " + StartSupport.server().getBaseUrl());
        StartSupport.bindServices(app);

        String launcher = System.getProperty("start.launcher", Splashscreen.class.getName());
        Activity activity = StartSupport.startFromLauncher(app, launcher);
        List<String> texts = StartSupport.settle(activity, 15000);
        out.println("activity showing: " + activity.getClass().getName());
        out.println("visible texts:");
        for (String text : texts) {
            out.println("  " + text);
        }
        File screen = StartSupport.screenshot(activity, new File("target/start-app.png"));
        out.println("screenshot: " + screen.getAbsolutePath());

        DrawerLayout drawer = find(activity.getWindow().getDecorView(), DrawerLayout.class);
        if (drawer != null) {
            drawer.openDrawer(Gravity.START, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View menu = null;
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                    menu = child;
                }
            }
            out.println("side menu:");
            for (String text : StartSupport.visibleTexts(menu == null ? drawer : menu)) {
                out.println("  " + text);
            }
            File menuScreen = StartSupport.screenshot(activity, new File("target/start-app-menu.png"));
            out.println("screenshot with the side menu open: " + menuScreen.getAbsolutePath());
        }
        out.flush();
        System.out.print(report);
        Files.write(new File("target/start-app.txt").toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
