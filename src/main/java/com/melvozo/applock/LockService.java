/*
 * Runs a polling loop, about once a second, that checks which app is in the foreground. It covers
 * the screen with a lock overlay when a locked app comes up, or when a stored lock flag asks for a
 * system-wide lock. Each tick is armed twice, by a Handler post and by an exact alarm that sends a
 * start command back to this service, and every tick re-arms both. State is shared through
 * MySession flags read as strings, where "1" means on; the overlay flag marks that an overlay is
 * up, so later ticks don't stack another. The overlay is either a picture lock, where the user
 * drags a grid of digit images until a chosen digit sits on a stored point, or a pattern lock, and
 * each falls back to a PIN pad after enough misses.
 */
package com.melvozo.applock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amnix.materiallockview.MaterialLockView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

public class LockService extends Service {

    /**
     * Created on the thread that builds the service, which is the main thread, so the lock check
     * and all overlay view work run there.
     */
    final Handler handler = new Handler();

    /**
     * Receiver for screen on and off events, registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver ScreenReceiver = null;

    /**
     * Package name found on top at the latest app check, readable from other classes; it stays ""
     * until the first check on a device that reports one.
     */
    public static String currentTopApp="";
    /**
     * Last non-empty top package. A locked app raises the overlay only when it differs from this,
     * so staying inside an unlocked app doesn't lock it again on every tick.
     */
    String strCurrent="";
    /**
     * Wall-clock time at the end of the most recent tick.
     */
    public static long mTime = 0;
    /**
     * The view currently added to the WindowManager, or null when none is shown; showLockedOverlay
     * builds a new one only while this is null.
     */
    private View lockedOverlay = null;


    ImageView imgMainDialog,imgMain;
    RelativeLayout layPinDialog;
    LinearLayout layCancel,layBack,layOk;
    EditText edPin;
    ArrayList<ImageView> imgList;
    LinearLayout ImageListView;
    /**
     * Drag state for the image grid: x and y hold the finger's raw position at touch-down, and dx
     * and dy hold the finger's offset from the grid's corner.
     */
    float x=0,y=0,dx=0,dy=0;
    /**
     * Failed unlock attempts on the current overlay; showLockedOverlay resets it to 0 each time it
     * builds one.
     */
    int unLockTry =0;
    LockableScrollView Scroll;
    /**
     * True when the overlay was raised by the lock flag and false when a locked app raised it; in
     * the first case the cancel and back buttons are hidden.
     */
    boolean isScreenLock = false;
    MaterialLockView materialLockView;
    TextView txtRemaining,txtWrongPassword;
    /**
     * Stored pattern string that a drawn pattern must equal to unlock.
     */
    String strKey = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Screen on and off broadcasts reach only receivers registered at runtime, so this is done
        // in code and not in the manifest.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.setPriority(999);
        ScreenReceiver = new ScreenOffListner();
        registerReceiver(ScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Both the alarm path and any other start just re-arm the loop. scheduleLockCheck cancels
        // what is pending first, so repeated starts don't multiply ticks.
        if ((intent != null) && (intent.hasExtra("callType")) && (intent.getStringExtra("callType").equals("Alarm"))) {
            startLockChecks();
        } else {
            startLockChecks();
        }
        // Not sticky: the system won't restart the service with a null intent, but an alarm armed
        // by scheduleLockCheck still starts it again when it fires.
        return Service.START_NOT_STICKY;
    }

    public void startLockChecks() {
        scheduleLockCheck();
    }

    public void stopLockChecks() {

        clearLockCheck();
    }

    /**
     * Single shared instance, so removeCallbacks in clearLockCheck can find and drop a pending
     * post.
     */
    private Runnable lockCheckRunnable = new Runnable() {
        public void run() {
            doLockCheck();
        }
    };

