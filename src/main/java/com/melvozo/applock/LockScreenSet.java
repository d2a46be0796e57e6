/*
 * Walks the user through setting a picture lock over a background image in three stages switched
 * by setVisibility: pick a digit on the keypad, drag that digit to a spot and confirm it, then
 * drag a grid of random digits until a copy of the chosen digit lands within 20 pixels of that
 * spot. The chosen digit and screen position are kept in MySession temp entries between stages,
 * and the nested dialogs call back into the activity. Only ConfirmDialog's OK copies the temp
 * values into the saved lock and closes the activity; PinDialog separately changes the PIN.
 */
package com.melvozo.applock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Random;

/**
 * Keeps the views and dialogs of all three stages in fields, because every stage and dialog is
 * switched within this one activity instance.
 */
public class LockScreenSet extends AppCompatActivity {

    /**
     * Shows the background picture that setBG loads from the temp picture path.
     */
    ImageView imgMain;
    /**
     * lay0 to lay9 are the digit keys; laySetPoss is the view dragged in stage two, and layKeyPad
     * is hidden once a digit is picked.
     */
    LinearLayout lay0, lay1, lay2, lay3, lay4, lay5, lay6, lay7, lay8, lay9, laySetPoss, layKeyPad;
    LinearLayout layChangePin;

    /**
     * Rebuilt on every release of the stage-two drag, so each drop asks for confirmation again.
     */
    SetPossitionDialog setPossitionDialog;
    RelativeLayout layPossitionLayout;
    /**
     * Shows the chosen digit in stage two; its on-screen location is what mainImagePoss saves as
     * the target.
     */
    ImageView imgSetPoss;

    /**
     * Holds the digit grid in stage three; the grid is moved by its touch listener setting X and
     * Y, not by scrolling.
     */
    LockableScrollView Scroll;
    LinearLayout ImageListView;
    /**
     * Grid images that show the selected digit; addImages fills it and checkPoss searches it, so
     * checkPoss depends on addImages having run first.
     */
    ArrayList<ImageView> imgList;

    PinDialog pinDialog;

    /**
     * Created anew each time stage two starts.
     */
    AllNumberDrawDialog allNumberDrawDialog;
    /**
     * Created when checkPoss finds a match; its OK is where the lock is saved.
     */
    ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Below API 16 the fullscreen flag is set before the activity creates its window content.
        // From 16 on, SYSTEM_UI_FLAG_FULLSCREEN also hides the status bar on the decor view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lock_screen_set);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        imgMain = (ImageView) findViewById(R.id.imgMain);
        // setBG writes into imgMain, so imgMain must be looked up before this call.
        setBG();

        lay0 = (LinearLayout) findViewById(R.id.lay0);
        lay1 = (LinearLayout) findViewById(R.id.lay1);
        lay2 = (LinearLayout) findViewById(R.id.lay2);
        lay3 = (LinearLayout) findViewById(R.id.lay3);
        lay4 = (LinearLayout) findViewById(R.id.lay4);
        lay5 = (LinearLayout) findViewById(R.id.lay5);
        lay6 = (LinearLayout) findViewById(R.id.lay6);
        lay7 = (LinearLayout) findViewById(R.id.lay7);
        lay8 = (LinearLayout) findViewById(R.id.lay8);
        lay9 = (LinearLayout) findViewById(R.id.lay9);

        layChangePin = (LinearLayout) findViewById(R.id.layChangePin);

        layPossitionLayout = (RelativeLayout) findViewById(R.id.layPossitionLayout);
        imgSetPoss = (ImageView) findViewById(R.id.imgSetPoss);
        laySetPoss = (LinearLayout) findViewById(R.id.laySetPoss);

        layKeyPad = (LinearLayout) findViewById(R.id.layKeyPad);

        ImageListView = (LinearLayout) findViewById(R.id.ImageListView);

