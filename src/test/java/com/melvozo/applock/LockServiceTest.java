/*
 * Drives LockService under Robolectric. Each test seeds MySession settings, then start() launches
 * Home and the service it starts. onTop() fakes the foreground app with a usage-stats entry and
 * advances the main looper one second; overlay() finds the lock window through the shadow window
 * manager. draw, drag and click turn test steps into touches and clicks on that overlay. start()
 * must run before any other helper: it creates the service, and every overlay helper fails with a
 * NullPointerException once no lock window is shown.
 */
package com.melvozo.applock;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    /**
     * setUp locks NOTES and MAIL but not LAUNCHER, so putting LAUNCHER on top is how the tests
     * leave a locked app and come back to it.
     */
    private static final String NOTES = "com.example.notes", MAIL = "com.example.mail", LAUNCHER = "com.example.launcher";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<LockService> service;
    /**
     * Incremented before each use, so the entry onTop adds always carries a later last-used time
     * than every earlier entry.
     */
    private long used;

    @Before
    public void setUp() {
        // Every test starts with the main lock on, pattern mode on, key "1235" (the dots draw(1,
        // 2, 3, 5) produces) and NOTES and MAIL locked. Tests that change a setting do so before
        // calling start().
        MySession.setMainLock(app, "1");
        MySession.setPatterLockKey(app, "1235", "1");
        MySession.setIsPatterLock(app, "1");
        MySession.setAppLock(app, new ArrayList<>(Arrays.asList(NOTES, MAIL)), false);
    }

    private void start() {
        // The service is not built directly. Home's setup starts it, and the next line takes that
        // started-service intent, which would be null without this step.
        Robolectric.buildActivity(Home.class).setup();
        service = Robolectric.buildService(LockService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Drops activities started during setup, so later getNextStartedActivity calls see only
        // what the test itself caused, such as the home intent on cancel.
        shadowOf(app).clearNextStartedActivities();
    }

    private void onTop(String pkg) {
        // A stats span from 0 to Long.MAX_VALUE covers any query window the service may use.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                UsageStatsBuilder.newBuilder().setPackageName(pkg).setFirstTimeStamp(0)
                        .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(++used).build());
        // One simulated second is enough for the service's one-second alarm, checked in the last
        // test, to fire and poll the top app.
        tick();
    }

    private void tick() {
        // Advances the main looper's virtual clock by one second, running everything due in that
        // time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Runs the receivers the broadcast posts to the main looper, so the assertions after it
        // see their effects.
        shadowOf(getMainLooper()).idle();
    }

    private View overlay() {
        // Returns the first attached window containing layPinDialog, or null when no lock overlay
        // is attached.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.layPinDialog) != null) return v;
        return null;
    }

    private void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now and meta state is 0. Each event is a separate
        // gesture step built by the caller.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Returns the event to the MotionEvent pool after dispatch.
        e.recycle();
    }

    private void draw(int... dots) {
        View p = overlay().findViewById(R.id.pattern);
        // w and h are the cell sizes of the 3x3 grid, and dots are numbered 1 to 9 row by row. For
        // dot 5: (5-1)%3 = 1 and (5-1)/3 = 1, so the touch is at (1.5w, 1.5h), the centre cell. x
        // and y are declared outside the loop so that ACTION_UP lands on the last dot.
        float w = p.getWidth() / 3f, h = p.getHeight() / 3f, x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            x = ((dots[i] - 1) % 3 + .5f) * w;
            y = ((dots[i] - 1) / 3 + .5f) * h;
            // The first dot starts the gesture and every later dot extends it.
            touch(p, i == 0 ? ACTION_DOWN : ACTION_MOVE, x, y);
        }
        touch(p, ACTION_UP, x, y);
    }

    private void drag(float dx, float dy) {
        View root = overlay();
        // Every drag starts at the fixed point (160, 235) in the overlay root, so callers give
        // offsets from there.
        touch(root, ACTION_DOWN, 160, 235);
        touch(root, ACTION_MOVE, 160 + dx, 235 + dy);
        touch(root, ACTION_UP, 160 + dx, 235 + dy);
    }

    private void click(int... ids) {
        // Looks up the overlay again for each id, so a click after the overlay has gone throws
        // instead of passing silently.
        for (int id : ids) overlay().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) overlay().findViewById(id)).getText().toString();
    }

    @Test
    public void lockedAppOnTopGetsPatternOverlayUntilRightPatternOrCancel() {
        // With the main lock off, a locked app on top shows nothing.
        MySession.setMainLock(app, "0");
        start();
        onTop(NOTES);
        assertNull(overlay());
        MySession.setMainLock(app, "1");
        // With the main lock back on, an unlocked app still shows nothing.
        onTop(LAUNCHER);
        assertNull(overlay());
        onTop(NOTES);
        // No wrong-attempt limit is set here, and the screen reports three tries.
        assertEquals("3 Remaining Try Available.", text(R.id.txtRemaining));

        // Cancel opens the home screen and removes the overlay. The next tick shows that NOTES,
        // still the newest entry, does not lock again on its own.
        click(R.id.layCancel);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(overlay());
        tick();
        assertNull(overlay());

        // Switching to an unlocked app and back locks NOTES again.
        onTop(LAUNCHER);
        onTop(NOTES);
        assertNotNull(overlay());
        // Dots 1, 2, 3, 5 match the stored key "1235", so the overlay goes and stays gone.
        draw(1, 2, 3, 5);
        assertNull(overlay());
        tick();
        assertNull(overlay());
    }

    @Test
    public void wrongPatternsCountDownToPinPadWhichChecksThePin() {
        // The wrong-attempt limit is 3 and the PIN is "1234".
        MySession.setWrongTime(app, "3");
        MySession.setPin(app, "1234");
        start();
        onTop(NOTES);
        // A three-dot wrong pattern costs one try: 3 becomes 2.
        draw(1, 2, 3);
        assertEquals("2 Remaining Try Available.", text(R.id.txtRemaining));
        // The single dot costs nothing. Only the four-dot wrong pattern after it does, which is
        // why the count reads 1 and not 0.
        draw(1);
        draw(5, 3, 2, 1);
        assertEquals("1 Remaining Try Available.", text(R.id.txtRemaining));
        assertEquals(View.GONE, overlay().findViewById(R.id.layPinDialog).getVisibility());
        // The third wrong pattern reaches the limit and brings up the PIN pad.
        draw(7, 8, 9);
        assertEquals(View.VISIBLE, overlay().findViewById(R.id.layPinDialog).getVisibility());

        // A wrong PIN shows "Invalid Pin." and empties the field.
        click(R.id.lay9, R.id.layOk);
        assertEquals("Invalid Pin.", text(R.id.txtWrongPassword));
        assertEquals("", text(R.id.edPin));
        click(R.id.layOk);
        // OK on an empty field asks for a PIN instead.
        assertEquals("Please Enter Your Pin.", text(R.id.txtWrongPassword));
        // Clear removes one digit: 1, 2, 0 becomes 12 after clear, then 3 and 4 make 1234. The
        // correct PIN then unlocks.
        click(R.id.lay1, R.id.lay2, R.id.lay0, R.id.layClear, R.id.lay3, R.id.lay4);
        assertEquals(View.GONE, overlay().findViewById(R.id.txtWrongPassword).getVisibility());
        click(R.id.layOk);
        assertNull(overlay());
    }

    @Test
    public void pictureLockUnlocksWhenADigitIsDraggedOntoTheSpot() throws Exception {
        // Picture lock is on, with digit 7 to go on spot (200, 300) of picture "3".
        MySession.setIsPickLock(app, "1");
        MySession.setNumber(app, "7");
        MySession.setX(app, "200");
        MySession.setY(app, "300");
        MySession.setPicture(app, "3");
        start();
        onTop(NOTES);
        ImageView main = overlay().findViewById(R.id.imgMain);
        // Polls up to 100 rounds. Each round is a real 20 ms sleep, giving work the looper clock
        // does not drive time to finish, followed by 250 ms of looper time.
        for (int i = 0; i < 100 && main.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertNotNull(main.getDrawable());
        // The picture overlay builds an image grid of 30 rows.
        assertEquals(30, ((ViewGroup) overlay().findViewById(R.id.ImageListView)).getChildCount());

        int[] seven = null, at = new int[2];
        // Finds the grid image whose screen position is closest to the stored spot. at is reused
        // on each pass, so the best one is cloned.
        for (ImageView v : service.get().imgList) {
            v.getLocationOnScreen(at);
            if (seven == null || Math.hypot(at[0] - 200, at[1] - 300) < Math.hypot(seven[0] - 200, seven[1] - 300)) seven = at.clone();
        }
        // the grid step is 48 px, so 24 px off the spot no 7 lies within the 20 px tolerance
        drag(224 - seven[0], 324 - seven[1]);
        // 24 px off on both axes is still outside the tolerance, so the lock stays.
        assertNotNull(overlay());
        // Moving back by the same 24 px puts that image on the spot and unlocks.
        drag(-24, -24);
        assertNull(overlay());
    }

    @Test
    public void refusedOverlayWindowDoesNotStopLocking() {
        start();
        // The proxy throws BadTokenException from addView and forwards every other WindowManager
        // call to the real manager.
        WindowManager real = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        shadowOf(app).setSystemService(Context.WINDOW_SERVICE, Proxy.newProxyInstance(WindowManager.class.getClassLoader(),
                new Class<?>[] {WindowManager.class}, (proxy, m, args) -> {
                    if (m.getName().equals("addView")) throw new WindowManager.BadTokenException("permission denied");
                    return m.invoke(real, args);
                }));
        onTop(NOTES);
        // The failed add is recorded as overlay flag "0" and does not stop the service.
        assertEquals("0", MySession.getOverlay(app));
        // With the real manager restored, a new switch to the locked app shows the overlay again.
        shadowOf(app).setSystemService(Context.WINDOW_SERVICE, real);
        onTop(LAUNCHER);
        onTop(NOTES);
        assertNotNull(overlay());
    }

    @Test
    public void screenOffWithSystemLockShowsScreenLockWithoutCancel() {
        start();
        // Screen off with the system lock off shows no overlay.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        tick();
        assertNull(overlay());
        MySession.setSystemLock(app, "1");
        // Turning the screen on alone does not lock.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        tick();
        assertNull(overlay());

        // Once the system lock is on, screen off shows an overlay without Cancel or Back.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        tick();
        assertEquals(View.GONE, overlay().findViewById(R.id.layCancel).getVisibility());
        assertEquals(View.GONE, overlay().findViewById(R.id.layBack).getVisibility());
        // performClick ignores visibility, so this checks that Cancel itself does nothing here:
        // the overlay stays and no home screen starts.
        click(R.id.layCancel);
        assertNotNull(overlay());
        assertNull(shadowOf(app).getNextStartedActivity());
        draw(1, 2, 3, 5);
        tick();
        assertNull(overlay());
    }

    @Test
    public void callHidesOverlayUntilLineIsIdle() {
        start();
        onTop(NOTES);
        // A ringing call sets the phone flag to "1", and the overlay goes at the next tick. A
        // locked app opened during the call is not locked.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals("1", MySession.getPhone(app));
        tick();
        assertNull(overlay());
        onTop(MAIL);
        assertNull(overlay());

        // An idle line sets the flag back to "0", and locking resumes.
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals("0", MySession.getPhone(app));
        onTop(NOTES);
        assertNotNull(overlay());
        // An outgoing call sets the flag to "1" as well.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertEquals("1", MySession.getPhone(app));
    }

    @Test
    public void serviceKeepsTickingAndRestartsAfterDestroy() {
        start();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // On each of five ticks exactly one alarm is pending. It fires 1000 ms after the current
        // time and targets LockService, so the service keeps rescheduling itself.
        for (int i = 0; i < 5; i++) {
            assertEquals(1, alarms.getScheduledAlarms().size());
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.triggerAtTime);
            assertEquals(LockService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            tick();
        }
        onTop(NOTES);
        assertNotNull(overlay());

        // Destroying the service cancels its alarm and starts the service again.
        service.destroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
