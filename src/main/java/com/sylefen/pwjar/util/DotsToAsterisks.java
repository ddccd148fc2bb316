/*
 * Changes how a password field displays its text. The field masks the text with asterisks in place
 * of the platform's dots. The returned sequence has the source's length, but every character reads
 * as an asterisk. Sub-sequences stay masked because they wrap the source's slice in the same
 * class.
 */
package com.sylefen.pwjar.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Masks a key field with asterisks instead of the platform's dots.
 */
public class DotsToAsterisks extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskSequence(source);
    }

    private static class AsteriskSequence implements CharSequence {
        /**
         * The source is used only for its length and slicing; its characters are never read.
         */
        private final CharSequence source;

        AsteriskSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int index) {
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            // Range checks are left to the source; for example, subSequence(1, 3) of a
            // five-character key gives two asterisks.
            return new AsteriskSequence(source.subSequence(start, end));
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }
    }
}
