/*
 * Holds mutable static fields that screens and services read and write as shared session state:
 * the user's phone and password, auto-answer switches, the callee's details, screen size and file
 * names. The path methods build request URLs from Urls.ip and Urls.api on each call.
 */
package com.evmelin.wclm1041.tools;

import com.evmelin.wclm1041.request.Urls;

/** Static state shared by the screens, and the server paths. */
public class Common {

    public static String myPhone;
    public static String myPassword;
    public static boolean mIsAutoAnswer;
    public static String myclientnumber;
    public static String myclentpwd;
    public static String mymoble;
    public static String mystatus;

    /**
     * Callee fields start as empty strings rather than null, so they can be concatenated or
     * compared before any call is set up.
     */
    public static String mCallPhone = "";
    public static String mCallName = "";
    public static String mCallAera = "";
    public static boolean mShowAutoAnswer;

    public static int mHeightPixels;
    public static int mWidthPixels;

    /**
     * Must be set before getDialImageDirPath is used; while null the path comes out as
     * "null/dial_image".
     */
    public static String mRootDirPath;
    public static String mApkName = "wclm1041.apk";
    public static String mCallWaitTxtFileName = "call_wait.txt";
    public static String mWebsiteTxtFileName = "website.txt";
    /**
     * Sent as the uid element in the system notice request.
     */
    public static String mInfoId = "1";
    public static String mWapUrl = Urls.ip + "/call.php?";

    public static String getDialImageDirPath() {
        return mRootDirPath + "/dial_image";
    }

    public static String submitQueryBalancePath() {
        return Urls.ip + "/call.php?";
    }

    public static String submitLoginPath() {
        return Urls.api + "login.php?";
    }

    public static String submitFreeRegisterPath() {
        return Urls.api + "register.php?";
    }

    public static String submitChangePasswordPath() {
        return Urls.api + "change_pwd.php?";
    }

    public static String submitRechargPath() {
        return Urls.api + "recharge.php?";
    }

    /**
     * The three info paths return the same script URL; SysMessageIntentService marks its request
     * with a type element of systeminfo in the posted XML.
     */
    public static String submitQueryMoreInfoPath() {
        return Urls.api + "info.php";
    }

    public static String submitQueryTextPath() {
        return Urls.api + "info.php";
    }

    public static String submitQueryPicPath() {
        return Urls.api + "info.php";
    }
}
