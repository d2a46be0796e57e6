/*
 * Tests setting a picture password. PictureList picks a built-in or gallery picture and starts
 * LockScreenSet. There a digit is picked on the keypad, a marker is dragged to choose a spot and
 * the spot is confirmed. Then a scrollable grid of digit images is dragged until an image lies
 * within 20 px of the spot, and confirming saves picture, number and coordinates. toGrid runs the
 * steps up to the grid and returns the spot, dropGrid drags the grid so an image lands at the spot
 * plus an offset, and nearest measures how close any image came.
 */
package com.melvozo.applock;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicturePasswordTest {

    /**
     * Test application context, where MySession values are read and written.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void builtInPictureSetUpStoresPicturePassword() {
        // Pattern lock starts on, so the end of the test can check that the picture password turns
        // it off.
        MySession.setIsPatterLock(ctx, "1");
        PictureList list = Robolectric.buildActivity(PictureList.class).setup().get();
        LinearLayout pictures = list.findViewById(R.id.layPictures);
        // Ten built-in pictures. Tapping the third stores "3" as the temporary picture and closes
        // the list.
        assertEquals(10, pictures.getChildCount());
        pictures.getChildAt(2).performClick();
        assertEquals("3", MySession.getPictureTemp(ctx));
        assertTrue(list.isFinishing());
        LockScreenSet a = open(list);

        // PIN change is also available on the setup screen, and it saves right away.
        a.findViewById(R.id.layChangePin).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.edPin)).setText("4321");
        pin.findViewById(R.id.layOk).performClick();
        assertEquals("4321", MySession.getPin(ctx));
        assertFalse(pin.isShowing());

        int[] spot = toGrid(a);
        // The grid has 900 images across its rows.
        assertEquals(View.VISIBLE, a.Scroll.getVisibility());
        int images = 0;
        for (int r = 0; r < a.ImageListView.getChildCount(); r++) {
            images += ((LinearLayout) a.ImageListView.getChildAt(r)).getChildCount();
        }
        assertEquals(900, images);
        assertTrue(a.imgList.size() > 0);
        // The grid's first image has the same pixels as the marker.
        assertTrue(bitmap(a.imgList.get(0)).sameAs(bitmap(a.imgSetPoss)));

        // Offset (13, -9) is within 20 px on both axes, so a confirm dialog opens. OK saves
        // picture "3", digit "7", the spot, and switches from pattern to picture lock.
        dropGrid(a, a.imgList.get(0), spot, 13, -9);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Picture Password Confirmed.", intro(confirm));
        ok(confirm);
        assertEquals("3", MySession.getPicture(ctx));
        assertEquals("7", MySession.getNumber(ctx));
        assertEquals(spot[0] + "", MySession.getX(ctx));
        assertEquals(spot[1] + "", MySession.getY(ctx));
        assertEquals("1", MySession.getIsPickLock(ctx));
        assertEquals("0", MySession.getIsPatterLock(ctx));
        assertEquals("Picture Password Set", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void positionCancelKeepsStepTwoAndGridMatchesWithin20px() {
        // Sets the temporary picture directly and opens LockScreenSet without PictureList.
        MySession.setPictureTemp(ctx, "3");
        LockScreenSet a = Robolectric.buildActivity(LockScreenSet.class).setup().get();
        // Choosing 7 confirms the keypad step. Dragging the marker then opens the position dialog.
        a.findViewById(R.id.lay7).performClick();
        ok(ShadowDialog.getLatestDialog());
        drag(a.laySetPoss, 30, 40);
        Dialog position = ShadowDialog.getLatestDialog();
        // Cancel closes that dialog but stays on the positioning step. The grid is not built yet,
        // so imgList is still null.
        position.findViewById(R.id.layCancel).performClick();
        assertFalse(position.isShowing());
        assertEquals(View.VISIBLE, a.layPossitionLayout.getVisibility());
        assertEquals(View.GONE, a.Scroll.getVisibility());
        assertNull(a.imgList);

        // The keypad is already hidden, so toGrid only repeats the positioning step.
        int[] spot = toGrid(a);
        // A middle image of the grid is the one dragged in each case below.
        ImageView seven = a.imgList.get(a.imgList.size() / 2);
        Dialog confirm = null;
        // Exactly 20 px on both axes is accepted. nearest confirms 20 is the true gap, and each
        // drop opens a new confirm dialog.
        for (int[] in : new int[][] {{20, -20}, {-20, 20}}) {
            dropGrid(a, seven, spot, in[0], in[1]);
            assertEquals(20, nearest(a, spot));
            assertNotSame(confirm, ShadowDialog.getLatestDialog());
            confirm = ShadowDialog.getLatestDialog();
            assertEquals("Picture Password Confirmed.", intro(confirm));
            confirm.dismiss();
        }
        // 21 px on one axis is rejected. No new dialog appears, and nothing is saved.
        for (int[] out : new int[][] {{21, 0}, {-21, 0}, {0, 21}, {0, -21}}) {
            dropGrid(a, seven, spot, out[0], out[1]);
            assertEquals(21, nearest(a, spot));
        }
        assertSame(confirm, ShadowDialog.getLatestDialog());
        assertEquals("", MySession.getPicture(ctx));
    }

    @Test
    public void galleryImageIsCopiedToRootImagePath() throws Exception {
        // Writes an 8x8 PNG to the app's external files folder to act as the gallery pick.
        File image = new File(ctx.getExternalFilesDir(null), "pick.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Creates the folder that the chosen image is copied into.
        new File(URLString.RootImagePath).mkdirs();
        PictureList list = Robolectric.buildActivity(PictureList.class).setup().get();
        list.findViewById(R.id.layGallery).performClick();
        // Gallery sends an ACTION_PICK for external images.
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Returning a file URI stores that file's path as the temporary picture.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(image.getPath(), MySession.getPictureTemp(ctx));
        LockScreenSet a = open(list);
        assertNotNull(waitForDrawable(a.imgMain));

        int[] spot = toGrid(a);
        dropGrid(a, a.imgList.get(0), spot, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The source bytes are saved and the file is deleted before OK, so the copy fails. The
        // dialog closes with a retry toast and nothing is saved.
        byte[] bytes = Files.readAllBytes(image.toPath());
        assertTrue(image.delete());
        ok(confirm);
        assertFalse(confirm.isShowing());
        assertEquals("Picture Password Not Set, Please Try Again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", MySession.getPicture(ctx));

        // With the file restored, a new drop and OK save the copy's path, ".temp.png" under
        // RootImagePath, holding the same bytes.
        Files.write(image.toPath(), bytes);
        dropGrid(a, a.imgList.get(0), spot, 0, 0);
        ok(ShadowDialog.getLatestDialog());
        String copy = URLString.RootImagePath + "/.temp.png";
        assertEquals(copy, MySession.getPicture(ctx));
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy).toPath()));
        assertTrue(a.isFinishing());
    }

    /**
     * Checks that the next started activity is LockScreenSet, then builds it from that intent.
     */
    private LockScreenSet open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LockScreenSet.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LockScreenSet.class, next).setup().get();
    }

    private int[] toGrid(LockScreenSet a) {
        // Only when the keypad is showing: choose 7 and confirm.
        if (a.layKeyPad.getVisibility() == View.VISIBLE) {
            a.findViewById(R.id.lay7).performClick();
            ok(ShadowDialog.getLatestDialog());
        }
        int[] from = loc(a.imgSetPoss);
        // Dragging the marker by (-60, 70) must move it exactly that far. Confirming stores the
        // new position as the temporary x and y.
        drag(a.laySetPoss, -60, 70);
        int[] spot = loc(a.imgSetPoss);
        assertArrayEquals(new int[] {from[0] - 60, from[1] + 70}, spot);
        Dialog position = ShadowDialog.getLatestDialog();
        assertEquals("This is combination to unlock your device.", intro(position));
        ok(position);
        assertEquals(spot[0] + "", MySession.getXTemp(ctx));
        assertEquals(spot[1] + "", MySession.getYTemp(ctx));
        return spot;
    }

    private static void dropGrid(LockScreenSet a, View seven, int[] spot, int ox, int oy) {
        int[] p = loc(seven);
        // Drags the grid by the gap between the image and the target, spot plus offset. For
        // example, with the image at (400, 500), the spot at (300, 350) and offset (13, -9), the
        // drag is (-87, -159). This assumes the grid follows the finger one to one.
        drag(a.Scroll, spot[0] + ox - p[0], spot[1] + oy - p[1]);
    }

    private static int nearest(LockScreenSet a, int[] spot) {
        int min = Integer.MAX_VALUE;
        for (ImageView v : a.imgList) {
            int[] p = loc(v);
            // Uses the larger of the two axis gaps for each image. Offset (13, -9) gives 13, and
            // the smallest value over all images is returned.
            min = Math.min(min, Math.max(Math.abs(p[0] - spot[0]), Math.abs(p[1] - spot[1])));
        }
        return min;
    }

    private static void drag(View v, float dx, float dy) {
        // One gesture from (100, 100), with event times 0, 10 and 20 ms.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, ACTION_MOVE, 100 + dx, 100 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, ACTION_UP, 100 + dx, 100 + dy, 0));
        // Runs work the gesture posted, such as showing a dialog.
        idle();
    }

    private static int[] loc(View v) {
        int[] p = new int[2];
        v.getLocationOnScreen(p);
        return p;
    }

    private static Bitmap bitmap(ImageView v) {
        return ((BitmapDrawable) waitForDrawable(v)).getBitmap();
    }

    private static Drawable waitForDrawable(ImageView v) {
        // Up to 100 rounds. Each round is a real 20 ms sleep, giving work the looper clock does
        // not drive time to finish, followed by 250 ms of looper time. Returns null if no drawable
        // arrives.
        for (int i = 0; i < 100 && v.getDrawable() == null; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return v.getDrawable();
    }

    private static String intro(Dialog d) {
        return ((TextView) d.findViewById(R.id.txtIntro)).getText().toString();
    }

    private static void ok(Dialog d) {
        d.findViewById(R.id.layOk).performClick();
        // Runs work posted by OK, such as the save or the follow-up toast, before the test
        // asserts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
