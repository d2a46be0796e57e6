/*
 * Runs the main settings screen of an app lock. It reads and writes every lock setting through
 * MySession, shows its PIN, lock-type, app-list, wheel and promo dialogs as inner classes, and
 * starts LockService when it is not found running. The system, app-list, hidden-folder and main
 * switches (the main one once a PIN exists) open a PinChekDialog, whose type number picks the
 * action after the stored PIN is typed. A background IntallAppAsync fills the public static app
 * and icon lists that AppListDialog copies, and the isAppList flag keeps that dialog closed until
 * a scan ends. onStart resets the locks when neither a picture nor a pattern is stored, reloads
 * the switch images, schedules an interstitial and asks for runtime permissions.
 */
package com.melvozo.applock;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.melvozo.wheel.WheelView;
import com.melvozo.wheel.adapters.ArrayWheelAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps switch images and boolean flags that mirror MySession values; setBotton and checkAppLock
 * reload them, and each toggle method reads its flag, then writes both the flag and the session
 * value.
 */
public class Home extends AppCompatActivity
{

    ImageView imgBtnMain, imgSystemLock, imgPicLock, imgPatternLock, imgAppLock, img_Rate, img_Share,img_Game;
    LinearLayout laySystemLock, layAppLock, layHideFolder, laySetPin, layPicLock, layPatternLock, layWrongTimes;
    /**
     * Each dialog field is replaced by a new instance every time that dialog opens, so it holds
     * only the latest one.
     */
    AppListDialog appListDialog;
    PinDialog pinDialog;
    PinChekDialog pinChekDialog;
    TextView txtWrongTimes;
    TypeDialog typeDialog;
    WrongTimesDialog wrongTimesDialog;
    Game_Dialog game_dialog;

    /**
     * isMainLock, isSystemLock and isAppLock mirror session values; isAdShow allows one
     * interstitial per onStart; isAppList is true only after a scan has finished uncancelled;
     * iscall carries the permission checks through one tap of the main button.
     */
    boolean isMainLock = false, isSystemLock = false, isAppLock = false,isAdShow=true,isAppList=false,iscall=true;

    // Interstitial Ad
    InterstitialAd mInterstitialAd;
    /**
     * The current app scan; refreshIntall replaces it with a new task on each call and onDestroy
     * cancels it.
     */
    IntallAppAsync intallAppAsync;
    /**
     * Wheel choices "3" to "10" and their adapter, both built by IntallAppAsync.doInBackground and
     * read by WrongTimesDialog; index i stands for i + 3 tries, e.g. index 0 is "3".
     */
    String[] RollList;
    ArrayWheelAdapter<String> rollAdapter;

    /**
     * Results of the latest scan, shared as statics: AppListArrayList and
     * AppListArrayList_Drawable are parallel, so index i of each belongs to the same app;
     * AppListArrayList_Session holds the saved locked package names and SystemAppList the match
     * terms for system packages.
     */
    public static ArrayList<HashMap<String, String>> AppListArrayList;
    public static ArrayList<Drawable> AppListArrayList_Drawable;
    public static ArrayList<String> AppListArrayList_Session;
    public static ArrayList<String> SystemAppList;

