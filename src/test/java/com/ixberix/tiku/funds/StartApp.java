/*
 * Drives the app's start path once under Robolectric, printing each screen's visible text and
 * saving two PNG images. The class hook starts LocalApi before the test, so the splash and login
 * screens have a server to call. start() builds the splash and checks whether a consent dialog is
 * up. It then agrees, grants storage, and pumps the main looper until the splash starts a next
 * screen. If that screen is VideoViewActivity, it goes on through the login page to MainActivity.
 * find, print and shot are the shared view walkers used along the way.
 */
package com.ixberix.tiku.funds;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): does Android's part under Robolectric with the real manifest and
 * JjcyApplication, starts the local API server, launches SplashScreenActivity and prints what the
 * screen shows (target/screen-splash.png); then agrees to the privacy dialog, grants the storage
 * permission, passes the splash, logs in with the seed demo account on the login page and prints
 * the home screen (target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Runs once before the test, so the server's URL is printed ahead of any screen output.
     */
    @BeforeClass
    public static void server() {
        System.out.println("local API server: " + LocalApi.start().url());
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        LocalApi.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A consent dialog counts only if it is showing; otherwise the splash's own window is the
        // screen that gets printed and saved.
        boolean consent = dialog != null && dialog.isShowing();
        View top = consent ? dialog.getWindow().getDecorView() : splash.getWindow().getDecorView();
        System.out.println("== SplashScreenActivity" + (consent ? " with " + dialog.getClass().getSimpleName() : ""));
        // The splash window is printed in every case, and the dialog's window as well when consent
        // is up, so both layers appear in the output.
        print(splash.getWindow().getDecorView());
        if (consent) {
            print(top);
        }
        shot(top, "target/screen-splash.png");
        System.out.println("screen written to target/screen-splash.png");

        // Granted before the click on 同意, so the permissions are already in place for whatever
        // runs after consent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (consent) {
            find(top, "同意").performClick();
        }
        Intent next = null;
        // Polls at most 100 times, each a 50 ms real sleep plus 200 ms of main-looper time: about
        // 5 s of wall time and 20 s of looper time. If nothing was started, next stays null and
        // the class lookup below throws NullPointerException.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(200));
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The next screen is built from the started intent's class name, so whichever activity the
        // splash chose is launched with the same extras.
        Activity landing = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Only a VideoViewActivity landing needs the login detour; any other landing is taken as
        // the home screen as it stands.
        if (landing instanceof VideoViewActivity) {
            System.out.println("== VideoViewActivity");
            print(landing.getWindow().getDecorView());
            landing.findViewById(R.id.tv_mobile_login).performClick();
            Activity login = Robolectric.buildActivity(AccountActivity.class,
                    shadowOf(landing).getNextStartedActivity()).setup().get();
            LocalApi.settle();
            System.out.println("== AccountActivity (login): 13800000000 / 123456");
            ((EditText) login.findViewById(R.id.identifyEditText)).setText("13800000000");
            ((EditText) login.findViewById(R.id.passwdEditText)).setText("123456");
            login.findViewById(R.id.loginBtn).performClick();
            // Login is asynchronous, so the looper is idled until the login page has queued a
            // started activity; peek leaves that intent for getNextStartedActivity to take.
            LocalApi.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
            landing = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity())
                    .setup().get();
        }
        // Settling, running a second of looper time and settling again lets work posted by
        // MainActivity, and the replies it waits on, land before the screen is printed.
        LocalApi.settle();
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofSeconds(1));
        LocalApi.settle();
        System.out.println("== MainActivity");
        print(landing.getWindow().getDecorView());
        shot(landing.getWindow().getDecorView(), "target/screen.png");
        System.out.println("screen written to target/screen.png");
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly. It descends
     * into hidden views too, and returns null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A view that isn't VISIBLE is skipped along with all its children; non-empty texts are
     * printed in tree order, indented two spaces.
     */
    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    static void shot(View v, String path) throws Exception {
        // Width and height are raised to at least 1 because createBitmap rejects zero sizes, so a
        // view that was never laid out still yields a 1x1 image.
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect; try-with-resources closes the
            // file even when compress throws.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