        Scroll = (LockableScrollView) findViewById(R.id.Scroll);
        // The grid is positioned directly by its own drag listener, so scrolling of the container
        // is switched off here.
        Scroll.setScrollingEnabled(false);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Drags laySetPoss with the finger and, on release, asks whether this is the intended
        // spot.
        laySetPoss.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        // Offset of the finger from the view's position; for example, a view at
                        // 100 touched at raw 150 gives dx 50, and a move to raw 220 places the
                        // view at 170, so it stays under the finger.
                        dx = x - view.getX();
                        dy = y - view.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        view.setX(event.getRawX() - dx);
                        view.setY(event.getRawY() - dy);
                        break;
                    // Every release, even a tap without movement, opens a new dialog; cancelling
                    // and outside taps are turned off so only its buttons close it.
                    case MotionEvent.ACTION_UP:
                        setPossitionDialog = new SetPossitionDialog(LockScreenSet.this);
                        setPossitionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        setPossitionDialog.setCanceledOnTouchOutside(false);
                        setPossitionDialog.setCancelable(false);
                        setPossitionDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        setPossitionDialog.show();
                        break;
                    default:
                        break;
                }
                // Returning true consumes ACTION_DOWN, which Android needs before it delivers the
                // MOVE and UP events of the same gesture to this listener.
                return true;
            }
        });

        // Same dragging as above, sharing the x, y, dx and dy fields, but applied to the digit
        // grid; a release checks for a match instead of asking for confirmation.
        ImageListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        dx = x - view.getX();
                        dy = y - view.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        view.setX(event.getRawX() - dx);
                        view.setY(event.getRawY() - dy);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Matches are tested only on release, so passing over the target during a
                        // drag does not count.
                        checkPoss();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The PIN can be changed at any stage; unlike the other dialogs, this one closes on a
        // touch outside it.
        layChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinDialog = new PinDialog(LockScreenSet.this);
                pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pinDialog.setCanceledOnTouchOutside(true);
                pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                pinDialog.show();
            }
        });

        // Starts at the keypad stage; setKeyPad then wires each key to move on to stage two.
        setVisibility(1);
        setKeyPad();
    }

    /**
     * True only when path is one of the strings "1" to "10", which ConfirmDialog stores as they
     * are without copying; "0", "01" or a file path return false and are treated as files to copy.
     */
    public boolean checkbg(String path) {
        boolean is = false;
        for (int i = 1; i <= 10; i++) {
            if (path.equals(i + "")) {
                is = true;
                break;
            }
        }
        return is;
    }

    /**
     * Copies sourceFile over destFile and reports success; returns false when the source does not
     * exist or any IOException occurs while opening or transferring.
     */
    private boolean copyFile(File sourceFile, File destFile) {
        boolean is = true;
        if (!sourceFile.exists()) {
            is = false;
        } else {
            // Both channels are closed on every path, failures included.
            try (FileChannel source = new FileInputStream(sourceFile).getChannel();
                 FileChannel destination = new FileOutputStream(destFile).getChannel()) {
                // Transfers source.size() bytes into the destination starting at its offset 0;
                // FileOutputStream has already truncated any existing destination.
                destination.transferFrom(source, 0, source.size());
            } catch (IOException e) {
                e.printStackTrace();
                is = false;
            }
        }
        return is;
    }

    /**
     * Shows the temp picture rather than the saved one, since the lock being set is stored only
     * when ConfirmDialog succeeds.
     */
    public void setBG() {
        SetImage.setImage(getApplicationContext(), MySession.getPictureTemp(getApplicationContext()), imgMain);
    }

    /**
     * Each of the ten keys stores its digit as a string in the temp number and moves to stage two,
     * which reads that string back.
     */
    public void setKeyPad() {
        lay0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "0");
                setVisibility(2);
            }
        });

        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "1");
                setVisibility(2);
            }
        });

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "2");
                setVisibility(2);
            }
        });

        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "3");
                setVisibility(2);
            }
        });

        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "4");
                setVisibility(2);
            }
        });

        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "5");
                setVisibility(2);
            }
        });

        lay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "6");
                setVisibility(2);
            }
        });

        lay7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "7");
                setVisibility(2);
            }
        });

        lay8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "8");
                setVisibility(2);
            }
        });

        lay9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySession.setNumberTemp(getApplicationContext(), "9");
                setVisibility(2);
            }
        });
    }

    /**
     * Builds 30 rows of 30 images, 900 random digits in all, each sized by the img dimension with
     * img_margin2 left and right and img_margin top and bottom; every image showing selected is
     * collected in imgList so checkPoss tests only those.
     */
    public void addImages(int selected) {

        imgList = new ArrayList<>();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int j = 1; j <= 30; j++) {

            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(layoutParams);
            for (int i = 1; i <= 30; i++) {

                ImageView imageView = new ImageView(this);
                float w = getResources().getDimension(R.dimen.img);
                float margin = getResources().getDimension(R.dimen.img_margin);
                float margin2 = getResources().getDimension(R.dimen.img_margin2);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(w), Math.round(w));
                lp.setMargins(Math.round(margin2), Math.round(margin), Math.round(margin2), Math.round(margin));
                imageView.setLayoutParams(lp);
                // randInt(0, 9) covers all ten digits, so the selected digit fills roughly a tenth
                // of the grid, though the exact count varies from build to build.
                int ranNumber = randInt(0, 9);
                setImage(imageView, ranNumber);
                if (ranNumber == selected) {
                    imgList.add(imageView);
                }
                ll.addView(imageView);
            }
            ImageListView.addView(ll);
        }


        // Moves the grid up and left by a third of img_list; Math.round returns an int, so the
        // division truncates, e.g. 1000 pixels gives -333 on both axes.
        int mX = 0;
        mX -= Math.round(getResources().getDimension(R.dimen.img_list)) / 3;
        ImageListView.setX(mX);
        ImageListView.setY(mX);

    }

    /**
     * Loads the drawable for digit i through Picasso; any i outside 0 to 9 leaves the view
     * unchanged.
     */
    public void setImage(ImageView imageView, int i) {
        if (i == 0) {
            Picasso.with(getApplicationContext()).load(R.drawable.n0).into(imageView);
        } else if (i == 1) {
            Picasso.with(getApplicationContext()).load(R.drawable.n1).into(imageView);
        } else if (i == 2) {
            Picasso.with(getApplicationContext()).load(R.drawable.n2).into(imageView);
        } else if (i == 3) {
            Picasso.with(getApplicationContext()).load(R.drawable.n3).into(imageView);
        } else if (i == 4) {
            Picasso.with(getApplicationContext()).load(R.drawable.n4).into(imageView);
        } else if (i == 5) {
            Picasso.with(getApplicationContext()).load(R.drawable.n5).into(imageView);
        } else if (i == 6) {
            Picasso.with(getApplicationContext()).load(R.drawable.n6).into(imageView);
        } else if (i == 7) {
            Picasso.with(getApplicationContext()).load(R.drawable.n7).into(imageView);
        } else if (i == 8) {
            Picasso.with(getApplicationContext()).load(R.drawable.n8).into(imageView);
        } else if (i == 9) {
            Picasso.with(getApplicationContext()).load(R.drawable.n9).into(imageView);
        }
    }

    /**
     * Switches stages: 1 shows the keypad, 2 shows the chosen digit for positioning plus
     * AllNumberDrawDialog, 3 builds and shows the digit grid. Any other value changes nothing.
     */
    public void setVisibility(int i) {
        if (i == 1) {
            layKeyPad.setVisibility(View.VISIBLE);
            layPossitionLayout.setVisibility(View.GONE);
            Scroll.setVisibility(View.GONE);
        } else if (i == 2) {
            String s = MySession.getNumberTemp(getApplicationContext());
            int si = 0;
            // The temp number comes from the keypad; if it cannot be parsed, si stays 0 and digit
            // 0 is shown.
            try {
                si = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            setImage(imgSetPoss, si);
            layKeyPad.setVisibility(View.GONE);
            layPossitionLayout.setVisibility(View.VISIBLE);
            Scroll.setVisibility(View.GONE);

            allNumberDrawDialog = new AllNumberDrawDialog(this);
            allNumberDrawDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            allNumberDrawDialog.setCanceledOnTouchOutside(false);
            allNumberDrawDialog.setCancelable(false);
            allNumberDrawDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            allNumberDrawDialog.show();

        } else if (i == 3) {
            String s = MySession.getNumberTemp(getApplicationContext());
            int si = 0;
            try {
                si = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The grid is built for the same digit, so imgList holds exactly the images showing
            // what the user picked.
            addImages(si);
            layKeyPad.setVisibility(View.GONE);
            layPossitionLayout.setVisibility(View.GONE);
            Scroll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inclusive on both ends: nextInt(max - min + 1) yields 0 to max - min, then min shifts it, so
     * randInt(0, 9) gives 0 to 9. A new Random is made on every call.
     */
    public int randInt(int min, int max) {

        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Shared by both drag listeners; each ACTION_DOWN overwrites them, and ACTION_MOVE uses dx and
     * dy as the finger's offset from the dragged view.
     */
    float x = 0, y = 0, dx = 0, dy = 0;

    /**
     * Saves the on-screen top-left corner of imgSetPoss as the target, as strings in the temp X
     * and Y, then enters stage three; SetPossitionDialog's OK calls it once the drag is done.
     */
    public void mainImagePoss() {

        int imageCordinates[] = new int[2];
        // Screen coordinates are used here and in checkPoss, so both positions are measured
        // against the same origin.
        imgSetPoss.getLocationOnScreen(imageCordinates);
        MySession.setXTemp(getApplicationContext(), imageCordinates[0] + "");
        MySession.setYTemp(getApplicationContext(), imageCordinates[1] + "");

        setVisibility(3);
    }

    /**
     * Reads the saved target back and compares each image in imgList against it; unparsable saved
     * values fall back to 0. If nothing matches, nothing happens and the user can drag the grid
     * again.
     */
    public void checkPoss() {
        int mainX = 0;
        try {
            mainX = Integer.parseInt(MySession.getXTemp(getApplicationContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int mainY = 0;
        try {
            mainY = Integer.parseInt(MySession.getYTemp(getApplicationContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The loop breaks at the first match, so at most one ConfirmDialog opens per release.
        for (int i = 0; i <= imgList.size() - 1; i++) {
            int imageCordinates[] = new int[2];
            imgList.get(i).getLocationOnScreen(imageCordinates);

            int x = imageCordinates[0];
            int y = imageCordinates[1];

            // Both axes must lie within 20 pixels inclusive; with target (300, 500), an image at
            // (315, 488) matches, while one at (321, 500) does not.
            if (x <= mainX + 20 && x >= mainX - 20 && y <= mainY + 20 && y >= mainY - 20) {
                confirmDialog = new ConfirmDialog(this);
                confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                confirmDialog.setCanceledOnTouchOutside(false);
                confirmDialog.setCancelable(false);
                confirmDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                confirmDialog.show();
                break;
            }
        }
    }


    /**
     * Asks whether the dropped spot is the combination; as an inner class it can call
     * mainImagePoss on the activity that created it.
     */
    public class SetPossitionDialog extends Dialog {

        public Context c;
        TextView txtIntro;
        LinearLayout layCancel, layOk;

        public SetPossitionDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.intro_dialog);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            txtIntro = (TextView) findViewById(R.id.txtIntro);
            txtIntro.setText("This is combination to unlock your device.");

            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layOk = (LinearLayout) findViewById(R.id.layOk);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes without saving, leaving stage two open so the digit can be dragged
                    // again.
                    dismiss();
                }
            });

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured before dismissing; mainImagePoss also switches the
                    // activity to the grid stage.
                    mainImagePoss();
                    dismiss();
                }
            });
        }
    }

    /**
     * Stores a new PIN typed by the user; empty or short entries only show a message and keep the
     * dialog open.
     */
    public class PinDialog extends Dialog {

        public Context c;
        AppCompatEditText edPin;
        LinearLayout layCancel, layOk;

        public PinDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pin_dialog);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            edPin = (AppCompatEditText) findViewById(R.id.edPin);

            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layOk = (LinearLayout) findViewById(R.id.layOk);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The length test counts characters of the text, so "1234" is saved while
                    // "123" gets the minimum-length message.
                    if (!edPin.getText().toString().equals("")) {
                        if (edPin.getText().toString().length() >= 4) {

                            // getApplicationContext resolves to the enclosing activity's method,
                            // because Dialog does not declare one.
                            MySession.setPin(getApplicationContext(), edPin.getText().toString());

                            ToastMsg.mToastMsg(getApplicationContext(), "Successfully Changed Your Pin.", Toast.LENGTH_LONG);
                            dismiss();
                        } else {
                            ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Minimum Four Digits.", Toast.LENGTH_LONG);
                        }
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Pin.", Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }


    /**
     * Instruction shown at the start of stage two; Cancel is hidden and setVisibility turns
     * cancelling off, so OK is the way to close it.
     */
    public class AllNumberDrawDialog extends Dialog {

        public Context c;
        TextView txtIntro;
        LinearLayout layCancel, layOk;

        public AllNumberDrawDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.intro_dialog);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            txtIntro = (TextView) findViewById(R.id.txtIntro);
            // Reuses the intro layout with different text, as SetPossitionDialog and ConfirmDialog
            // do.
            txtIntro.setText("Draw your number to the part of the picture you choise.");

            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layCancel.setVisibility(View.GONE);
            layOk = (LinearLayout) findViewById(R.id.layOk);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                }
            });

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }


    /**
     * Announces the match and, on OK, saves the temp picture, digit and position as the lock.
     */
    public class ConfirmDialog extends Dialog {

        public Context c;
        TextView txtIntro;
        LinearLayout layCancel, layOk;

        public ConfirmDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.intro_dialog);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decor = getWindow().getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            txtIntro = (TextView) findViewById(R.id.txtIntro);
            txtIntro.setText("Picture Password Confirmed.");

            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            // With Cancel hidden and cancelling turned off in checkPoss, OK is the way out of this
            // dialog.
            layCancel.setVisibility(View.GONE);
            layOk = (LinearLayout) findViewById(R.id.layOk);

            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dismiss();
                }
            });

            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String p = MySession.getPictureTemp(getApplicationContext());
                    String tp = p;

                    // Built-in picture names are kept as they are; any other value is treated as a
                    // file path and copied to a fixed temp name under RootImagePath.
                    boolean isRegularPic = checkbg(p);
                    if (!isRegularPic) {
                        // A file name without a dot gives no extension.
                        String exten = p.lastIndexOf(".") > p.lastIndexOf("/") ? p.substring(p.lastIndexOf(".")) : "";
                        // The copy always goes to the same name, so each new picture lock replaces
                        // the earlier copy.
                        tp = "" + URLString.RootImagePath + "/.temp" + exten;
                        File f = new File(tp);
                        isRegularPic = copyFile(new File(p), f);
                    }

                    // The temporary picture, digit and position become the saved lock only if the
                    // picture check or the copy succeeded. Otherwise nothing is stored, the user is
                    // told and the dialog closes, so the grid can be dropped again.
                    if (isRegularPic) {

                        // tp is the copy's path for a file, or the unchanged name for a built-in
                        // picture.
                        MySession.setPicture(getApplicationContext(), tp);
                        // The temp digit, X and Y were written during the earlier stages and are
                        // promoted to the saved lock only here.
                        MySession.setNumber(getApplicationContext(), MySession.getNumberTemp(getApplicationContext()));
                        MySession.setX(getApplicationContext(), MySession.getXTemp(getApplicationContext()));
                        MySession.setY(getApplicationContext(), MySession.getYTemp(getApplicationContext()));
                        MySession.setIsPickLock(getApplicationContext(), "1");

                        ToastMsg.mToastMsg(getApplicationContext(), "Picture Password Set", Toast.LENGTH_LONG);
                        dismiss();
                        // finish is the activity's method, so after the dialog closes the whole
                        // setup screen closes too.
                        finish();
                    } else {
                        ToastMsg.mToastMsg(getApplicationContext(), "Picture Password Not Set, Please Try Again.", Toast.LENGTH_LONG);
                        dismiss();
                    }
                }
            });
        }
    }

}