    // Its keys
    public static final String Key_AppName = "AppName";
    /**
     * Keys of each app map; every value is a string, IsLock holds "1" for locked and "0"
     * otherwise, and the version code is stored as text.
     */
    public static final String Key_Package = "Package";
    public static final String Key_IsLock = "IsLock";
    public static final String Key_AppVersion = "AppVersion";
    public static final String Key_AppVersionCode = "AppVersionCode";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS has to be set for setStatusBarColor to take effect;
        // from API 23 the color comes from Context.getColor, before that from the older
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                window.setStatusBarColor(getColor(R.color.clr_black));
            }
            else
            {
                window.setStatusBarColor(getResources().getColor(R.color.clr_black));
            }
        }

        // Each cast has to match the view type in the home layout, or it throws during onCreate.
        imgBtnMain = (ImageView) findViewById(R.id.imgBtnMain);
        imgSystemLock = (ImageView) findViewById(R.id.imgSystemLock);
        imgAppLock = (ImageView) findViewById(R.id.imgAppLock);
        imgPatternLock = (ImageView) findViewById(R.id.imgPatternLock);
        imgPicLock = (ImageView) findViewById(R.id.imgPicLock);
        laySystemLock = (LinearLayout) findViewById(R.id.laySystemLock);
        layAppLock = (LinearLayout) findViewById(R.id.layAppLock);
        layPatternLock = (LinearLayout) findViewById(R.id.layPatternLock);
        layPicLock = (LinearLayout) findViewById(R.id.layPicLock);
        laySetPin = (LinearLayout) findViewById(R.id.laySetPin);
        layWrongTimes = (LinearLayout) findViewById(R.id.layWrongTimes);
        layHideFolder=(LinearLayout)findViewById(R.id.layHideFolder);
        txtWrongTimes = (TextView) findViewById(R.id.txtWrongTimes);
        img_Share = (ImageView) findViewById(R.id.img_Share);
        img_Rate = (ImageView) findViewById(R.id.img_Rate);
        img_Game = (ImageView) findViewById(R.id.img_Game);

        // Makes the folder named by URLString.RootImagePath and any missing parents; the result of
        // mkdirs is not checked.
        File f=new File(URLString.RootImagePath);
        if (!f.exists())
        {
            f.mkdirs();
        }

        // Tapping the main button runs three gates in order: usage access (API 21 and up), overlay
        // permission (API 23 and up), then the PIN. Any gate that shows a dialog ends the tap, and
        // the user has to tap again after answering it.
        imgBtnMain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset on every tap, so a refusal on an earlier tap does not block this one.
                iscall=true;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    // Without usage access the dialog is shown and iscall turns false, which skips
                    // the overlay check and the toggle for this tap; onActivityResult with code 1
                    // closes the activity if access is still missing on return.
                    boolean isSettingPermission=checkAccessPermission();
                    if(!isSettingPermission)
                    {
                        iscall=false;
                        final AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                        builder.setMessage("Your device requires USAGE ACCESS SETTINGS, do you want to enable it?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(final DialogInterface dialog, final int id)
                                    {
                                        // Started in this task, so its result comes back when the
                                        // user returns from the settings screen.
                                        Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                                        startActivityForResult(i, 1);
                                        dialog.cancel();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(final DialogInterface dialog, final int id)
                                    {
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
                if(iscall)
                {
                    // checkDrawOverlayPermission returns false while its own dialog is showing,
                    // which stops this tap here.
                    iscall=checkDrawOverlayPermission();
                }
                if(iscall)
                {
                    // Prefixing "" turns a null PIN into the text "null", so both "" and "null"
                    // mean no PIN is stored; in that case the main lock toggles with no PIN check.
                    String s = "" + MySession.getPin(getApplicationContext());
                    if (s.equals("") || s.equals("null"))
                    {
                        setMainLock();
                    }
                    else
                    {
                        // Type 4 makes a correct PIN call setMainLock.
                        pinChekDialog = new PinChekDialog(Home.this, 4);
                        // A transparent window background lets the dialog layout draw its own
                        // shape, and the hidden soft-input state keeps the keyboard closed until
                        // the field is touched; every dialog here is set up the same way.
                        pinChekDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        pinChekDialog.setCanceledOnTouchOutside(true);
                        pinChekDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        pinChekDialog.show();
                    }
                }
            }
        });

        // Made here but not started, so the refreshIntall call at the end of onCreate finds a task
        // to cancel before it starts the first real scan.
        intallAppAsync = new IntallAppAsync();

        // Ad Code Start Here
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(this);
        // The unit id comes from string resources; onAdClosed requests the next ad, so after each
        // close a fresh one loads for the next ShowAds.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load; ShowAds shows the ad only if this load has finished when its timer fires.
        requestNewInterstitial();

        // Type 1 toggles the system lock after the PIN is typed; with no PIN stored only a toast
        // is shown.
        laySystemLock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String s = "" + MySession.getPin(getApplicationContext());
                if (s.equals("") || s.equals("null"))
                {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please First Set Pin.", Toast.LENGTH_LONG);
                }
                else
                {
                    pinChekDialog = new PinChekDialog(Home.this, 1);
                    pinChekDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    pinChekDialog.setCanceledOnTouchOutside(true);
                    pinChekDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    pinChekDialog.show();
                }

            }
        });

        // The pattern switch asks for no PIN entry: it needs a stored PIN and a stored pattern
        // key, and with both present setPatternLock flips the flag at once.
        layPatternLock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String s = "" + MySession.getPin(getApplicationContext());
                if (s.equals("") || s.equals("null"))
                {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please First Set Pin.", Toast.LENGTH_LONG);
                }
                else
                {
                    String sP = "" + MySession.getPatterLockKey(getApplicationContext());
                    if (sP.equals("") || sP.equals("null"))
                    {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Set First Pattern Lock.", Toast.LENGTH_LONG);
                    }
                    else
                    {
                        setPatternLock();
                    }
                }
            }
        });

        // Works like the pattern switch, but the picture lock counts as set only when a number is
        // stored and neither coordinate is "0" or "00"; e.g. a stored x of "00" shows the toast.
        layPicLock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String s = "" + MySession.getPin(getApplicationContext());
                if (s.equals("") || s.equals("null"))
                {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please First Set Pin.", Toast.LENGTH_LONG);
                }
                else
                {
                    String n = "" + MySession.getNumber(getApplicationContext());
                    String x = "" + MySession.getX(getApplicationContext());
                    String y = "" + MySession.getY(getApplicationContext());
                    if (n.equals("") || n.equals("null") || x.equals("0") || x.equals("00") || y.equals("0") || y.equals("00"))
                    {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Set First Picture Lock.", Toast.LENGTH_LONG);
                    }
                    else
                    {
                        setPicLock();
                    }
                }
            }
        });

        // Type 2 opens the app list; isAppList is false while a scan runs, so taps during a scan
        // only show a toast.
        layAppLock.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String s = "" + MySession.getPin(getApplicationContext());
                if (s.equals("") || s.equals("null"))
                {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please First Set Pin.", Toast.LENGTH_LONG);
                }
                else
                {
                    if(isAppList)
                    {
                        pinChekDialog = new PinChekDialog(Home.this, 2);
                        pinChekDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        pinChekDialog.setCanceledOnTouchOutside(true);
                        pinChekDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        pinChekDialog.show();
                    }
                    else
                    {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please wait while we getting your Installed App", Toast.LENGTH_LONG);
                    }
                }
            }
        });
        // Type 3 starts the HideFolder screen after the PIN is typed.
        layHideFolder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String s = "" + MySession.getPin(getApplicationContext());
                if (s.equals("") || s.equals("null"))
                {
                    ToastMsg.mToastMsg(getApplicationContext(), "Please First Set Pin.", Toast.LENGTH_LONG);
                }
                else
                {
                    pinChekDialog = new PinChekDialog(Home.this, 3);
                    pinChekDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    pinChekDialog.setCanceledOnTouchOutside(true);
                    pinChekDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    pinChekDialog.show();
                }
            }
        });

        // An empty or "null" stored count is shown as "3", the first wheel choice; this default is
        // only displayed, not saved.
        String sTimes = MySession.getWrongTime(getApplicationContext());
        if (sTimes.equals("") || sTimes.equals("null"))
        {
            sTimes = "3";
        }
        txtWrongTimes.setText(sTimes);

        // Opens PinDialog, which saves a first PIN or checks the stored one, then leads to the
        // choice of picture or pattern lock.
        laySetPin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                pinDialog = new PinDialog(Home.this);
                pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                pinDialog.setCanceledOnTouchOutside(true);
                pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                pinDialog.show();
            }
        });

        // WrongTimesDialog uses rollAdapter, which the scan task builds in its background step.
        layWrongTimes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                wrongTimesDialog = new WrongTimesDialog(Home.this);
                wrongTimesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                wrongTimesDialog.setCanceledOnTouchOutside(true);
                wrongTimesDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                wrongTimesDialog.show();
            }
        });

        // Its Check Service Already Is running Or not
        if (!isMyServiceRunning(getApplicationContext()))
        {
            // The stop call comes before the start; any exception it throws is printed and
            // startService still runs.
            try
            {
                stopService(new Intent(getApplicationContext(), LockService.class));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            startService(new Intent(getApplicationContext(), LockService.class));
        }

        img_Share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The shared text is a fixed line followed by the store page for this app's own
                // package name, sent as plain text.
                String link="";
                final String appPackageName = getPackageName();
                link+="Hey, Download Picture App Lock Android App"+"\n";
                link+="https://play.google.com/store/apps/details?id=" + appPackageName;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, link);
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(sharingIntent);
            }
        });

        img_Rate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String appPackageName = getPackageName();
                // The market scheme opens the store app; if no activity handles it,
                // ActivityNotFoundException switches to the web page for the same package id.
                try
                {
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch (android.content.ActivityNotFoundException anfe)
                {
                    Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        img_Game.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shows the full-screen Game_Dialog.
                game_dialog = new Game_Dialog(Home.this);
                game_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                game_dialog.setCanceledOnTouchOutside(true);
                game_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                game_dialog.show();
            }
        });

        // Starts the first app scan, cancelling the unstarted task made above.
        refreshIntall();
    }

    /**
     * Syncs the main, system, pattern and picture switch images with MySession; only the value "1"
     * counts as on, so an empty or any other value shows off. isMainLock and isSystemLock are
     * reloaded too, while the pattern and picture states have no fields and are read from the
     * session each time.
     */
    public void setBotton()
    {
        String sLock = MySession.getMainLock(getApplicationContext());
        if (sLock.equals("1"))
        {
            imgBtnMain.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.btn_main2));
            isMainLock = true;
        }
        else
        {
            imgBtnMain.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.btn_main1));
            isMainLock = false;
        }

        String sSLock = MySession.getSystemLock(getApplicationContext());
        if (sSLock.equals("1"))
        {
            imgSystemLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_onbttn));
            isSystemLock = true;
        }
        else
        {
            imgSystemLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_offbttn));
            isSystemLock = false;
        }

        String sPatterLock = MySession.getIsPatterLock(getApplicationContext());
        if (sPatterLock.equals("1"))
        {
            imgPatternLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_onbttn));
        }
        else
        {
            imgPatternLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_offbttn));
        }

        String sPicLock = MySession.getIsPickLock(getApplicationContext());
        if (sPicLock.equals("1"))
        {
            imgPicLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_onbttn));
        }
        else
        {
            imgPicLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_offbttn));
        }
    }

    /**
     * Removes a file or folder tree by running rm -r in a separate process; Runtime.exec does not
     * wait for the process, so the path may still exist when this returns, and an IOException from
     * exec is dropped. A path that does not exist is left alone.
     */
    public static void deleteFiles(String path)
    {

        File file = new File(path);
        if (file.exists())
        {
            // Path passed as a separate argument so spaces are kept intact
            String[] deleteCmd = new String[]{"rm", "-r", path};
            Runtime runtime = Runtime.getRuntime();
            try
            {
                runtime.exec(deleteCmd);
            }
            catch (IOException e)
            { }
        }
    }

    /**
     * Starts loading the next interstitial into mInterstitialAd; called once from onCreate and
     * again after each close.
     */
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * cancel(true) on the old task means a run still scanning keeps adding only to its own lists,
     * and onPostExecute does not run for it, so isAppList is left to the new run. The new task is
     * passed to MyAsync.callAsync.
     */
    public void refreshIntall()
    {
        if (!intallAppAsync.isCancelled())
        {
            intallAppAsync.cancel(true);
        }
        intallAppAsync = new IntallAppAsync();
        MyAsync.callAsync(intallAppAsync);
    }

    @Override
    public void onDestroy()
    {
        // Cancels the scan so its onPostExecute does not run after the activity is destroyed;
        // isCancelled only skips a second cancel.
        if (!intallAppAsync.isCancelled())
        {
            intallAppAsync.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Returns true and opens PinDialog when neither a picture lock nor a pattern key is stored,
     * leading the user to set one; returns false when at least one is set. No picture lock means n
     * is empty or "null", or x or y is "0" or "00". setMainLock ignores the result.
     */
    public boolean checkLock()
    {
        boolean result=true;
        String n = "" + MySession.getNumber(getApplicationContext());
        String x = "" + MySession.getX(getApplicationContext());
        String y = "" + MySession.getY(getApplicationContext());
        String pKey = "" + MySession.getPatterLockKey(getApplicationContext());

        boolean isPicSet = true;
        if (n.equals("") || n.equals("null") || x.equals("0") || x.equals("00") || y.equals("0") || y.equals("00"))
        {
            isPicSet = false;
        }

        boolean isPatternSet = true;
        if (pKey.equals("") || pKey.equals("null"))
        {
            isPatternSet = false;
        }

        if (!isPicSet && !isPatternSet)
        {
            pinDialog = new PinDialog(Home.this);
            pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pinDialog.setCanceledOnTouchOutside(true);
            pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            pinDialog.show();
        }
        else
        {
            result=false;
        }
        return result;
    }

    /**
     * Writes "0" to the lock, phone and overlay session values on every call, then flips the main
     * lock. Turning it on also runs checkLock, which opens PinDialog if no picture or pattern is
     * stored; turning it off does not.
     */
    public void setMainLock()
    {
        MySession.setLock(getApplicationContext(),"0");
        MySession.setPhone(getApplicationContext(),"0");
        MySession.setOverlay(getApplicationContext(),"0");

        if (isMainLock)
        {
            imgBtnMain.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.btn_main1));
            MySession.setMainLock(getApplicationContext(), "0");
            isMainLock = false;
        }
        else
        {
            imgBtnMain.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.btn_main2));
            MySession.setMainLock(getApplicationContext(), "1");
            isMainLock = true;

            checkLock();
        }
    }

    /**
     * Flips isSystemLock and its session value, then setBotton reloads every switch from the
     * session, so the image just set is redrawn from the stored value.
     */
    public void setSystemLock()
    {
        if (isSystemLock)
        {
            imgSystemLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_offbttn));
            MySession.setSystemLock(getApplicationContext(), "0");
            isSystemLock = false;
        }
        else
        {
            imgSystemLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_onbttn));
            MySession.setSystemLock(getApplicationContext(), "1");
            isSystemLock = true;
        }
        setBotton();
    }

    /**
     * A stored "1" becomes "0"; any other value, empty included, becomes "1".
     */
    public void setPatternLock()
    {
        if (MySession.getIsPatterLock(getApplicationContext()).equals("1"))
        {
            MySession.setIsPatterLock(getApplicationContext(), "0");
        }
        else
        {
            MySession.setIsPatterLock(getApplicationContext(), "1");
        }
        setBotton();
    }

    /**
     * Same flip as setPatternLock, applied to the picture lock flag.
     */
    public void setPicLock()
    {
        if (MySession.getIsPickLock(getApplicationContext()).equals("1"))
        {
            MySession.setIsPickLock(getApplicationContext(), "0");
        }
        else
        {
            MySession.setIsPickLock(getApplicationContext(), "1");
        }
        setBotton();
    }

    /**
     * Called by PinChekDialog type 2; the list opens only if a picture or pattern lock exists.
     */
    public void setAppLock()
    {
        if(isPossibleToLock())
        {
            appListDialog = new AppListDialog(Home.this);
            appListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            appListDialog.setCanceledOnTouchOutside(true);
            appListDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            appListDialog.show();
        }
        else
        {
            ToastMsg.mToastMsg(getApplicationContext(), "Please First Create a Picture Password.", Toast.LENGTH_LONG);
        }
    }

    /**
     * overridePendingTransition(0, 0) turns off the screen change animation; TypeDialog calls this
     * and setPattern.
     */
    public void setPicturePassword()
    {
        Intent intent = new Intent(Home.this, PictureList.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Reached from PinChekDialog type 3.
     */
    public void setHideFolder()
    {
        Intent intent = new Intent(Home.this, HideFolder.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void setPattern()
    {
        Intent intent = new Intent(Home.this, PatternLock.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Walks the running services for one whose class name equals LockService's; Integer.MAX_VALUE
     * puts no cap on the list length.
     */
    private boolean isMyServiceRunning(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (LockService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the package names as the locked list, then checkAppLock turns the app-lock switch on
     * for a non-empty list and off for an empty one.
     */
    public void setAppLockSesion(ArrayList<String> stringArrayList)
    {
        MySession.setAppLock(getApplicationContext(), stringArrayList, false);
        checkAppLock();
    }

    /**
     * Two steps in one dialog: with no stored PIN it saves the typed one if it has four or more
     * characters, and with a stored PIN it checks the typed one; either way TypeDialog opens next
     * to choose picture or pattern lock.
     */
    public class PinDialog extends Dialog
    {
        public Context c;
        AppCompatEditText edPin;
        LinearLayout layCancel, layOk;

        public PinDialog(Activity a)
        {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pin_dialog);

            edPin = (AppCompatEditText) findViewById(R.id.edPin);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layOk = (LinearLayout) findViewById(R.id.layOk);

            layCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PinDialog.this.dismiss();
                }
            });

            layOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // An empty field only shows a toast and leaves the dialog open.
                    if (!edPin.getText().toString().equals(""))
                    {
                        String s = "" + MySession.getPin(getApplicationContext());
                        // Only an exactly empty stored value starts the first-PIN branch; e.g.
                        // "123" is rejected as too short and "1234" is saved.
                        if (s.equals(""))
                        {
                            if(edPin.getText().toString().length()>=4)
                            {
                                // The PIN is saved before TypeDialog opens, so closing TypeDialog
                                // without a choice still leaves the PIN stored.
                                MySession.setPin(getApplicationContext(), edPin.getText().toString());
                                typeDialog = new TypeDialog(Home.this);
                                typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                typeDialog.setCanceledOnTouchOutside(true);
                                typeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                typeDialog.show();
                                PinDialog.this.dismiss();
                            }
                            else
                            {
                                ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Minimum Four Digits.", Toast.LENGTH_LONG);
                            }
                        }
                        else
                        {
                            // Plain string match with the stored PIN; a wrong PIN shows a toast
                            // and leaves the dialog open for another try.
                            if (edPin.getText().toString().equals(s))
                            {
                                typeDialog = new TypeDialog(Home.this);
                                typeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                typeDialog.setCanceledOnTouchOutside(true);
                                typeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                typeDialog.show();
                                PinDialog.this.dismiss();
                            }
                            else
                            {
                                ToastMsg.mToastMsg(getApplicationContext(), "Invalid Pin.", Toast.LENGTH_LONG);
                            }
                        }
                    }
                    else
                    {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Pin.", Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Offers the two lock kinds; each choice starts its setup screen and then closes the dialog.
     */
    public class TypeDialog extends Dialog
    {
        public Context c;
        LinearLayout layPicLock, layPatterLock;

        public TypeDialog(Activity a)
        {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.type_dialog);

            layPicLock = (LinearLayout) findViewById(R.id.layPicLock);
            layPatterLock = (LinearLayout) findViewById(R.id.layPatterLock);

            layPicLock.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setPicturePassword();
                    TypeDialog.this.dismiss();
                }
            });

            layPatterLock.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setPattern();
                    TypeDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Uses the same pin_dialog layout as PinDialog but only checks the stored PIN; mType picks the
     * action after a match: 1 system lock, 2 app list, 3 hidden folder, 4 main lock. Any other
     * value closes the dialog with no action.
     */
    public class PinChekDialog extends Dialog
    {
        public Context c;

        int mType = 0;
        AppCompatEditText edPin;
        LinearLayout layCancel, layOk;

        public PinChekDialog(Activity a, int type)
        {
            super(a, R.style.MYDIALOG);
            c = a;
            mType = type;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pin_dialog);

            edPin = (AppCompatEditText) findViewById(R.id.edPin);
            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layOk = (LinearLayout) findViewById(R.id.layOk);

            layCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    PinChekDialog.this.dismiss();
                }
            });

            layOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!edPin.getText().toString().equals(""))
                    {
                        String s = "" + MySession.getPin(getApplicationContext());
                        // A mismatch shows a toast and keeps the dialog open, so the user can try
                        // again.
                        if (edPin.getText().toString().equals(s))
                        {
                            if (mType == 1)
                            {
                                setSystemLock();
                            }
                            else if (mType == 2)
                            {
                                setAppLock();
                            }
                            else if(mType == 3)
                            {
                                setHideFolder();
                            }
                            else if(mType == 4)
                            {
                                setMainLock();
                            }
                            // Dismissed after the action, which may already have opened
                            // AppListDialog or started another activity.
                            PinChekDialog.this.dismiss();
                        }
                        else
                        {
                            ToastMsg.mToastMsg(getApplicationContext(), "Invalid Pin.", Toast.LENGTH_LONG);
                        }
                    }
                    else
                    {
                        ToastMsg.mToastMsg(getApplicationContext(), "Please Enter Your Pin.", Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Builds the wheel choices and the system match list, then lists installed packages with name,
     * package, versions and lock state, plus a parallel icon list. Its own lists are published in
     * onPreExecute, and isAppList turns true only when a run ends uncancelled.
     */
    private class IntallAppAsync extends AsyncTask<Void, Void, Void>
    {
        // This run's own lists; a cancelled run that is still scanning adds only to these.
        private final ArrayList<HashMap<String, String>> apps = new ArrayList<HashMap<String, String>>();
        private final ArrayList<Drawable> icons = new ArrayList<Drawable>();

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // isAppList false blocks the app-lock button until onPostExecute; the shared statics
            // now point at this run's empty lists, and the session list stays empty until the
            // background step loads it.
            isAppList=false;
            AppListArrayList = apps;
            AppListArrayList_Drawable = icons;
            AppListArrayList_Session = new ArrayList<String>();
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            // Rebuilt on every scan with the same eight values "3" to "10"; WrongTimesDialog reads
            // RollList and rollAdapter, so it needs a scan to have reached this point.
            RollList = new String[8];
            RollList[0] = "3";
            RollList[1] = "4";
            RollList[2] = "5";
            RollList[3] = "6";
            RollList[4] = "7";
            RollList[5] = "8";
            RollList[6] = "9";
            RollList[7] = "10";

            rollAdapter = new ArrayWheelAdapter<String>(Home.this, RollList);
            rollAdapter.setItemResource(R.layout.wheel_text_item);
            rollAdapter.setItemTextResource(R.id.text);



            // A new list on each run; its entries are match terms compared by substring, not exact
            // names.
            SystemAppList = new ArrayList<String>();

            // System apps listed for locking, matched against package name or label
            SystemAppList.add("com.myntra.android");
            SystemAppList.add("com.olx.southasia");
            SystemAppList.add("com.google.android.apps.docs");
            SystemAppList.add("com.instagram.android");
            SystemAppList.add("com.twitter.android");
            SystemAppList.add("com.linkedin.android");
            SystemAppList.add("net.one97.paytm");
            SystemAppList.add("com.ebay.mobile");
            SystemAppList.add("com.shopclues");
            SystemAppList.add("com.truecaller");
            SystemAppList.add("com.android.vending");

            SystemAppList.add("com.android.settings");
            SystemAppList.add("com.android.providers.contacts");
            SystemAppList.add("com.android.camera");
            SystemAppList.add("com.android.mms");
            SystemAppList.add("com.android.providers.contacts");
            SystemAppList.add("com.facebook.katana");
            SystemAppList.add("com.whatsapp");

            SystemAppList.add("com.google.android.gm");
            SystemAppList.add("com.android.chrome");
            SystemAppList.add("com.google.android.youtube");
            SystemAppList.add("com.google.android.apps.docs");
            SystemAppList.add("com.google.android.apps.maps");
            SystemAppList.add("com.google.android.calendar");
            SystemAppList.add("com.google.android.apps.inbox");

            SystemAppList.add("com.google.android.apps.plus");
            SystemAppList.add("com.google.android.apps.maps");
            SystemAppList.add("com.google.android.music");
            SystemAppList.add("com.google.android.apps.photos");
            SystemAppList.add("com.google.android.apps.books");
            SystemAppList.add("com.google.android.apps.magazines");
            SystemAppList.add("com.google.android.play.games");
            SystemAppList.add("cleanmaster.mguard");
            SystemAppList.add("com.skype.raider");
            SystemAppList.add("com.twitter.android");

            SystemAppList.add("com.dropbox.android");
            SystemAppList.add("com.google.android.keep");
            SystemAppList.add("com.google.android.apps.fitness");
            SystemAppList.add("com.google.android.apps.docs.editors.sheets");
            SystemAppList.add("com.google.android.apps.docs.editors.docs");
            SystemAppList.add("com.google.android.GoogleCamera");
            SystemAppList.add("com.google.android.apps.messaging");

            SystemAppList.add("com.google.android.talk");
            SystemAppList.add("com.google.android.apps.hangoutsdialer");
            SystemAppList.add("com.google.android.deskclock");
            SystemAppList.add("com.flipkart.android");
            SystemAppList.add("amazon.mShop.android.shopping");
            SystemAppList.add("com.snapdeal.main");

            // Word terms match by label, e.g. a system app labelled "File Manager" matches "file
            // manager", and one labelled "Videos" matches both "video" and "videos".
            SystemAppList.add("gallery");
            SystemAppList.add("photos");
            SystemAppList.add("photo");
            SystemAppList.add("filemanager");
            SystemAppList.add("file manager");
            SystemAppList.add("camera");
            SystemAppList.add("video");
            SystemAppList.add("videos");
            SystemAppList.add("browser");

            // Loads the saved locked package names, used below to mark each entry's IsLock.
            AppListArrayList_Session = MySession.getAppLock(getApplicationContext());
            //Get List of Installed Applications
            List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);


            // Flags 0 asks for no extra package data; only applicationInfo, packageName,
            // versionName and versionCode are read.
            for (int i = 0; i < packs.size(); i++)
            {
                PackageInfo packageInfo = packs.get(i);

                ApplicationInfo appInfo = packageInfo.applicationInfo;
                // System packages are listed only if they match SystemAppList. All other installed
                // packages are always listed.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                {
                    boolean isAdd = false;
                    // Each term is lowercased and checked with contains against the lowercased
                    // package name and label, so "com.android.camera" also matches
                    // "com.android.camera2"; the first hit ends the loop, so a term listed twice
                    // changes nothing.
                    for (int j = 0; j < SystemAppList.size(); j++)
                    {
                        String strName = "" + packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();

                        if (packageInfo.packageName.toLowerCase().contains(SystemAppList.get(j).toLowerCase()) || strName.toLowerCase().contains(SystemAppList.get(j).toLowerCase()))
                        {
                            isAdd = true;
                            break;
                        }
                    }
                    if (isAdd)
                    {
                        try
                        {
                            HashMap<String, String> map = new HashMap<String, String>();
                            String pName = "" + packageInfo.packageName;
                            map.put(Key_AppName, packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                            map.put(Key_Package, pName);
                            map.put(Key_AppVersion, packageInfo.versionName);
                            map.put(Key_AppVersionCode, packageInfo.versionCode + "");

                            // A linear search of the saved names; IsLock is "1" only on an exact
                            // package-name match.
                            boolean isLocked = false;
                            for (int j = 0; j < AppListArrayList_Session.size(); j++)
                            {
                                String sApp = "" + AppListArrayList_Session.get(j);
                                if (pName.equals(sApp))
                                {
                                    isLocked = true;
                                    break;
                                }
                            }
                            if (isLocked)
                            {
                                map.put(Key_IsLock, "1");
                            }
                            else
                            {
                                map.put(Key_IsLock, "0");
                            }

                            // The map is added before its icon, and a failed icon load adds null,
                            // so both lists keep the same length and order; an exception before
                            // apps.add skips the package in both lists.
                            apps.add(map);
                            try
                            {
                                icons.add(packageInfo.applicationInfo.loadIcon(getPackageManager()));
                            }
                            catch (Exception e)
                            {
                                icons.add(null);
                                e.printStackTrace();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                else
                {
                    // Non-system packages are built the same way, with no name filter.
                    try
                    {
                        HashMap<String, String> map = new HashMap<String, String>();
                        String pName = "" + packageInfo.packageName;
                        map.put(Key_AppName, packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                        map.put(Key_Package, pName);
                        map.put(Key_AppVersion, packageInfo.versionName);
                        map.put(Key_AppVersionCode, packageInfo.versionCode + "");


                        boolean isLocked = false;
                        for (int j = 0; j < AppListArrayList_Session.size(); j++)
                        {
                            String sApp = "" + AppListArrayList_Session.get(j);
                            if (pName.equals(sApp))
                            {
                                isLocked = true;
                                break;
                            }
                        }
                        if (isLocked)
                        {
                            map.put(Key_IsLock, "1");
                        }
                        else
                        {
                            map.put(Key_IsLock, "0");
                        }


                        apps.add(map);
                        try
                        {
                            icons.add(packageInfo.applicationInfo.loadIcon(getPackageManager()));
                        }
                        catch (Exception e)
                        {
                            icons.add(null);
                            e.printStackTrace();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Returns no value; the results are in apps and icons, which onPreExecute already
            // published.
            return null;
        }

        /**
         * Not called for a cancelled task, so only a run that finishes uncancelled sets isAppList.
         */
        @Override
        protected void onPostExecute(Void args)
        {
            isAppList=true;
        }
    }

    /**
     * Shows the scanned apps from private copies of the shared lists, then on Done saves every
     * package whose copy has IsLock "1" as the locked list.
     */
    public class AppListDialog extends Dialog
    {
        public Context c;
        ListView listView;
        LinearLayout layDone;

        ArrayList<HashMap<String, String>> AppListArrayListTemp;
        ArrayList<Drawable> AppListArrayList_DrawableTemp;

        public AppListDialog(Activity a)
        {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.applist_dialog);

            listView = (ListView) findViewById(R.id.listView);
            layDone = (LinearLayout) findViewById(R.id.layDone);

            // New maps are made for each entry so edits to IsLock in the copies stay out of
            // AppListArrayList until Done; the "" prefix turns a missing value, such as a null
            // versionName, into "null".
            AppListArrayListTemp = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < AppListArrayList.size(); i++)
            {
                HashMap<String, String> map = new HashMap<String, String>();
                String appName = "" + AppListArrayList.get(i).get(Key_AppName);
                String packageName = "" + AppListArrayList.get(i).get(Key_Package);
                String isLock = "" + AppListArrayList.get(i).get(Key_IsLock);
                String appVersionCode = "" + AppListArrayList.get(i).get(Key_AppVersionCode);
                String appVersion = "" + AppListArrayList.get(i).get(Key_AppVersion);

                map.put(Key_AppName, appName);
                map.put(Key_Package, packageName);
                map.put(Key_IsLock, isLock);
                map.put(Key_AppVersionCode, appVersionCode);
                map.put(Key_AppVersion, appVersion);
                AppListArrayListTemp.add(map);
            }

            // Icons are copied by reference into a new list in the same order, keeping index i of
            // both copies on the same app.
            AppListArrayList_DrawableTemp = new ArrayList<Drawable>();
            for (int i = 0; i < AppListArrayList_Drawable.size(); i++)
            {
                Drawable drawable = AppListArrayList_Drawable.get(i);
                AppListArrayList_DrawableTemp.add(drawable);
            }

            App_List_Adapter app_list_adapter = new App_List_Adapter(Home.this, AppListArrayListTemp, AppListArrayList_DrawableTemp);
            app_list_adapter.notifyDataSetChanged();
            listView.setAdapter(app_list_adapter);

            layDone.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Builds the list from scratch, e.g. entries with IsLock "1", "0", "1" save
                    // the first and third package names; an all-"0" list saves an empty list,
                    // which turns the app-lock switch off.
                    ArrayList<String> tempArray = new ArrayList<String>();
                    for (int i = 0; i < AppListArrayListTemp.size(); i++)
                    {
                        String sLock = "" + AppListArrayListTemp.get(i).get(Key_IsLock);
                        if (sLock.equals("1"))
                        {
                            String sP = "" + AppListArrayListTemp.get(i).get(Key_Package);
                            tempArray.add(sP);
                        }
                    }

                    setAppLockSesion(tempArray);

                    // Rescans so the shared lists carry the new lock marks the next time the
                    // dialog opens; isAppList is false until that scan ends.
                    refreshIntall();

                    AppListDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * Runs on every return to the screen: it resets the locks if no picture or pattern is stored,
     * reloads the switches, schedules the interstitial and checks runtime permissions.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Allows one interstitial for this start; ShowAds sets it false once an ad is shown.
        isAdShow=true;

        String n = "" + MySession.getNumber(getApplicationContext());
        String x = "" + MySession.getX(getApplicationContext());
        String y = "" + MySession.getY(getApplicationContext());
        String pKey = "" + MySession.getPatterLockKey(getApplicationContext());

        boolean isPicSet = true;
        if (n.equals("") || n.equals("null") || x.equals("0") || x.equals("00") || y.equals("0") || y.equals("00"))
        {
            isPicSet = false;
        }

        boolean isPatternSet = true;
        if (pKey.equals("") || pKey.equals("null"))
        {
            isPatternSet = false;
        }

        // With neither lock kind stored, the main and system locks are saved off and the locked
        // app list is saved empty, then their images and flags follow; setBotton below redraws the
        // pattern and picture switches.
        if (!isPicSet && !isPatternSet)
        {
            MySession.setMainLock(getApplicationContext(), "0");
            MySession.setSystemLock(getApplicationContext(), "0");

            ArrayList<String> arrayListt = new ArrayList<String>();
            MySession.setAppLock(getApplicationContext(), arrayListt, true);

            imgBtnMain.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.btn_main1));
            isMainLock = false;

            imgSystemLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_offbttn));
            isSystemLock = false;

            imgAppLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_offbttn));
            isAppLock = false;
        }
        // These two run in every case, reloading the app-lock switch and the other four from the
        // session.
        checkAppLock();
        setBotton();

        ShowAds();

        // Its result is not used here; a missing permission leads to a system request with code 7.
        checkPermission();
    }

    /**
     * Waits 5000 ms on a Timer thread, then on the UI thread shows the interstitial only if it has
     * loaded and none was shown since the last onStart. An ad that has not loaded by then is
     * skipped for this start.
     */
    public void ShowAds()
    {
        final Timer timer=new Timer();
        TimerTask timerTask=new TimerTask()
        {
            @Override
            public void run()
            {
                // The timer fires once, so its thread is ended here.
                timer.cancel();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mInterstitialAd.isLoaded() && isAdShow)
                        {
                            isAdShow=false;
                            mInterstitialAd.show();
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask,5000);
    }

    /**
     * Returns true below API 23 and when overlay permission is already granted. Otherwise it shows
     * a dialog and returns false at once, before any answer; Yes opens the system page for this
     * package with request code 18, which onActivityResult checks.
     */
    public boolean checkDrawOverlayPermission()
    {
        boolean result=false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(!Settings.canDrawOverlays(getApplicationContext()))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
                builder.setMessage("Your device requires OVERLAY PERMISSION, do you want to enable it?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(i, 18);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                dialog.cancel();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                result=true;
            }
        }
        else
        {
            result=true;
        }
        return result;
    }

    /**
     * True when a picture lock or a pattern key is stored, using the same checks as checkLock and
     * onStart; e.g. a stored pattern key with x "00" still returns true.
     */
    public boolean isPossibleToLock()
    {
        // Its For PicLock
        String n = "" + MySession.getNumber(getApplicationContext());
        String x = "" + MySession.getX(getApplicationContext());
        String y = "" + MySession.getY(getApplicationContext());

        boolean isPicSet = true;
        if (n.equals("") || n.equals("null") || x.equals("0") || x.equals("00") || y.equals("0") || y.equals("00"))
        {
            isPicSet = false;
        }


        // Its For PatternLock
        String pKey = "" + MySession.getPatterLockKey(getApplicationContext());
        boolean isPatternSet = true;
        if (pKey.equals("") || pKey.equals("null"))
        {
            isPatternSet = false;
        }

        if(isPicSet || isPatternSet)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Any saved locked package turns the switch on; an empty list turns it off.
     */
    public void checkAppLock()
    {
        ArrayList<String> arrayList = MySession.getAppLock(getApplicationContext());
        if (arrayList.size() != 0)
        {
            imgAppLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_onbttn));
            isAppLock = true;
        }
        else
        {
            imgAppLock.setImageDrawable(GetResources.getDrawable(getApplicationContext(), R.drawable.small_offbttn));
            isAppLock = false;
        }
    }

    /**
     * Request code 1 comes from the usage access page and 18 from the overlay page; if the
     * permission is still missing, a toast is shown and the activity finishes. Other codes are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (!checkAccessPermission())
                {
                    ToastMsg.mToastMsg(getApplicationContext(), "Its Required ACTION_USAGE_ACCESS_SETTINGS Enabled.", Toast.LENGTH_LONG);
                    Home.this.finish();
                }
            }
        }
        else if(requestCode==18)
        {
            // Code 18 is only sent from API 23 on, where canDrawOverlays exists.
            if (!Settings.canDrawOverlays(Home.this))
            {
                ToastMsg.mToastMsg(getApplicationContext(), "Its Required Required for this app.", Toast.LENGTH_LONG);
                Home.this.finish();
            }
        }
    }

    /**
     * Reads the GET_USAGE_STATS app-op for this app's uid and package; only MODE_ALLOWED counts,
     * so MODE_DEFAULT or MODE_IGNORED give false. Below API 21 it returns true, and a failed
     * lookup of this app's own info gives false.
     */
    public boolean checkAccessPermission()
    {
        boolean result = true;
        try
        {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                return result;
            }
            final PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            if (mode == AppOpsManager.MODE_ALLOWED)
            {
                result = true;
            }
            else
            {
               result = false;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            result = false;
        }
        return result;
    }

    /**
     * Below API 23 it returns true at once. From 23 it checks write storage and outgoing calls; if
     * either is missing it requests four permissions under code 7 and returns false. A check that
     * throws is printed and counted as granted.
     */
    public boolean checkPermission()
    {
        boolean result=true;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            boolean isExternalStrage=true;
            try
            {
                int storagePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (storagePermission != PackageManager.PERMISSION_GRANTED)
                {
                    isExternalStrage=false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            boolean isTelephony=true;
            try
            {
                int callPermission = checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS);
                if (callPermission != PackageManager.PERMISSION_GRANTED)
                {
                    isTelephony=false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


            if(!isExternalStrage || !isTelephony)
            {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.MANAGE_DOCUMENTS, Manifest.permission.PROCESS_OUTGOING_CALLS}, 7);
            }

            if(!isExternalStrage || !isTelephony)
            {
                result=false;
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The check runs again after a denial only while the system can still show the prompt; a
        // denial with do-not-ask-again is not asked again until the next start.
        for (String permission : permissions)
        {
            if (shouldShowRequestPermissionRationale(permission))
            {
                checkPermission();
                break;
            }
        }
    }

    /**
     * Lets the user pick the allowed wrong tries on a wheel; Set writes the choice to the label
     * and to the session, e.g. wheel index 2 gives "5".
     */
    public class WrongTimesDialog extends Dialog
    {
        public Context c;
        WheelView RollWheel;
        LinearLayout laySet;

        public WrongTimesDialog(Activity a)
        {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.wrong_wheel_dialog);

            RollWheel = (WheelView) findViewById(R.id.RollWheel);
            // rollAdapter is shared by every open of this dialog and comes from the scan task.
            RollWheel.setViewAdapter(rollAdapter);
            laySet = (LinearLayout) findViewById(R.id.laySet);

            laySet.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int currentItem = RollWheel.getCurrentItem();
                    txtWrongTimes.setText(RollList[currentItem]);
                    MySession.setWrongTime(getApplicationContext(), RollList[currentItem]);
                    WrongTimesDialog.this.dismiss();
                }
            });
        }
    }

    /**
     * A full-screen dialog whose image opens a fixed store listing, with the same market-then-web
     * fallback as the rate button, then closes itself.
     */
    public class Game_Dialog extends Dialog
    {
        public Context c;
        ImageView img;

        public Game_Dialog(Activity a)
        {
            super(a, R.style.MYDIALOG);
            c = a;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.game_dialog);

            // FLAG_FULLSCREEN hides the status bar while the dialog is showing.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            img = (ImageView) findViewById(R.id.img);

            img.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    final String appPackageName = "com.dss.archery";
                    try
                    {
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    catch (android.content.ActivityNotFoundException anfe)
                    {
                        Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    Game_Dialog.this.dismiss();
                }
            });
        }
    }

}
