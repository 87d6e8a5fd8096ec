/*
 * The start (stubs/start): this host's part of a phone. It starts the server stand-in, points the
 * app at it, then starts the manifest's launcher activity under Robolectric and lets it run as a
 * phone would: it follows every screen the app opens, saves a PNG of each in target/screens/ and
 * prints the screen's texts. On the guide pages it swipes to the last page and taps the button;
 * on the agreement it accepts; on the login screen it logs in as the seed user; on the main
 * screen it visits the four tabs. Run: mvn -B test -Dtest=start.PhoneRun
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneRun {

    private static final PortalServer server;

    static {
        try {
            server = PortalServer.start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("portal.host", server.host());
    }

    private final File screens = new File("target/screens");
    private int shot;

    @Test
    public void run() throws Exception {
        screens.mkdirs();
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setPackage("com.garvodor.ZhongYiTrain");
        String launcher = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Intent next = new Intent().setClassName("com.garvodor.ZhongYiTrain", launcher);
        for (int step = 0; step < 12 && next != null; step++) {
            Activity activity = start(next);
            next = act(activity);
        }
        server.stop();
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        settle(controller.get(), 1);
        return controller.get();
    }

    /** Does what a user would on this screen; returns the next screen the app opened, or null. */
    private Intent act(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        capture(activity, name);
        View root = activity.getWindow().getDecorView();
        ViewPager pager = find(root, ViewPager.class);
        Intent started = nextScreen(activity);
        if (started == null && name.equals("WelcomeActivity") && pager != null) {
            for (int i = 1; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i);
                settle(activity, 1);
                capture(activity, name + "-page" + (i + 1));
            }
            View button = activity.findViewById(activity.getResources().getIdentifier("btn_used", "id", activity.getPackageName()));
            button.performClick();
            settle(activity, 1);
            started = nextScreen(activity);
        } else if (started == null && name.equals("AgreementDialog")) {
            clickText(root, "同意");
            settle(activity, 1);
            started = nextScreen(activity);
        } else if (name.equals("LoginActivity")) {
            if (started != null && started.getComponent().getClassName().endsWith("AgreementDialog")) {
                Activity dialog = start(started);
                capture(dialog, "AgreementDialog");
                clickText(dialog.getWindow().getDecorView(), "同意");
                settle(dialog, 1);
                settle(activity, 1);
                capture(activity, name);
            }
            List<EditText> fields = all(root, EditText.class);
            fields.get(0).setText("13800138000");
            fields.get(1).setText("123456");
            activity.findViewById(activity.getResources().getIdentifier("btn_login", "id", activity.getPackageName())).performClick();
            for (int i = 0; i < 100 && (started = nextScreen(activity)) == null; i++) {
                settle(activity, 0);
                Thread.sleep(50);
            }
        } else if (started == null && name.equals("LauncherActivity")) {
            for (int i = 0; i < 100 && (started = nextScreen(activity)) == null; i++) {
                settle(activity, 1);
                Thread.sleep(50);
            }
        } else if (name.equals("MainActivity")) {
            RadioGroup tabs = find(root, RadioGroup.class);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).performClick();
                for (int j = 0; j < 20; j++) {
                    settle(activity, 0);
                    Thread.sleep(50);
                }
                capture(activity, name + "-tab" + (i + 1));
            }
            return null;
        }
        return started;
    }

    /** The next screen the activity opened; permission requests, which name no component, are skipped. */
    private static Intent nextScreen(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Runs the main looper, letting the given seconds of clock pass for delayed messages. */
    private void settle(Activity activity, int seconds) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        if (seconds > 0) {
            looper.idleFor(Duration.ofSeconds(seconds));
        }
    }

    private void capture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<String> texts = new ArrayList<>();
        for (TextView tv : all(root, TextView.class)) {
            if (tv.isShown() && tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            }
        }
        System.out.println("== " + file.getName() + ": " + texts);
    }

    private void clickText(View root, String text) {
        for (TextView tv : all(root, TextView.class)) {
            if (tv.getText().toString().contains(text)) {
                tv.performClick();
                return;
            }
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> list = all(root, type);
        return list.isEmpty() ? null : list.get(0);
    }

    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> list = new ArrayList<>();
        collect(root, type, list);
        return list;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> list) {
        if (type.isInstance(view)) {
            list.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, list);
            }
        }
    }
}
