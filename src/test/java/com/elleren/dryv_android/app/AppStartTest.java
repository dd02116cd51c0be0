/*
 * Starts MainActivity under Robolectric with native graphics and checks which first screen the
 * upgrade check leads to. The landing comes up normally, the force-upgrade screen comes up when
 * the backend's minimum version is raised, and the landing comes up again when the backend is
 * stopped. shown picks the fragment that counts as on screen, and startUntil waits until that
 * fragment is of the wanted class. resetMinimum restores the minimum after each test, because the
 * backend lives for the whole run. The landing test prints every visible text and writes a PNG
 * under target/.
 */
package com.elleren.dryv_android.app;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elleren.dryv_android.app.fragments.checkservice.LoginLandingFragment;
import com.elleren.dryv_android.app.fragments.upgrade.ForceUpgradeFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: MainActivity asks the upgrade check, then shows the force-upgrade screen or the
 * landing screen. The README's start command runs this class: it prints the texts the first
 * screen shows and saves a screenshot under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestBase {

    @After
    public void resetMinimum() {
        // The backend is shared by every test class in the run, so a raised minimum left in place
        // would send every later start to the upgrade screen.
        backend.setMinimumAppVersion("1.0.0");
    }

    private static Fragment shown(MainActivity activity) {
        // The last fragment in the manager's list that has a view counts as shown. If no fragment
        // has a view, the result is null and startUntil keeps waiting.
        Fragment top = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null) {
                top = f;
            }
        }
        return top;
    }

    private static MainActivity startUntil(final Class<?> screen) {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fails through await's timeout if the wanted screen never appears.
        await(() -> screen.isInstance(shown(activity)));
        return activity;
    }

    @Test
    public void startShowsLandingScreen() throws Exception {
        MainActivity activity = startUntil(LoginLandingFragment.class);
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(shown(activity).getView(), texts);
        System.out.println("First screen shows:\n" + texts);
        assertTrue(texts.toString().contains(activity.getString(R.string.check_service_address_enter)));
        saveScreenshot(root, new File("target/start-screen.png"));
    }

    @Test
    public void startShowsForceUpgradeWhenBelowMinimum() {
        // A minimum that the running app is below, so the start must stop at the force-upgrade
        // screen.
        backend.setMinimumAppVersion("3.2.24");
        MainActivity activity = startUntil(ForceUpgradeFragment.class);
        TextView message = shown(activity).getView().findViewById(R.id.force_upgrade_message);
        assertTrue(message.getText().toString().contains(activity.getString(R.string.app_name)));
        shown(activity).getView().findViewById(R.id.update_now).performClick();
        // The update button must open the store's details page for the app's own package.
        assertEquals("market://details?id=com.elleren.dryv_android.app",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void startShowsLandingWhenServerIsDown() throws Exception {
        backend.stop();
        // Restarts on the same port in finally, because the base URL was fixed once when the class
        // loaded; a new port would break every later test.
        try {
            startUntil(LoginLandingFragment.class);
        } finally {
            backend.start(port);
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        // Collects only visible, non-empty texts, depth first, in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void saveScreenshot(View root, File file) throws Exception {
        // Measures and lays out the view at exactly 1080x1920 before drawing, since a view that
        // was never laid out draws nothing into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Creates target/ if it is missing, because FileOutputStream does not create directories.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
