/*
 * Persists the app-lock settings as strings in one private SharedPreferences file named by
 * PREFERENCES_Session. It does this through pairs of static setters and getters that each take a
 * Context. Every call reopens the file from the passed context and overwrites both static fields,
 * so they reflect the latest caller. Setters commit synchronously, so a getter called right after
 * sees the new value. Getters return a fixed default for an absent key: "" for most, "0" for the
 * four coordinate keys, "3" for the wrong-attempt count. Two setters couple keys: enabling pattern
 * or pick lock switches the other off, and storing the pattern key also stores its visibility
 * flag.
 */
package com.melvozo.applock;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MySession {
    /**
     * Name of the preferences file used by every method here; values saved under one name are not
     * found if the literal is changed.
     */
    public static final String PREFERENCES_Session = "Session";
    /**
     * Each key literal below is used by exactly one setter/getter pair; changing a literal makes
     * previously saved values unreadable, because lookups use the same literal.
     */
    public static final String Share_MainLock = "MainLock";
    public static final String Share_IsPatterLock = "IsPatterLock";
    public static final String Share_IsPickLock = "IsPickLock";
    public static final String Share_PatterLockKey = "PatterLockKey";
    public static final String Share_PatterLockVisible = "PatterLockVisible";
    public static final String Share_SystemLock = "SystemLock";
    public static final String Share_AppLockArray = "AppLockArray";




    /**
     * Both setWrongTime and getWrongTime fall back to "3" for this key.
     */
    public static final String Share_WrongTimes = "WrongTimes";
    public static final String Share_Pin = "Pin";

    public static final String Share_Number = "Number";
    public static final String Share_Y = "Y";
    public static final String Share_X = "X";
    public static final String Share_Picture = "Picture";


    /**
     * The Temp keys are separate from Number, X, Y and Picture, so writing one never alters its
     * counterpart; nothing in this class copies values between them.
     */
    public static final String Share_NumberTemp = "NumberTemp";
    public static final String Share_XTemp = "XTemp";
    public static final String Share_YTemp = "YTemp";
    public static final String Share_PictureTemp = "PictureTemp";


    public static final String Share_isScreenLock = "isScreenLock";

    public static final String Share_isPhone = "isPhone";

    public static final String Share_isOvelay = "isOvelay";

    /**
     * Reassigned at the start of every method before it is used, so no method depends on a handle
     * left by an earlier call.
     */
    public static SharedPreferences sharedpreferences_Session;

    /**
     * Holds whatever context was passed most recently, which may be an Activity, for as long as
     * the class stays loaded.
     */
    public static Context mContext=null;


    /**
     * Stores the value as given with no validation, so any string, including an empty one, is
     * saved.
     */
    public static void setMainLock(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_MainLock, setValue);
        editor.commit();
    }

    /**
     * The contains check and the "" fallback give the same result, so an empty return means either
     * never set or set to an empty string.
     */
    public static String getMainLock(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_MainLock)) {
            retrunValue = sharedpreferences_Session.getString(Share_MainLock, "");
        }
        return retrunValue;
    }





    /**
     * Callers pass "1" to enable; setValue must be non-null, since equals is called on it after
     * the commit.
     */
    public static void setIsPatterLock(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_IsPatterLock, setValue);
        editor.commit();

        // Only "1" triggers the switch, which keeps pattern and pick lock from both being "1"; the
        // nested call writes "0", which fails its own "1" check, so the pair never recurses. Both
        // keys can still be "0" or unset together.
        if(setValue.equals("1"))
        {
            setIsPickLock(mContext,"0");
        }
    }

    public static String getIsPatterLock(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_IsPatterLock)) {
            retrunValue = sharedpreferences_Session.getString(Share_IsPatterLock, "");
        }
        return retrunValue;
    }


    /**
     * Mirror of setIsPatterLock for the pick-lock key, with the same non-null precondition.
     */
    public static void setIsPickLock(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_IsPickLock, setValue);
        editor.commit();

        // Writing "1" here stores "0" under the pattern-lock key; setIsPatterLock ends there
        // because its check also looks only for "1".
        if(setValue.equals("1"))
        {
            setIsPatterLock(mContext,"0");
        }
    }

    public static String getIsPickLock(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_IsPickLock)) {
            retrunValue = sharedpreferences_Session.getString(Share_IsPickLock, "");
        }
        return retrunValue;
    }





    /**
     * Writes the key and then the visibility flag as two separate commits; PatternLock passes "1"
     * or "0" for isVisible.
     */
    public static void setPatterLockKey(Context mContext1,String setValue,String isVisible) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_PatterLockKey, setValue);
        editor.commit();

        setPatterLockVisible(mContext,isVisible);
    }

    public static String getPatterLockKey(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_PatterLockKey)) {
            retrunValue = sharedpreferences_Session.getString(Share_PatterLockKey, "");
        }
        return retrunValue;
    }





    public static void setPatterLockVisible(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_PatterLockVisible, setValue);
        editor.commit();
    }

    public static String getPatterLockVisible(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_PatterLockVisible)) {
            retrunValue = sharedpreferences_Session.getString(Share_PatterLockVisible, "");
        }
        return retrunValue;
    }



    public static void setSystemLock(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_SystemLock, setValue);
        editor.commit();
    }

    public static String getSystemLock(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_SystemLock)) {
            retrunValue = sharedpreferences_Session.getString(Share_SystemLock, "");
        }
        return retrunValue;
    }




    /**
     * With isClear true the list argument is ignored and the key is set to an empty string;
     * otherwise the list is serialized by Gson to a JSON array, e.g. ["a","b"] for a two-element
     * list.
     */
    public static void setAppLock(Context mContext1, ArrayList<String> userStatusArray, boolean isClear) {
        mContext=mContext1;
        if (isClear==true)
        {
            sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences_Session.edit();
            editor.putString(Share_AppLockArray, "");
            editor.commit();
        }
        else
        {
            sharedpreferences_Session = mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences_Session.edit();
            Gson gson = new Gson();
            String Temp = gson.toJson(userStatusArray);
            editor.putString(Share_AppLockArray, Temp);
            editor.commit();
        }

    }

    /**
     * Starts from an empty list, replaces it with the Gson result when the key exists, then falls
     * back to a new empty list if parsing produced null.
     */
    public static ArrayList<String> getAppLock(Context mContext1) {
        mContext=mContext1;
        ArrayList<String> retrunValue =new ArrayList<String>();
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        if (sharedpreferences_Session.contains(Share_AppLockArray)) {
            String json = sharedpreferences_Session.getString(Share_AppLockArray, "");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds an ArrayList<String> rather than a raw list.
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            retrunValue = gson.fromJson(json, type);
        }

        // An empty stored string, which the clear path of setAppLock writes, parses to null with
        // Gson; this check turns that into an empty list so the method never returns null.
        if (retrunValue==null)
        {
            retrunValue=new ArrayList<String>();
        }

        return retrunValue;
    }



    /**
     * Stores the PIN as given; PatternLock's dialog only passes strings of at least four
     * characters, but this setter accepts any value.
     */
    public static void setPin(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_Pin, setValue);
        editor.commit();
    }

    public static String getPin(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_Pin)) {
            retrunValue = sharedpreferences_Session.getString(Share_Pin, "");
        }
        return retrunValue;
    }



    /**
     * Normalizes before saving: "", "0" and the literal text "null" are all stored as "3". For
     * example, setWrongTime(ctx,"0") leaves "3" in the file, while any other string, such as "5"
     * or non-numeric text, is stored unchanged. setValue must be non-null.
     */
    public static void setWrongTime(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);

        if(setValue.equals("")||setValue.equals("0")||setValue.equals("null"))
        {
            setValue="3";
        }

        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_WrongTimes, setValue);
        editor.commit();
    }

    /**
     * Defaults to "3" when the key is missing, the same value setWrongTime substitutes, so an
     * unset count and a reset count read alike.
     */
    public static String getWrongTime(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "3";
        if (sharedpreferences_Session.contains(Share_WrongTimes)) {
            retrunValue = sharedpreferences_Session.getString(Share_WrongTimes, "3");
        }
        return retrunValue;
    }


    public static void setNumber(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_Number, setValue);
        editor.commit();
    }

    public static String getNumber(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_Number)) {
            retrunValue = sharedpreferences_Session.getString(Share_Number, "");
        }
        return retrunValue;
    }


    public static void setNumberTemp(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_NumberTemp, setValue);
        editor.commit();
    }

    public static String getNumberTemp(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_NumberTemp)) {
            retrunValue = sharedpreferences_Session.getString(Share_NumberTemp, "");
        }
        return retrunValue;
    }




    public static void setX(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_X, setValue);
        editor.commit();
    }

    /**
     * Unlike most getters here, this one falls back to "0", so an unset coordinate reads as zero;
     * a stored value is returned exactly as the setter received it.
     */
    public static String getX(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "0";
        if (sharedpreferences_Session.contains(Share_X)) {
            retrunValue = sharedpreferences_Session.getString(Share_X, "0");
        }
        return retrunValue;
    }


    public static void setY(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_Y, setValue);
        editor.commit();
    }

    /**
     * Same "0" fallback as getX.
     */
    public static String getY(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "0";
        if (sharedpreferences_Session.contains(Share_Y)) {
            retrunValue = sharedpreferences_Session.getString(Share_Y, "0");
        }
        return retrunValue;
    }


    public static void setXTemp(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_XTemp, setValue);
        editor.commit();
    }

    /**
     * Temp coordinates use their own keys and the same "0" fallback, independent of X and Y.
     */
    public static String getXTemp(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "0";
        if (sharedpreferences_Session.contains(Share_XTemp)) {
            retrunValue = sharedpreferences_Session.getString(Share_XTemp, "0");
        }
        return retrunValue;
    }


    public static void setYTemp(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_YTemp, setValue);
        editor.commit();
    }

    /**
     * Same "0" fallback as getXTemp.
     */
    public static String getYTemp(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "0";
        if (sharedpreferences_Session.contains(Share_YTemp)) {
            retrunValue = sharedpreferences_Session.getString(Share_YTemp, "0");
        }
        return retrunValue;
    }



    public static void setPicture(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_Picture, setValue);
        editor.commit();
    }

    /**
     * Falls back to "" rather than "0", unlike the coordinate getters.
     */
    public static String getPicture(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_Picture)) {
            retrunValue = sharedpreferences_Session.getString(Share_Picture, "");
        }
        return retrunValue;
    }



    public static void setPictureTemp(Context mContext1,String setValue) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_PictureTemp, setValue);
        editor.commit();
    }

    public static String getPictureTemp(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_PictureTemp)) {
            retrunValue = sharedpreferences_Session.getString(Share_PictureTemp, "");
        }
        return retrunValue;
    }

    //////////lock
    public static void setLock(Context mContext1,String setValue) {
        // The screen-lock flag lives under the key "isScreenLock" even though these methods are
        // named setLock and getLock.
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_isScreenLock, setValue);
        editor.commit();
    }

    public static String getLock(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_isScreenLock)) {
            retrunValue = sharedpreferences_Session.getString(Share_isScreenLock, "");
        }
        return retrunValue;
    }


    //////////phone
    public static void setPhone(Context mContext1,String setValue) {
        // Stored under the key "isPhone"; getPhone falls back to "".
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_isPhone, setValue);
        editor.commit();
    }

    public static String getPhone(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_isPhone)) {
            retrunValue = sharedpreferences_Session.getString(Share_isPhone, "");
        }
        return retrunValue;
    }



    //////////Overlay
    public static void setOverlay(Context mContext1,String setValue) {
        // The key literal is spelled "isOvelay"; readers must go through Share_isOvelay rather
        // than retyping the name.
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences_Session.edit();
        editor.putString(Share_isOvelay, setValue);
        editor.commit();
    }

    public static String getOverlay(Context mContext1) {
        mContext=mContext1;
        sharedpreferences_Session=mContext.getSharedPreferences(PREFERENCES_Session, Context.MODE_PRIVATE);
        String retrunValue = "";
        if (sharedpreferences_Session.contains(Share_isOvelay)) {
            retrunValue = sharedpreferences_Session.getString(Share_isOvelay, "");
        }
        return retrunValue;
    }

}
