/*
 * Turns text into a Spanned in which each word starting with "#" gets a clickable span and the tag
 * colour. Words are split on spaces if any exist, otherwise on newlines. Space-split words that
 * still contain newlines are processed again recursively.
 */
package com.wellanex.onthego.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.wellanex.onthego.R;

public class StringUtils {
    public static Spanned stringToSpannable(Context c, String s){
        String splitter = null;

        Spanned newSpanned = new SpannableString("");

        if (s.contains(" ")){
            splitter = " ";
        }else if (s.contains("\n")){
            splitter = "\n";
        }else{
            newSpanned = (Spanned)TextUtils.concat(newSpanned, addTagSpan(c, s));
        }

        // The splitter is appended after every piece, including the last, so "hi #tag" becomes "hi
        // " plus a coloured "#tag" plus a trailing space.
        if (splitter != null){
            String[] comps = s.split(splitter);
            for (String str : comps){
                if (str.contains("\n")){
                    Spanned inner = stringToSpannable(c, str);
                    // Example: "a\nb" recurses to "a\nb\n", and the extra final newline is cut
                    // off. "a\n" splits to just ["a"] because split drops trailing empty strings,
                    // so its recursive "a\n" is kept whole.
                    newSpanned = (Spanned)TextUtils.concat(newSpanned,
                            str.endsWith("\n") ? inner : inner.subSequence(0, inner.length() - 1), splitter);
                }else {
                    newSpanned = (Spanned)TextUtils.concat(newSpanned, addTagSpan(c, str), splitter);
                }
            }
        }

        return newSpanned;
    }

    public static Spannable addTagSpan(Context c, String text){
        Spannable newSpannable = new SpannableString(text);

        if (text.startsWith("#")){
            newSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    //TODO: Tag Clicked
                }
            }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            newSpannable.setSpan(new ForegroundColorSpan(c.getResources().getColor(R.color.tag_color)), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return newSpannable;
    }
}
