/*
 * Small text helpers. Two apply a bundled Helvetica asset font to a view, one wraps a string in a
 * Spannable carrying that font, and one tests whether a string counts as absent.
 */
package com.obbemex.radio.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.obbemex.radio.misc.CustomTypefaceSpan;

public class TextUtils {
   
    /**
     * sets the font of a TextView to Helvetica Bold
     */
    public static void setHelveticaBoldFont(View textView, Context context) {
        // The view is cast to TextView, so any other View type throws ClassCastException. Each
        // call loads a fresh Typeface from the asset file.
        Typeface font;
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica-Bold.ttf");
        ((TextView) textView).setTypeface(font);
    }
    /**
     * sets the font of a TextView to Helvetica
     */
    public static void setHelveticaFont(View textView, Context context) {
        Typeface font;
        font = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.ttf");
        ((TextView) textView).setTypeface(font);
    }
    
    /**
     * checks whether the String is null, empty or "null"
     * @return true or false
     */
    public static boolean checkNull(String stringToCheck) {
        // Only exact matches count, so " " or "NULL" return false, while the four-letter literal
        // "null" returns true.
        if (stringToCheck == null || stringToCheck.equals("") || stringToCheck.equals("null")) {
            return true;
        } else {
            return false;
        }
    }
    
    public static Spannable toHelvetica(String title, Context context) {
        Spannable newchild;
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Helvetica.ttf");
        newchild = new SpannableString(title);
        // The span covers the whole title. SPAN_EXCLUSIVE_INCLUSIVE also gives the font to text
        // later inserted at the end, but not to text inserted at the start.
        newchild.setSpan(new CustomTypefaceSpan("", font), 0, title.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return newchild;
    }
}
