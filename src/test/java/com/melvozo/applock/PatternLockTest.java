/*
 * Tests the PatternLock setup screen, both on its own and as reached from Home after a PIN is set.
 * Patterns are drawn as touch gestures over the 3x3 pattern view. pathLines renders that view into
 * a new canvas and counts the lines the shadow canvas records, which measures how much of the path
 * is on screen. The tests check confirmation by drawing twice, the stored key and flags, that a
 * single dot is ignored, mismatch handling, hidden-path mode and the PIN-change dialog checks.
 */
package com.melvozo.applock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // canvas call records, on every host
public class PatternLockTest {

    /**
     * Test application context, where MySession values are read and written.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private PatternLock open() {
        PatternLock a = Robolectric.buildActivity(PatternLock.class).setup().get();
        // Runs work posted during setup before the test touches the view.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static View pattern(Activity a) {
        View v = a.findViewById(R.id.pattern);
        // A width of 0 means no layout has happened, and every dot would map to (0, 0).
        assertTrue(v.getWidth() > 0);
        return v;
    }

    private static void draw(View v, int... dots) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // Same row-by-row mapping as a 3x3 grid: dot 9 gives x = 2.5w/3 and y = 2.5h/3. Every
            // event shares down time t, so the whole call is one gesture.
            float x = ((dots[i] - 1) % 3 + 0.5f) * v.getWidth() / 3, y = ((dots[i] - 1) / 3 + 0.5f) * v.getHeight() / 3;
            touch(v, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            // The finger lifts only after the last dot.
            if (i == dots.length - 1) touch(v, t, MotionEvent.ACTION_UP, x, y);
        }
    }

    private static void touch(View v, long t, int action, float x, float y) {
        // Down time is the gesture start and event time is now.
        MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static int pathLines(View v) {
        // The bitmap matches the view's size, so drawing is not clipped.
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        // Counts drawLine calls. Dots 7, 8, 9 give 2 lines, from 7 to 8 and from 8 to 9.
        return shadowOf(c).getLinePaintHistoryCount();
    }

    private static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    @Test
    public void setsPatternFromHomeByDrawingItTwice() {
        // granted, so Home's restart below doesn't re-request them while a request is pending
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.PROCESS_OUTGOING_CALLS);
        // Picture lock starts on, so the test can check that setting a pattern turns it off.
        MySession.setIsPickLock(app, "1");
        ActivityController<Home> hc = Robolectric.buildActivity(Home.class).setup();
        Home home = hc.get();
        // Set PIN, then OK, opens a second dialog whose pattern option starts PatternLock. That
        // activity is built from Home's started intent.
        home.findViewById(R.id.laySetPin).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.edPin)).setText("1234");
        click(pin, R.id.layOk);
        click(ShadowDialog.getLatestDialog(), R.id.layPatterLock);
        PatternLock a = Robolectric.buildActivity(PatternLock.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View v = pattern(a);

        // The first drawing only moves to the confirm step, and the activity stays open.
        draw(v, 1, 2, 3, 5);
        assertEquals("Confirm Pattern Lock", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
        assertFalse(a.isFinishing());
        // The same pattern confirms it. The key is the dot numbers joined, "1235", and the path is
        // visible and pattern mode is on.
        draw(v, 1, 2, 3, 5);
        assertEquals("Pattern Lock Successfully Set", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("1235", MySession.getPatterLockKey(app));
        assertEquals("1", MySession.getPatterLockVisible(app));
        assertEquals("1", MySession.getIsPatterLock(app));
        assertEquals("0", MySession.getIsPickLock(app));
        // Sends Home through stop and restart so it refreshes, after which the pattern switch
        // shows the "on" image.
        hc.pause().stop().restart().start().resume();
        ImageView sw = home.findViewById(R.id.imgPatternLock);
        assertEquals(R.drawable.small_onbttn, shadowOf(sw.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void singleDotIgnoredAndMismatchKeepsScreenThenClears() {
        PatternLock a = open();
        View v = pattern(a);
        TextView title = a.findViewById(R.id.txtTitle);

        // One dot does not count as a pattern, and the screen stays on the first step.
        draw(v, 5);
        assertEquals("Set Pattern Lock", title.getText().toString());
        draw(v, 1, 2, 3, 5);
        assertEquals("Confirm Pattern Lock", title.getText().toString());
        // After a second the drawn path has been cleared.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pathLines(v));

        // A confirm that differs shows a toast, keeps the screen open and stores no key.
        draw(v, 7, 8, 9);
        assertEquals("Pattern Lock Not Match.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", MySession.getPatterLockKey(app));
        // The wrong path stays drawn as 2 segments until a second has passed.
        assertEquals(2, pathLines(v));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pathLines(v));
    }

    @Test
    public void hiddenPathIsNotDrawnAndStoredAsZero() {
        PatternLock a = open();
        View v = pattern(a);
        ((CheckBox) a.findViewById(R.id.chkVisibleMode)).performClick();

        draw(v, 1, 2, 3, 5);
        // With visible mode off, a drawn pattern leaves no lines on the canvas.
        assertEquals(0, pathLines(v));
        draw(v, 1, 2, 3, 5);
        assertTrue(a.isFinishing());
        assertEquals("1235", MySession.getPatterLockKey(app));
        // Visible mode off is stored as "0".
        assertEquals("0", MySession.getPatterLockVisible(app));
    }

    @Test
    public void changePinChecksEmptyAndShortEntries() {
        PatternLock a = open();
        a.findViewById(R.id.layChangePin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText pin = d.findViewById(R.id.edPin);

        // An empty PIN gets its own message.
        click(d, R.id.layOk);
        assertEquals("Please Enter Your Pin.", ShadowToast.getTextOfLatestToast());
        // "12" is too short. The dialog stays open and no PIN is saved.
        pin.setText("12");
        click(d, R.id.layOk);
        assertEquals("Please Enter Minimum Four Digits.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals("", MySession.getPin(app));
        // Four digits are accepted and saved, and the dialog closes.
        pin.setText("9876");
        click(d, R.id.layOk);
        assertEquals("Successfully Changed Your Pin.", ShadowToast.getTextOfLatestToast());
        assertEquals("9876", MySession.getPin(app));
        assertFalse(d.isShowing());
    }
}
