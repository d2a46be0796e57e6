/*
 * Robolectric tests for HideFolder, which hides a folder by renaming it with a leading dot and
 * adding .nomedia, and shows it again by undoing both. Listings are built in the background, so
 * start, nav and await run the main looper until a new Folder_List_Adapter is set. row, pos, open
 * and toggle then find rows by their shown names. The tests cover entry from Home through the PIN,
 * hiding and showing, name clashes, Up and Back navigation, and a listing overtaken by a newer
 * one.
 */
package com.melvozo.applock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HideFolderTest {
    /**
     * Robolectric's external storage folder: tests create folders under it and open it by name
     * from the roots listing.
     */
    private final File root = Environment.getExternalStorageDirectory();
    private HideFolder a;
    private ListView list;

    private void start(Intent intent) throws Exception {
        a = Robolectric.buildActivity(HideFolder.class, intent).setup().get();
        list = a.findViewById(R.id.listView);
        // Passing null as the old adapter means any Folder_List_Adapter ends the wait.
        await(null);
    }

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds), and idles the main looper each
     * time; a finished listing shows as a Folder_List_Adapter instance other than old.
     */
    private void await(ListAdapter old) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(getMainLooper()).idle();
            ListAdapter ad = list.getAdapter();
            if (ad instanceof Folder_List_Adapter && ad != old) return;
            Thread.sleep(20);
        }
        throw new AssertionError("list not loaded");
    }

    /**
     * The adapter is captured before the action, so the wait ends only when that action's own
     * listing replaces it.
     */
    private void nav(Runnable action) throws Exception {
        ListAdapter old = list.getAdapter();
        action.run();
        await(old);
    }

    /**
     * Builds each row afresh from the adapter and matches its txtName text, so rows not laid out
     * are found too.
     */
    private int pos(String name) {
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            if (name.equals(((TextView) ad.getView(i, null, list).findViewById(R.id.txtName)).getText().toString())) return i;
        }
        throw new AssertionError("no row " + name);
    }

    private View row(String name) {
        return list.getAdapter().getView(pos(name), null, list);
    }

    private void open(String name) throws Exception {
        int p = pos(name);
        nav(() -> list.performItemClick(row(name), p, p));
    }

    private void toggle(String name) {
        // Idling after the click lets the rename and the new icon land before the asserts.
        row(name).findViewById(R.id.LayHide).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private int icon(String name) {
        return icon(row(name));
    }

    private int icon(View row) {
        ImageView img = row.findViewById(R.id.imgHide);
        // Identifies an icon by the drawable resource it was created from.
        return shadowOf(img.getDrawable()).getCreatedFromResId();
    }

    private File dir(String path) {
        File f = new File(root, path);
        // mkdirs returns false for a folder that already exists, so each test's folders must be
        // new.
        assertTrue(f.mkdirs());
        return f;
    }

    /**
     * The dialog is returned so that a rejected one can be dismissed before the next try.
     */
    private Dialog enterPin(Home home, String pin) {
        home.findViewById(R.id.layHideFolder).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edPin)).setText(pin);
        d.findViewById(R.id.layOk).performClick();
        shadowOf(getMainLooper()).idle();
        return d;
    }

    private void assertCard(int visibility) {
        assertEquals(visibility, a.findViewById(R.id.card_view).getVisibility());
    }

    @Test
    public void homeOpensHideFolderOnlyWithRightPinAndListsRoots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // granted, so Home asks for none and its only started activity is the one under test
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.PROCESS_OUTGOING_CALLS);
        MySession.setPin(app, "1234");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Dialog d = enterPin(home, "9999");
        // A wrong PIN shows a toast and starts nothing.
        assertEquals("Invalid Pin.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        d.dismiss();
        enterPin(home, "1234");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HideFolder.class.getName(), next.getComponent().getClassName());
        start(next);
        // The first listing has one row per StoregePath root, and a root row has neither a hide
        // control nor the Up card.
        assertEquals(StoregePath.getPath(a).size(), list.getAdapter().getCount());
        assertEquals(View.GONE, row(root.getName()).findViewById(R.id.LayHide).getVisibility());
        assertCard(View.GONE);
    }

    @Test
    public void hideThenShowRenamesFolderAndTogglesNomedia() throws Exception {
        File photos = dir("Photos");
        assertTrue(new File(photos, "a.jpg").createNewFile());
        dir(".Cache/inner");
        start(null);
        open(root.getName());
        // Inside the root, a plain folder carries the show icon and a dot folder the hide icon,
        // listed without its dot ("Cache" for ".Cache").
        assertEquals(View.VISIBLE, row("Photos").findViewById(R.id.LayHide).getVisibility());
        assertEquals(R.drawable.show_icon, icon("Photos"));
        assertEquals(R.drawable.hide_icon, icon("Cache"));

        // Hiding renames Photos to .Photos, adds .nomedia and keeps the files.
        toggle("Photos");
        File hidden = new File(root, ".Photos");
        assertFalse(photos.exists());
        assertTrue(new File(hidden, ".nomedia").exists());
        assertTrue(new File(hidden, "a.jpg").exists());
        assertEquals(R.drawable.hide_icon, icon("Photos"));
        // media rows go by each moved file's old path, not by every path holding its name
        List<ShadowContentResolver.DeleteStatement> deletes = shadowOf(a.getContentResolver()).getDeleteStatements();
        assertFalse(deletes.isEmpty());
        for (ShadowContentResolver.DeleteStatement d : deletes) {
            assertEquals("_data=?", d.getWhere());
            assertTrue(d.getSelectionArgs()[0].startsWith(photos.getPath() + "/"));
        }

        // Showing it again renames the folder back and removes .nomedia.
        toggle("Photos");
        assertFalse(hidden.exists());
        assertFalse(new File(photos, ".nomedia").exists());
        assertTrue(new File(photos, "a.jpg").exists());
        assertEquals(R.drawable.show_icon, icon("Photos"));

        // a hidden folder doesn't open: Back from the root listing lands on the roots
        list.performItemClick(row("Cache"), pos("Cache"), 0);
        // Had the Cache click opened that folder, Back would stop at the root listing, where the
        // card is still visible.
        nav(a::onBackPressed);
        assertCard(View.GONE);
    }

    @Test
    public void nameClashRenamesNothing() throws Exception {
        // Both Photos and .Photos exist, so hiding one or showing the other would need a name
        // already taken.
        File shown = dir("Photos"), hidden = dir(".Photos");
        assertTrue(new File(hidden, ".nomedia").createNewFile());
        start(null);
        open(root.getName());
        ListAdapter ad = list.getAdapter();
        // Both folders list as "Photos" and are told apart only by their icons.
        assertEquals(2, ad.getCount());
        for (int i = 0; i < 2; i++) {
            View v = ad.getView(i, null, list);
            boolean isHidden = icon(v) == R.drawable.hide_icon;
            // Each click shows the clash toast for its direction and leaves both folders and the
            // one .nomedia as they were.
            v.findViewById(R.id.LayHide).performClick();
            assertEquals(isHidden ? "Already visible folder available with this name"
                    : "Already hidden folder available with this name", ShadowToast.getTextOfLatestToast());
            assertTrue(shown.isDirectory() && hidden.isDirectory());
            assertFalse(new File(shown, ".nomedia").exists());
            assertTrue(new File(hidden, ".nomedia").exists());
        }
    }

    @Test
    public void upAndBackGoToParentThenRootsThenLeave() throws Exception {
        dir("Photos/sub");
        start(null);
        open(root.getName());
        open("Photos");
        open("sub");
        assertCard(View.VISIBLE);
        // Up goes from sub's contents to Photos' contents, where sub is listed.
        nav(() -> a.findViewById(R.id.card_view).performClick());
        pos("sub");
        // Back also goes one level up, to the root's contents.
        nav(a::onBackPressed);
        pos("Photos");
        assertCard(View.VISIBLE);
        // Up from the root's contents reaches the roots list, where the card hides.
        nav(() -> a.findViewById(R.id.card_view).performClick());
        pos(root.getName());
        assertCard(View.GONE);
        // At the roots, Back finishes the activity instead of listing.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void listingCancelledMidwayAddsNoRowsToTheNextOne() throws Exception {
        start(null);
        int roots = list.getAdapter().getCount();
        List<Thread> threads = new ArrayList<>();
        // Runs each AsyncTask on its own real thread, so the first listing can be held while the
        // second runs; threads.get(0) belongs to the first listing.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            threads.add(t);
            t.start();
        });
        CountDownLatch reading = new CountDownLatch(1), release = new CountDownLatch(1);
        // Swaps Path_Array for a list whose get blocks, but only on the first listing's thread.
        a.Path_Array = new ArrayList<HashMap<String, String>>(a.Path_Array) {
            @Override
            public HashMap<String, String> get(int i) {
                if (Thread.currentThread() == threads.get(0)) {
                    reading.countDown();
                    // the first listing stays here, cancelled or not, until the second one is shown
                    while (release.getCount() > 0) {
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            // cancel(true) interrupts; keep waiting as a slow listing would
                        }
                    }
                }
                return super.get(i);
            }
        };
        a.callFolder();
        // Waits until the first listing is stuck in its read.
        reading.await();
        nav(a::callFolder);
        // The first listing finishes only after the second is shown; joining its thread and idling
        // runs anything it posted.
        release.countDown();
        threads.get(0).join();
        shadowOf(getMainLooper()).idle();
        // The count is still the number of roots, so the late listing added no rows.
        assertEquals(roots, list.getAdapter().getCount());
    }
}
