/*
 * Lets the user set a pattern lock by drawing the same pattern twice, and offers a dialog to
 * change the stored PIN. The first accepted drawing is kept in strKey, and setPatternView switches
 * the screen to confirmation. A matching second drawing saves the pattern and visibility choice
 * through MySession, marks the pattern lock active and closes the activity. A mismatch shows the
 * error state and clears the grid after one second, keeping the first drawing. The checkbox
 * toggles stealth mode and decides whether "1" or "0" is saved as the visibility flag.
 */
package com.melvozo.applock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amnix.materiallockview.MaterialLockView;

import java.util.List;

public class PatternLock extends AppCompatActivity {

    private MaterialLockView materialLockView;
    /**
     * Mirrors the checkbox; starts true so the saved flag is "1" even if the checkbox listener
     * never fires.
     */
    boolean isVisible=true;
    /**
     * Empty until the first accepted drawing; the empty string is the "nothing drawn yet" state
     * tested by both setPatternView and the pattern listener.
     */
    String strKey="";
    CheckBox chkVisibleMode;
    TextView txtTitle;
    LinearLayout layChangePin;
    PinDialog pinDialog;
    //region::onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_lock);

        // Context.getColor only exists from API 23, so older versions use the Resources overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = PatternLock.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(PatternLock.this.getColor(R.color.clr_black));
            }
            else
            {
                window.setStatusBarColor(getResources().getColor(R.color.clr_black));
            }

        }
        //region::Initializ
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        chkVisibleMode=(CheckBox)findViewById(R.id.chkVisibleMode);
        layChangePin=(LinearLayout)findViewById(R.id.layChangePin);

        //endregion

        materialLockView = (MaterialLockView) findViewById(R.id.pattern);

        // Checked means visible: unchecking turns stealth mode on, and the value is copied to
        // isVisible for saving.
        chkVisibleMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isVisible=isChecked;
                if(isChecked)
                {
                    materialLockView.setInStealthMode(false);
                }
                else
                {
                    materialLockView.setInStealthMode(true);
                }

            }
        });

        // Set after the listener is registered, so a change in checked state reaches both
        // isVisible and the lock view.
        chkVisibleMode.setChecked(true);

        materialLockView.setOnPatternListener(new MaterialLockView.OnPatternListener() {
            @Override
            public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
                // A simple-pattern string no longer than one character is rejected and cleared
                // without touching strKey.
                if (SimplePattern.length()>1)
                {
                    if(strKey.equals(""))
                    {
                        // Stores the first drawing, then setPatternView prompts for confirmation
                        // and clears the grid.
                        strKey=SimplePattern;
                        setPatternView();
                    }
                    else
                    {
                        if(strKey.equals(SimplePattern))
                        {
                            materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Correct);

                            if(isVisible)
                            {
                                MySession.setPatterLockKey(getApplicationContext(),strKey,"1");
                            }
                            else
                            {
                                MySession.setPatterLockKey(getApplicationContext(),strKey,"0");
                            }
                            // Setting this flag to "1" also makes MySession store "0" for the pick
                            // lock.
                            MySession.setIsPatterLock(getApplicationContext(),"1");
                            ToastMsg.mToastMsg(getApplicationContext(),"Pattern Lock Successfully Set",Toast.LENGTH_LONG);

                            finish();
                            // Zero for both animation resources turns off the closing transition.
                            overridePendingTransition(0, 0);
                        }
                        else
                        {
                            // strKey is kept on a mismatch and nothing in this class resets it, so
                            // every later drawing is compared against the same first pattern.
                            materialLockView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);

                            // Clears the mismatched drawing after 1000 ms, so the error display
                            // stays visible for that long.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            materialLockView.clearPattern();
                                        }
                                    });
                                }
                            }, 1000);

                            ToastMsg.mToastMsg(getApplicationContext(),"Pattern Lock Not Match.",Toast.LENGTH_LONG);
                        }
                    }
                }
                else
                {
                    materialLockView.clearPattern();
                }
                // Passes the event on to the listener base class after local handling.
                super.onPatternDetected(pattern, SimplePattern);
            }
        });


        layChangePin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on each tap; its window is configured before show so the
                // settings apply when it appears.
                pinDialog=new PinDialog(PatternLock.this);
                pinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pinDialog.setCanceledOnTouchOutside(true);
                pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                pinDialog.show();

            }
        });

    }
    //endregion

    public class PinDialog extends Dialog {

        public Context c;
        AppCompatEditText edPin;
        LinearLayout layCancel, layOk;

        public PinDialog(Activity a) {
            super(a, R.style.MYDIALOG);
            this.c = a;


        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Below API 16 the fullscreen flag is set before super.onCreate; from API 16 it is set
            // after the content view, together with the fullscreen system-UI flag.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.pin_dialog);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                View decorView = getWindow().getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            edPin=(AppCompatEditText)findViewById(R.id.edPin);

            layCancel = (LinearLayout) findViewById(R.id.layCancel);
            layOk = (LinearLayout) findViewById(R.id.layOk);


            layCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            layOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty entry and one under four characters are rejected with a toast and
                    // the dialog stays open; for example, "123" fails and "1234" is saved. The
                    // check counts characters, so by itself it does not require digits.
                    if(!edPin.getText().toString().equals(""))
                    {
                        if(edPin.getText().toString().length()>=4)
                        {
                            MySession.setPin(getApplicationContext(),edPin.getText().toString());
                            ToastMsg.mToastMsg(getApplicationContext(),"Successfully Changed Your Pin.",Toast.LENGTH_LONG);
                            dismiss();
                        }
                        else
                        {
                            ToastMsg.mToastMsg(getApplicationContext(),"Please Enter Minimum Four Digits.",Toast.LENGTH_LONG);
                        }
                    }
                    else
                    {
                        ToastMsg.mToastMsg(getApplicationContext(),"Please Enter Your Pin.",Toast.LENGTH_LONG);
                    }
                }
            });
        }



    }

    //region::Life Cycle
    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so returning after the first drawing
        // repeats the confirmation title, toast and delayed clear.
        setPatternView();
    }

    /**
     * Chooses the title from strKey; in the confirmation state it also toasts and clears the grid
     * after 1000 ms, so the first drawing does not stay on screen.
     */
    public void setPatternView() {

        if(strKey.equals("")) {
            txtTitle.setText("Set Pattern Lock");

        }
        else
        {
            txtTitle.setText("Confirm Pattern Lock");
            ToastMsg.mToastMsg(getApplicationContext(),"Please Confirm Pattern Lock",Toast.LENGTH_LONG);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            materialLockView.clearPattern();
                        }
                    });
                }
            }, 1000);
        }


    }
    //endregion
}
