package com.alterex.eagle.view;

import android.text.method.ReplacementTransformationMethod;

/**
 * 小写字母显示为大写: shows a-z as A-Z. Only the display changes; getText() keeps what was typed.
 */
public class InputLowerToUpper extends ReplacementTransformationMethod {

    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
