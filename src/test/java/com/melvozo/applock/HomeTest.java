/*
 * Robolectric tests for Home, the app lock's main screen. They cover its start-up work, the PIN
 * dialogs guarding each switch, the permission prompts before the main lock turns on, the app
 * list, the wrong-tries wheel, the share, rate and game links, and ConverPIXtoDPI's density maths.
 * Each test builds a fresh Home and clicks views or fills dialogs, idling the main looper so
 * posted work finishes. It then checks MySession values, toasts, started intents and the drawable
 * resource each image was created from. Helpers install fake packages, set usage access and
 * overlay permission, and send touch events to the wheel.
 */
package com.melvozo.applock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvozo.wheel.WheelView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Prefix of the web store address that the share text and the rate fallback end with.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsHomeStartsServiceMakesFolderAndScansApps() throws Exception {
        File dir = new File(URLString.RootImagePath);
        // Removing the picture folder first shows that Home makes it; File.delete only removes an
        // empty folder.
        dir.delete();
        install("com.example.notes", false);
        Home h = home();
        assertTrue(h.findViewById(R.id.imgBtnMain).isShown());
        // Start-up starts LockService.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(dir.isDirectory());
        // The app scan runs in the background, so the list is read only after isAppList is set.
        waitScan(h);
        assertTrue(listed().contains("com.example.notes"));
    }

    @Test
    public void setPinChecksEntryThenOpensUnlockTypeDialog() {
        Home h = home();
        click(h, R.id.laySetPin);
        // Empty and too-short entries are refused with toasts and store nothing; four digits is
        // the minimum.
        pin("");
        assertEquals("Please Enter Your Pin.", ShadowToast.getTextOfLatestToast());
        pin("12");
        assertEquals("Please Enter Minimum Four Digits.", ShadowToast.getTextOfLatestToast());
        assertEquals("", MySession.getPin(app));
        // With no PIN yet, a valid entry becomes the PIN and the unlock type dialog opens.
        pin("1234");
        assertEquals("1234", MySession.getPin(app));
        assertTrue(dialog() instanceof Home.TypeDialog);
        dialog().findViewById(R.id.layPatterLock).performClick();
        assertEquals(PatternLock.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

        // Once a PIN exists, the same button asks for it first: a wrong one is refused, and the
        // right one reopens the type dialog.
        click(h, R.id.laySetPin);
        pin("9999");
        assertEquals("Invalid Pin.", ShadowToast.getTextOfLatestToast());
        pin("1234");
        dialog().findViewById(R.id.layPicLock).performClick();
        assertEquals(PictureList.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainLockPromptsForMissingPermissionAndDoesNotToggle() {
        Home h = home();
        // With usage access missing, the main switch asks for it in an alert, and Yes opens the
        // usage access settings.
        perms(false, false);
        click(h, R.id.imgBtnMain);
        Intent usage = answerYes(h, "USAGE ACCESS");
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, usage.getAction());
        // in a new task the settings screen would answer "cancelled" at once and Home would finish
        assertEquals(0, usage.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // With usage access but no overlay permission, the overlay permission is asked for next.
        perms(true, false);
        click(h, R.id.imgBtnMain);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, answerYes(h, "OVERLAY PERMISSION").getAction());
        // Neither prompt turns the main lock on or changes its button.
        assertEquals("0", MySession.getMainLock(app));
        assertEquals(R.drawable.btn_main1, res(h, R.id.imgBtnMain));
    }

    @Test
    public void deniedPermissionsAreAskedAgainUnlessNeverAskAgain() {
        Home h = home();
        ShadowActivity.PermissionsRequest asked = shadowOf(h).getLastRequestedPermission();
        // Home asks for its permissions at start with request code 7.
        assertEquals(7, asked.requestCode);
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // While a rationale may be shown, a full denial makes Home ask again, which shows as a new
        // request object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        h.onRequestPermissionsResult(7, asked.requestedPermissions, denied);
        assertNotSame(asked, shadowOf(h).getLastRequestedPermission());

        asked = shadowOf(h).getLastRequestedPermission();
        // Once no rationale is to be shown, the never-ask-again case, a denial asks nothing, so
        // the last request stays the same object.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
        h.onRequestPermissionsResult(7, asked.requestedPermissions, denied);
        assertSame(asked, shadowOf(h).getLastRequestedPermission());
    }

    @Test
    public void mainLockTogglesAfterPinCheck() {
        MySession.setPin(app, "1234");
        // A PIN, a pattern key and both permissions let the main switch turn on after the PIN
        // check.
        MySession.setPatterLockKey(app, "123", "1");
        perms(true, true);
        Home h = home();
        click(h, R.id.imgBtnMain);
        pin("1234");
        assertEquals("1", MySession.getMainLock(app));
        assertEquals(R.drawable.btn_main2, res(h, R.id.imgBtnMain));
        click(h, R.id.imgBtnMain);
        // A wrong PIN leaves the lock on; the right one turns it off.
        pin("4321");
        assertEquals("Invalid Pin.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", MySession.getMainLock(app));
        pin("1234");
        assertEquals("0", MySession.getMainLock(app));
        assertEquals(R.drawable.btn_main1, res(h, R.id.imgBtnMain));
    }

    @Test
    public void mainLockWithoutUnlockMethodOpensPinDialogAndReadsOffOnRestart() {
        perms(true, true);
        // With permissions but no PIN or unlock method, the switch turns on and opens the PIN
        // dialog.
        click(home(), R.id.imgBtnMain);
        assertEquals("1", MySession.getMainLock(app));
        assertTrue(dialog() instanceof Home.PinDialog);
        assertTrue(dialog().isShowing());
        MySession.setSystemLock(app, "1");
        MySession.setAppLock(app, new ArrayList<>(Arrays.asList("com.whatsapp")), false);

        // A new Home with no unlock method resets the main lock, the system lock and the locked
        // apps to off, even though they were set.
        Home h = home();
        assertEquals("0", MySession.getMainLock(app));
        assertEquals("0", MySession.getSystemLock(app));
        assertTrue(MySession.getAppLock(app).isEmpty());
        assertEquals(R.drawable.btn_main1, res(h, R.id.imgBtnMain));
        assertEquals(R.drawable.small_offbttn, res(h, R.id.imgSystemLock));
        assertEquals(R.drawable.small_offbttn, res(h, R.id.imgAppLock));
    }

    @Test
    public void switchesNeedPinAndSystemLockFlipsAfterPinCheck() {
        Home h = home();
        // Each guarded switch first needs a PIN, refusing with a toast and opening no dialog.
        for (int id : new int[]{R.id.laySystemLock, R.id.layPatternLock, R.id.layPicLock, R.id.layAppLock, R.id.layHideFolder}) {
            ShadowToast.reset();
            click(h, id);
            assertEquals("Please First Set Pin.", ShadowToast.getTextOfLatestToast());
        }
        assertNull(ShadowDialog.getLatestDialog());

        MySession.setPin(app, "1234");
        // Each system lock click needs the PIN and then flips the setting.
        click(h, R.id.laySystemLock);
        pin("1234");
        assertEquals("1", MySession.getSystemLock(app));
        assertEquals(R.drawable.small_onbttn, res(h, R.id.imgSystemLock));
        click(h, R.id.laySystemLock);
        pin("1234");
        assertEquals("0", MySession.getSystemLock(app));
        assertEquals(R.drawable.small_offbttn, res(h, R.id.imgSystemLock));
    }

    @Test
    public void patternAndPictureSwitchesNeedTheirUnlockSet() {
        MySession.setPin(app, "1234");
        Home h = home();
        // Pattern lock stays off until a pattern key exists.
        click(h, R.id.layPatternLock);
        assertEquals("Please Set First Pattern Lock.", ShadowToast.getTextOfLatestToast());
        // Number and Y alone still count as no picture lock; X is added below before the switch
        // turns on.
        MySession.setNumber(app, "2");
        MySession.setY(app, "15");
        ShadowToast.reset();
        click(h, R.id.layPicLock);
        assertEquals("Please Set First Picture Lock.", ShadowToast.getTextOfLatestToast());

        MySession.setPatterLockKey(app, "123", "1");
        MySession.setX(app, "40");
        click(h, R.id.layPatternLock);
        assertEquals("1", MySession.getIsPatterLock(app));
        assertEquals(R.drawable.small_onbttn, res(h, R.id.imgPatternLock));
        // The pattern and picture switches exclude each other: turning picture on turns pattern
        // off.
        click(h, R.id.layPicLock);
        assertEquals("1", MySession.getIsPickLock(app));
        assertEquals("0", MySession.getIsPatterLock(app));
        assertEquals(R.drawable.small_onbttn, res(h, R.id.imgPicLock));
        assertEquals(R.drawable.small_offbttn, res(h, R.id.imgPatternLock));
    }

    @Test
    public void appLockListsAppsAndStoresToggledOnes() throws Exception {
        install("com.example.notes", false);
        install("com.whatsapp", true);
        // Of the two system packages only one is listed, so the list doesn't simply drop system
        // apps.
        install("com.vendor.tool", true);
        MySession.setPin(app, "1234");
        Home h = home();
        waitScan(h);
        click(h, R.id.layAppLock);
        pin("1234");
        // Without a pattern or picture unlock, the app list is refused even after a right PIN.
        assertEquals("Please First Create a Picture Password.", ShadowToast.getTextOfLatestToast());

        MySession.setPatterLockKey(app, "123", "1");
        ListView list = openAppList(h);
        assertNotNull(row(list, "com.example.notes"));
        assertNotNull(row(list, "com.whatsapp"));
        assertNull(row(list, "com.vendor.tool"));
        // Toggling two rows and pressing Done saves exactly those packages and turns the app lock
        // switch on.
        row(list, "com.example.notes").findViewById(R.id.imgLock).performClick();
        row(list, "com.whatsapp").findViewById(R.id.imgLock).performClick();
        dialog().findViewById(R.id.layDone).performClick();
        assertEquals(new ArrayList<>(Arrays.asList("com.example.notes", "com.whatsapp")), sorted(MySession.getAppLock(app)));
        assertEquals(R.drawable.small_onbttn, res(h, R.id.imgAppLock));

        // After a new scan, the reopened list marks the saved packages as locked, while the row
        // titled App Lock stays off.
        waitScan(h);
        list = openAppList(h);
        assertEquals(R.drawable.small_onbttn, lockRes(list, "com.example.notes"));
        assertEquals(R.drawable.small_onbttn, lockRes(list, "com.whatsapp"));
        assertEquals(R.drawable.small_offbttn, lockRes(list, "App Lock"));
    }

    @Test
    public void wrongTriesWheelStoresPickedCount() {
        Home h = home();
        // The default is 3 tries.
        assertEquals("3", ((TextView) h.findViewById(R.id.txtWrongTimes)).getText().toString());
        click(h, R.id.layWrongTimes);
        WheelView w = dialog().findViewById(R.id.RollWheel);
        assertEquals("3", middle(w));
        // Dragging up two row heights moves the wheel from 3 to 5.
        drag(w, 2);
        assertEquals("5", middle(w));
        dialog().findViewById(R.id.laySet).performClick();
        // Set saves the middle value and shows it on Home.
        assertEquals("5", MySession.getWrongTime(app));
        assertEquals("5", ((TextView) h.findViewById(R.id.txtWrongTimes)).getText().toString());

        click(h, R.id.layWrongTimes);
        w = dialog().findViewById(R.id.RollWheel);
        drag(w, 9);
        assertEquals("10", middle(w));
    }

    @Test
    public void shareSendsStoreLink() {
        Home h = home();
        click(h, R.id.img_Share);
        Intent i = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        // The text ends with a new line and then the store link for this app's package.
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE + app.getPackageName()));
    }

    @Test
    public void rateOpensMarketElseWebPage() {
        Home h = home();
        click(h, R.id.img_Rate);
        // The market URI is tried first.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(h).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE + app.getPackageName()));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities(true) makes starting an intent nothing handles throw, so the market link
        // fails and Home falls back to the web page, which the fake browser resolves.
        shadowOf(app).checkActivities(true);
        click(h, R.id.img_Rate);
        assertEquals(web.getDataString(), shadowOf(h).getNextStartedActivity().getDataString());
    }

    @Test
    public void gameDialogOpensStoreLink() {
        Home h = home();
        click(h, R.id.img_Game);
        Dialog g = dialog();
        assertTrue(g instanceof Home.Game_Dialog);
        // Clicking the game image starts its market link and closes the dialog.
        g.findViewById(R.id.img).performClick();
        assertEquals("market://details?id=com.dss.archery", shadowOf(h).getNextStartedActivity().getDataString());
        assertFalse(g.isShowing());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void converPIXtoDPIConvertsByDensity() {
        // At hdpi, density 1.5, PIXtoDPI gives 15 for 10, and 16 for 11 (16.5 comes out as 16).
        assertEquals(15, ConverPIXtoDPI.PIXtoDPI(app, 10));
        assertEquals(16, ConverPIXtoDPI.PIXtoDPI(app, 11));
        DisplayMetrics m = app.getResources().getDisplayMetrics();
        m.xdpi = 320;
        // With xdpi set to 320, dpToPx still gives 1.5 times its input, rounded: 10 gives 15 and
        // 11 gives 17.
        assertEquals(15, ConverPIXtoDPI.dpToPx(app, 10));
        assertEquals(17, ConverPIXtoDPI.dpToPx(app, 11));
        // Each density maps to the named bucket, with lower bounds at 4, 3, 2, 1.5 and 1: 3.99 is
        // still xxhdpi and 0.99 is ldpi.
        float[] d = {4f, 3.99f, 3f, 2.99f, 2f, 1.99f, 1.5f, 1.49f, 1f, 0.99f};
        String[] n = {"xxxhdpi", "xxhdpi", "xxhdpi", "xhdpi", "xhdpi", "hdpi", "hdpi", "mdpi", "mdpi", "ldpi"};
        for (int i = 0; i < d.length; i++) {
            m.density = d[i];
            assertEquals(n[i], ConverPIXtoDPI.getDensityName(app));
        }
    }

    private Home home() {
        return Robolectric.buildActivity(Home.class).setup().get();
    }

    private static void waitScan(Home h) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, idling the looper each time, until the background
        // scan sets isAppList.
        for (int i = 0; i < 250 && !h.isAppList; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(h.isAppList);
    }

    private static ArrayList<String> listed() {
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, String> m : Home.AppListArrayList) names.add(m.get(Home.Key_Package));
        return names;
    }

    private static ArrayList<String> sorted(ArrayList<String> l) {
        l.sort(null);
        return l;
    }

    /**
     * Registers a fake package; a system one carries FLAG_SYSTEM.
     */
    private void install(String pkg, boolean system) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    /**
     * Usage access is set through the app-ops mode for this app's uid, and overlay permission
     * through ShadowSettings.
     */
    private void perms(boolean usage, boolean overlay) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(),
                usage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /**
     * Checks that the latest alert asks for the named permission, presses its positive button and
     * returns the intent that button started.
     */
    private static Intent answerYes(Home h, String asked) {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(a).getMessage().toString().contains(asked));
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(h).getNextStartedActivity();
    }

    private static void click(Home h, int id) {
        h.findViewById(id).performClick();
        idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void pin(String s) {
        ((EditText) dialog().findViewById(R.id.edPin)).setText(s);
        dialog().findViewById(R.id.layOk).performClick();
        idle();
    }

    private static ListView openAppList(Home h) {
        click(h, R.id.layAppLock);
        pin("1234");
        assertTrue(dialog() instanceof Home.AppListDialog);
        return dialog().findViewById(R.id.listView);
    }

    /**
     * Searches only the list's laid-out children, so a row not laid out returns null.
     */
    private static View row(ListView l, String name) {
        for (int i = 0; i < l.getChildCount(); i++) {
            View r = l.getChildAt(i);
            if (name.contentEquals(((TextView) r.findViewById(R.id.txt)).getText())) return r;
        }
        return null;
    }

    private static int lockRes(ListView l, String name) {
        return shadowOf(((ImageView) row(l, name).findViewById(R.id.imgLock)).getDrawable()).getCreatedFromResId();
    }

    private static int res(Home h, int id) {
        return shadowOf(((ImageView) h.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String middle(WheelView w) {
        return ((TextView) w.getChildAt(1)).getText().toString();
    }

    /**
     * Presses at the wheel's centre and moves up one row height per MOVE so each passes one row.
     * It lifts far from the start, so no tap step follows.
     */
    private static void drag(WheelView w, int rows) {
        float y = w.getHeight() / 2f, step = w.getChildAt(1).getHeight();
        assertTrue(step > 0);
        touch(w, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= rows; i++) touch(w, MotionEvent.ACTION_MOVE, y - i * step);
        touch(w, MotionEvent.ACTION_UP, y - rows * step);
    }

    /**
     * A one-pointer event at the view's horizontal centre, recycled after dispatch.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
