/*
 * Static helpers: normalizes phone numbers, turns names into spaced lower-case pinyin through
 * HanziToPinyin, picks an index letter, and hashes strings to hex MD5.
 */
package com.evmelin.wclm1041.tools;

import java.security.MessageDigest;
import java.util.ArrayList;

/** Phone number, pinyin and MD5 helpers. */
public class Utils {

    public static String analysePhoneNumber(String phone) {
        // Spaces and dashes are removed first, so "+86 138-0000-0001" becomes "13800000001"; a
        // null phone throws NullPointerException.
        phone = phone.replace(" ", "").replace("-", "");
        if (phone.startsWith("+86")) {
            phone = phone.substring(3);
        } else if (phone.startsWith("0086")) {
            phone = phone.substring(4);
        }
        return phone;
    }

    public static String getPinYin(String name) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
        StringBuilder sb = new StringBuilder();
        for (HanziToPinyin.Token token : tokens) {
            // UNKNOWN tokens such as punctuation are dropped and the rest joined by single spaces,
            // then lower-cased: "张三" gives "zhang san".
            if (token.type == HanziToPinyin.Token.UNKNOWN) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(token.target);
        }
        return sb.toString().toLowerCase();
    }

    public static String getFirstLetter(String str) {
        if (str == null || str.length() == 0) {
            return "#";
        }
        char c = Character.toUpperCase(str.charAt(0));
        // Only A to Z count; digits, Chinese chars and other symbols all give "#", as does empty
        // input.
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        return "#";
    }

    public static String getMD5(String str) {
        if (str == null) {
            // Null is hashed as the empty string.
            str = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops sign extension so each byte prints as two hex digits; 16
                // digest bytes give 32 chars.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
