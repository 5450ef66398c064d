package com.jalbeza.MathPack;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a decimal amount to at most digitsBeforeZero digits before the point and digitsAfterZero
 * after it. An edit that would break that is refused and the text stays as it was.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    public Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        pattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}(\\.[0-9]{0," + digitsAfterZero + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
        if (pattern.matcher(result).matches()) {
            return null;
        }
        // Replaces the edited range with what it held before.
        return dest.subSequence(dstart, dend);
    }
}