    /**
     * Arms the next tick in two ways, each about 1000 ms ahead. If the handler fires first,
     * doLockCheck ends here and the alarm is cancelled and re-armed. If the alarm fires first,
     * onStartCommand lands here and pushes the handler post back. Either way only one pending pair
     * exists at a time.
     */
    private void scheduleLockCheck() {

        clearLockCheck();

        int timeFrameMs = 1000;

        handler.postDelayed(lockCheckRunnable, timeFrameMs);

        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), LockService.class);
        intent.putExtra("callType","Alarm");
        // Request code 0 and the same component give the PendingIntent that clearLockCheck builds,
        // so its cancel matches this alarm; intent matching ignores extras such as callType.
        alarmIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Before API 19, set() is exact. From API 19 on, set() may be batched and delayed, so
        // setExact is used to keep the one-second spacing.
        if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // ELAPSED_REALTIME_WAKEUP counts from boot, including deep sleep, and wakes the device
            // when the alarm is due.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeFrameMs,alarmIntent);
        } else {
            alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timeFrameMs,alarmIntent);
        }

    }

    /**
     * Cancels both triggers of the loop, the pending handler post and the pending alarm.
     */
    private void clearLockCheck() {

        handler.removeCallbacks(lockCheckRunnable);

        AlarmManager alarmMgr;
        PendingIntent alarmIntent;
        alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), LockService.class);
        alarmIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Takes the usage records from the last 10 seconds and returns the package with the newest
     * last-used time. It returns "" below Lollipop or when no records come back, for example when
     * usage access is not granted.
     */
    public String getTopActivtyFromLolipopOnwards(){
        String topPackageName="";
        UsageStatsManager mUsageStatsManager;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mUsageStatsManager = (UsageStatsManager)getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000*10, time);
            if (stats != null) {
                // Keyed by last-used time, so lastKey() is the most recent one. For example, A
                // used at 1000 and B at 1500 gives B. Two packages with the same time keep only
                // the later one in the list.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    topPackageName =  mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                }
            }
        }
        return topPackageName;
    }



    /**
     * Removes the overlay window and forgets the view; the catch keeps a failed removal from
     * reaching the caller.
     */
    private void hideLockedOverlay() {
        try {
            if (lockedOverlay != null) {
                final WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
                windowManager.removeView(lockedOverlay);
                lockedOverlay = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideSystemUI() {
        try {
            lockedOverlay.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the overlay that matches the stored lock type, wires its controls and adds it as a
     * full-screen window. Nothing happens if an overlay is already up.
     */
    private void showLockedOverlay() {
        if (lockedOverlay == null) {
            unLockTry =0;
            final String sPatternLock,sPicLock;
                sPatternLock = MySession.getIsPatterLock(getApplicationContext())+"";
                sPicLock = MySession.getIsPickLock(getApplicationContext())+"";

            // Pattern lock wins when both are on. Pattern "1" with picture "1" gives the pattern
            // layout, and if neither is "1" no overlay is built.
            if(sPatternLock.equals("1") || sPicLock.equals("1")) {
                boolean isPickLock = true;
                if (sPatternLock.equals("1")) {
                    isPickLock = false;
                }
                try {
                    final WindowManager windowManager = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
                    // A system alert window draws over other apps and needs the overlay
                    // permission; a failure to add it ends in the catch at the bottom, which
                    // resets state.
                    final WindowManager.LayoutParams viewLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            PixelFormat.TRANSLUCENT);
                    viewLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                    viewLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    LayoutInflater inflater = LayoutInflater.from(this);
                    if (isPickLock) {
                        lockedOverlay = inflater.inflate(R.layout.locked_picture_overlay, null);
                    } else {
                        lockedOverlay = inflater.inflate(R.layout.locked_pattern_overlay, null);
                    }
                    // A listener makes the root clickable, so taps on blank parts of the overlay
                    // are taken here and go no further.
                    lockedOverlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    // This assignment replaces the flags given to the constructor, so only
                    // FLAG_LAYOUT_IN_SCREEN is kept and the window takes focus and every touch
                    // within it.
                    viewLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

                    if (isPickLock) {
                        imgMain = (ImageView) lockedOverlay.findViewById(R.id.imgMain);
                        imgMainDialog = (ImageView) lockedOverlay.findViewById(R.id.imgMainDialog);

                        setBG();

                        ImageListView = (LinearLayout) lockedOverlay.findViewById(R.id.ImageListView);
                        Scroll = (LockableScrollView) lockedOverlay.findViewById(R.id.Scroll);
                        Scroll.setScrollingEnabled(false);


                        // Drags the digit grid under the finger. For example, with the grid at
                        // x=-40 and a touch at raw x=100, dx is 140, and moving to 130 puts the
                        // grid at x=-10. Lifting the finger tests the drop. Returning true claims
                        // the whole gesture, so MOVE and UP also reach this listener.
                        ImageListView.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        x = event.getRawX();
                                        y = event.getRawY();
                                        dx = x - v.getX();
                                        dy = y - v.getY();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        v.setX(event.getRawX() - dx);
                                        v.setY(event.getRawY() - dy);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        checkPoss();
                                        break;
                                    default:
                                        break;
                                }
                                return true;
                            }
                        });
                    } else {
                        // A stored "1" draws the pattern path on screen; any other value hides it
                        // while it is drawn.
                        final String strIsVisible = MySession.getPatterLockVisible(getApplicationContext())+"";
                        strKey = MySession.getPatterLockKey(getApplicationContext());

                        materialLockView = (MaterialLockView) lockedOverlay.findViewById(R.id.pattern);

                        txtRemaining = (TextView) lockedOverlay.findViewById(R.id.txtRemaining);
                        if(strIsVisible.equals("1")) {
                            materialLockView.setInStealthMode(false);
                        }else{
                            materialLockView.setInStealthMode(true);
                        }

                        // The allowed number of misses is read once, when the overlay is built,
                        // and reused for each wrong pattern.
                        final String sW = MySession.getWrongTime(getApplication())+"";
                        txtRemaining.setText(sW+ " Remaining Try Available.");

                        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
                            @Override
                            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                                int mw,mremain=0;
                                // A single-cell pattern is cleared without counting as an attempt.
                                if(SimplePattern.length() > 1) {
                                    if(strKey.equals(SimplePattern)){
                                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
                                        unlock();
                                    }else{
                                        materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
                                        unLockTry++;

                                        try {
                                            mw = Integer.parseInt(sW);
                                        } catch (NumberFormatException e) {
                                            mw=0;
                                            e.printStackTrace();
                                        }
                                        // For example, an allowance of 3 and 2 wrong patterns
                                        // shows 1 remaining, and the third wrong one opens the PIN
                                        // pad. An allowance that won't parse counts as 0, so the
                                        // first miss opens it.
                                        mremain = mw - unLockTry;
                                        txtRemaining.setText(mremain+ " Remaining Try Available.");
                                        if (unLockTry >= mw){
                                            // layPinDialog is assigned further down, before the
                                            // overlay is added, and pattern events only come once
                                            // it is on screen, so the field is set by then.
                                            layPinDialog.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }else{
                                    materialLockView.clearPattern();
                                }
                                super.onPatternDetected(pattern, SimplePattern);
                            }
                        });
                    }


                    // The PIN pad starts hidden; the picture and pattern handlers reveal it after
                    // enough misses.
                    layPinDialog = (RelativeLayout) lockedOverlay.findViewById(R.id.layPinDialog);
                    layPinDialog.setVisibility(View.GONE);
                    edPin = (EditText) lockedOverlay.findViewById(R.id.edPin);
                    txtWrongPassword = (TextView) lockedOverlay.findViewById(R.id.txtWrongPassword);
                    txtWrongPassword.setVisibility(View.GONE);
                    layCancel = (LinearLayout)lockedOverlay.findViewById(R.id.layCancel);
                    layBack = (LinearLayout)lockedOverlay.findViewById(R.id.layBack);
                    layOk = (LinearLayout)lockedOverlay.findViewById(R.id.layOk);
                    final AdView mAdView = (AdView) lockedOverlay.findViewById(R.id.adView);

                    LinearLayout lay0 = (LinearLayout)  lockedOverlay.findViewById(R.id.lay0);
                    LinearLayout lay1 = (LinearLayout) lockedOverlay.findViewById(R.id.lay1);
                    LinearLayout lay2 = (LinearLayout) lockedOverlay.findViewById(R.id.lay2);
                    LinearLayout lay3 = (LinearLayout) lockedOverlay.findViewById(R.id.lay3);
                    LinearLayout lay4 = (LinearLayout) lockedOverlay.findViewById(R.id.lay4);
                    LinearLayout lay5 = (LinearLayout) lockedOverlay.findViewById(R.id.lay5);
                    LinearLayout lay6 = (LinearLayout) lockedOverlay.findViewById(R.id.lay6);
                    LinearLayout lay7 = (LinearLayout) lockedOverlay.findViewById(R.id.lay7);
                    LinearLayout lay8 = (LinearLayout) lockedOverlay.findViewById(R.id.lay8);
                    LinearLayout lay9 = (LinearLayout) lockedOverlay.findViewById(R.id.lay9);
                    LinearLayout layClear = (LinearLayout) lockedOverlay.findViewById(R.id.layClear);

                    // Each digit key clears the error text, appends its digit and puts the cursor
                    // at the end. The ten keys differ only in the digit they add.
                    lay0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "0");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "1");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "2");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "3");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "4");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "5");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "6");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "7");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "8");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    lay9.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            edPin.setText(edPin.getText().toString() + "9");
                            edPin.setSelection(edPin.getText().length());
                        }
                    });
                    // Deletes the last digit; with an empty entry it only hides the error text.
                    layClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            txtWrongPassword.setVisibility(View.GONE);
                            if (edPin.getText().toString().length() > 0) {
                                edPin.setText(edPin.getText().toString().substring(0, edPin.getText().toString().length() - 1));
                                edPin.setSelection(edPin.getText().length());
                            }
                        }
                    });

                    // An overlay raised by the lock flag has no way out except a correct code,
                    // while one raised by a locked app can be left through cancel or back.
                    if (isScreenLock) {
                        layCancel.setVisibility(View.GONE);
                        layBack.setVisibility(View.GONE);
                    } else {
                        layCancel.setVisibility(View.VISIBLE);
                        layBack.setVisibility(View.VISIBLE);
                    }

                    // Leaving sends the user home and removes the overlay. Because the top app
                    // then changes, reopening the locked app raises the overlay again.
                    layCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isScreenLock) {
                                Lock();
                            }
                        }
                    });
                    layBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!isScreenLock) {
                                Lock();
                            }
                        }
                    });
                    // Compares the typed digits with the stored PIN as strings. A match unlocks, a
                    // mismatch clears the entry and shows an error, and an empty entry only shows
                    // a prompt.
                    layOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!edPin.getText().toString().equals("")) {
                                String s = MySession.getPin(getApplicationContext()) + "";
                                if (edPin.getText().toString().equals(s)) {
                                    txtWrongPassword.setVisibility(View.GONE);
                                    unlock();
                                } else {
                                    edPin.setText("");
                                    txtWrongPassword.setVisibility(View.VISIBLE);
                                    txtWrongPassword.setText("Invalid Pin.");
                                    ToastMsg.mToastMsg(getApplicationContext(), "Invalid Pin.", Toast.LENGTH_LONG);
                                }
                            } else {
                                txtWrongPassword.setVisibility(View.VISIBLE);
                                txtWrongPassword.setText("Please Enter Your Pin.");
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Pin.", Toast.LENGTH_LONG);
                            }
                        }
                    });
                    // Added only after every view is found and every listener is set, so a failure
                    // above leaves nothing on screen for the catch to clean up.
                    windowManager.addView(lockedOverlay, viewLayoutParams);
                    if (isPickLock) {
                        // The stored digit to find in the grid; a value that won't parse leaves 0,
                        // so images of 0 become the targets.
                        String s = MySession.getNumber(getApplicationContext());
                        int si=0;
                        try {
                           si = Integer.parseInt(s);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        addImages(si);
                    }
                    try {
                        // Caught on its own so that an ad failure leaves the overlay up instead of
                        // falling to the outer catch, which would reset the overlay state.
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The overlay is not on screen, so it is dropped and the flag cleared; the
                    // next locked app on top, or the next tick of the system lock, shows it anew.
                    lockedOverlay = null;
                    MySession.setOverlay(getApplicationContext(), "0");
                }
            }
        }
    }

    /**
     * Clears the lock flag, so the lock-flag branch of doLockCheck stops raising the overlay, and
     * clears the overlay flag so the app checks run again.
     */
    public void unlock(){
        MySession.setLock(getApplicationContext(), "0");
        MySession.setOverlay(getApplicationContext(), "0");
        hideLockedOverlay();
    }

    /**
     * Starts the home screen first, then does the same clearing as unlock.
     */
    public void Lock(){
        Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
        startHomescreen.addCategory(Intent.CATEGORY_HOME);
        startHomescreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startHomescreen);
        unlock();
    }

    /**
     * Fills the grid with 30 rows of 30 images, 900 in all, each showing a random digit from 0 to
     * 9. Every image whose digit equals selected goes into imgList as a target, about 90 on
     * average. It then shifts the grid up and left and shows the scroll container.
     */
    public void addImages(int selected) {
        imgList = new ArrayList<>();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for(int j=1;j<=30;j++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setLayoutParams(params);
            for (int i = 1; i <= 30; i++) {
                ImageView imageView = new ImageView(this);
                // Size and margins come from dimension resources, so each image takes w plus twice
                // m2 across and w plus twice m down.
                float w = getResources().getDimension(R.dimen.img);
                float m = getResources().getDimension(R.dimen.img_margin);
                float m2 = getResources().getDimension(R.dimen.img_margin2);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Math.round(w), Math.round(w));
                lp.setMargins(Math.round(m2), Math.round(m), Math.round(m2), Math.round(m));
                imageView.setLayoutParams(lp);
                int ranNumber = randInt(0, 9);
                setImage(imageView, ranNumber);
                if (ranNumber == selected) {
                    imgList.add(imageView);
                }
                ll.addView(imageView);
            }
            ImageListView.addView(ll);
        }
        int mX = 0;
        // Moves the grid up and left by a third of img_list, so it starts partly off screen. For
        // example, an img_list of 300 px gives -100 on both axes.
        mX = mX - Math.round( getResources().getDimension( R.dimen.img_list)) / 3;
        ImageListView.setX(mX);
        ImageListView.setY(mX);
        Scroll.setVisibility(View.VISIBLE);
    }

    /**
     * Runs when a drag ends. It unlocks if any target image has its top-left corner within 20 px
     * of the stored point on both axes; otherwise it counts a miss and may open the PIN pad.
     */
    public void checkPoss(){
        int mainX=0,mainY=0;
        try {
            // Stored coordinates that won't parse stay 0, which makes the screen's top-left corner
            // the point to hit.
            mainX = Integer.parseInt(MySession.getX(getApplicationContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            mainY = Integer.parseInt(MySession.getY(getApplicationContext()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // any selected image lying within 20px of the stored point unlocks
        for(int i=0;i<=imgList.size()-1;i++){
            int[] imageCordinates = new int[2];
            imgList.get(i).getLocationOnScreen(imageCordinates);
            int x = imageCordinates[0];
            int y =  imageCordinates[1];

            // For example, with the point at (500, 800), an image at (515, 790) unlocks and one at
            // (525, 800) does not.
            if(x<=mainX + 20 && x>= mainX-20 && y<= mainY+20 && y>= mainY-20){
                unlock();
                return;
            }
        }

        unLockTry++;

        final String sW = MySession.getWrongTime(getApplication())+"";
        int mw;
        try {
            mw = Integer.parseInt(sW);
        } catch (NumberFormatException e) {
            mw=0;
            e.printStackTrace();
        }
        // The PIN pad opens on the miss that makes the count equal the allowance; with 3, that is
        // the third failed drop.
        if (unLockTry == mw){
            layPinDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a whole number from min to max, both ends included: randInt(0, 9) is nextInt(10)
     * plus 0, which gives 0 to 9.
     */
    public int randInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * Maps a digit to its drawable n0 to n9 and loads it through Picasso; any other value leaves
     * the view empty.
     */
    public void setImage(ImageView imageView,int ranNumber) {
        if (ranNumber == 0) {
            Picasso.with(getApplicationContext()).load(R.drawable.n0).into(imageView);
        } else if (ranNumber == 1) {
            Picasso.with(getApplicationContext()).load(R.drawable.n1).into(imageView);
        } else if (ranNumber == 2) {
            Picasso.with(getApplicationContext()).load(R.drawable.n2).into(imageView);
        } else if (ranNumber == 3) {
            Picasso.with(getApplicationContext()).load(R.drawable.n3).into(imageView);
        } else if (ranNumber == 4) {
            Picasso.with(getApplicationContext()).load(R.drawable.n4).into(imageView);
        } else if (ranNumber == 5) {
            Picasso.with(getApplicationContext()).load(R.drawable.n5).into(imageView);
        } else if (ranNumber == 6) {
            Picasso.with(getApplicationContext()).load(R.drawable.n6).into(imageView);
        } else if (ranNumber == 7) {
            Picasso.with(getApplicationContext()).load(R.drawable.n7).into(imageView);
        } else if (ranNumber == 8) {
            Picasso.with(getApplicationContext()).load(R.drawable.n8).into(imageView);
        } else if (ranNumber == 9) {
            Picasso.with(getApplicationContext()).load(R.drawable.n9).into(imageView);
        }
    }

    /**
     * Loads the same stored picture into the background and into the PIN dialog image.
     */
    public void setBG() {
        SetImage.setImage(getApplicationContext(),MySession.getPicture(getApplicationContext()),imgMain);
        SetImage.setImage(getApplicationContext(),MySession.getPicture(getApplicationContext()),imgMainDialog);
    }

    /**
     * One tick of the loop. It applies the lock flag, then the phone flag, then, if no overlay was
     * flagged when the tick began, checks the top app against the locked list. It ends by arming
     * the next tick.
     */
    private void doLockCheck() {

        String isLock = MySession.getLock(getApplicationContext())+"";
        String isPhone = MySession.getPhone(getApplicationContext())+"";
        String isOverlay = MySession.getOverlay(getApplicationContext())+"";
        String isMainLock;
        // With the lock flag on, an overlay of the lock-flag kind is raised unless the phone flag
        // is set or one is already flagged. The flag is set before the call, so later ticks don't
        // try again.
        if(isLock.equals("1")){
            if (!isPhone.equals("1") && !isOverlay.equals("1")) {

                MySession.setOverlay(getApplicationContext(), "1");
                isScreenLock = true;
                showLockedOverlay();
            }
        }else{
            // With the lock flag off, the overlay flag is reset here on every tick.
            MySession.setOverlay(getApplicationContext(), "0");
        }

        // While the phone flag is "1", any overlay is removed and the flag is cleared; both
        // branches above and below also hold back from raising a new one.
        if(isPhone.equals("1")) {
            try {
                hideLockedOverlay();
                MySession.setOverlay(getApplicationContext(), "0");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The app check uses the overlay flag read at the start of this tick, so a tick that began
        // with an overlay flagged does no app check.
        if (!isOverlay.equals("1")) {
            isMainLock = MySession.getMainLock(getApplicationContext());
            ArrayList<String> arrayList = MySession.getAppLock(getApplicationContext());
            final String activityOnTop;

            // From Lollipop on, the top app comes from usage stats; earlier versions ask for the
            // single top running task.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activityOnTop = (getTopActivtyFromLolipopOnwards());
            }else{
                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo ar = am.getRunningTasks(1).get(0);
                activityOnTop = ar.topActivity.getPackageName();
            }
            currentTopApp = activityOnTop;
            // The master switch must be "1". The overlay is raised only on a change into a locked
            // app. For example, going from the launcher to locked X locks once; after unlocking,
            // later ticks see X equal to strCurrent and leave it alone.
            if (isMainLock.equals("1")) {
                for (int i = 0; i < arrayList.size(); i++) {
                    String s = arrayList.get(i);
                    if (activityOnTop.equals(s)) {
                        if (!strCurrent.equals(s) && !isPhone.equals("1")) {
                            MySession.setOverlay(getApplicationContext(), "1");
                            isScreenLock = false;
                            showLockedOverlay();
                        }
                        break;
                    }
                }
            }
            // A tick with no answer, "" or "null", keeps the previous package, so a gap in usage
            // data doesn't make the same app look newly opened.
            if (!activityOnTop.equals("") && !activityOnTop.equals("null")) {
                strCurrent = "" + activityOnTop;
            }
        }
        mTime = System.currentTimeMillis();
        // Re-arming here also cancels the pending alarm, so the alarm path fires only when this
        // handler tick fails to run in time.
        scheduleLockCheck();
    }

    public void my() {
        final PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN, null);

        main.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> launchables = pm.queryIntentActivities(main, 0);
        Collections.sort(launchables,new ResolveInfo.DisplayNameComparator(pm));


        List<PackageInfo> packs = pm.getInstalledPackages(0);
        for(int i=0; i< packs.size(); i++) {
            PackageInfo p = packs.get(i);
            ApplicationInfo appInfo = p.applicationInfo;
        }
    }

    /**
     * Handed to clients that bind, giving them this service instance through LocalBinder.
     */
    private final IBinder mBinder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {

        try{
            stopSelf();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Both triggers are cancelled, so no tick runs against this destroyed instance.
        clearLockCheck();
        // The overlay goes with this service; the restarted one shows it again while locked.
        hideLockedOverlay();
        MySession.setOverlay(getApplicationContext(), "0");
        // Sends a broadcast with this action and a "restore" extra for any receiver that listens
        // for it.
        Intent broadcastIntent = new Intent("com.restart.service.auto");
        broadcastIntent.putExtra("restore", "torestore");
        sendBroadcast(broadcastIntent);

        // Unregistered only if onCreate got as far as registering it.
        if (ScreenReceiver != null)
            unregisterReceiver(ScreenReceiver);

        super.onDestroy();
    }

    /**
     * Lets clients bound in the same process call this service's methods directly.
     */
    public class LocalBinder extends Binder {
        public LockService getService() {
            return LockService.this;
        }
    }
}
