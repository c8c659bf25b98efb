/*
 * Null-tolerant helpers for text checks, date reformatting and number parsing. They return
 * defaults such as "", 0 or null instead of failing on bad input.
 */
package com.online.android.carshow.utils;

import android.annotation.SuppressLint;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class StringUtil {

    public StringUtil() {
    }

    public static boolean isEmpty(String str) {
        // The literal text "null" in any letter case also counts as empty, so "NULL" returns true.
        return str == null || str.isEmpty() || str.length() == 0
                || str.equalsIgnoreCase("null");
    }

    public static String toString(Object obj){
        if(obj == null){
            return "";
        }else{
            return obj.toString();
        }
    }

    /**
     * Narrower than isEmpty: only null and "" count as empty, so "null" returns true here.
     */
    public static final boolean isNotEmpty(String str) {
        if (str != null && !str.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEmpty(TextView tv) {

        // tv must be non-null. Its text goes through isEmpty, so the "null" rule applies.
        return isEmpty(tv.getText().toString());

    }

    public static String convertDate(String date) {
        String time = "";
        if (StringUtil.isEmpty(date)) {
            return "";
        } else {
            // Reads the "yyyy-MM-dd HH:mm:ss" pattern and writes back only the "yyyy-MM-dd" part.
            // A string that fails to parse leaves time as "".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d;
            try {
                d = sdf.parse(date);
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                time = sdf.format(d);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return time;
        }
    }

    public static Date convertDate(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date d = null;
        try {
            // On a parse failure the stack trace is printed and null is returned.
            d = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static String convertNull(String str) {
        if (isEmpty(str)) {
            return "";
        } else {
            return str;
        }
    }

    public static float convertFloat(String percent) {
        // Empty or "null" input gives 0f. Any other non-numeric text throws NumberFormatException
        // from Float.parseFloat.
        if (isEmpty(percent))
            return 0f;
        else
            return Float.parseFloat(percent);

    }

    public static int getInt(String str) {

        try {
            // Any failure is caught and gives 0, including null or "12.5".
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
