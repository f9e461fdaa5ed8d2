package com.calvenia.vpn.util;

import java.util.regex.Pattern;

/**
 * The account and password rules of registration and login.
 */
public final class ValidUtil {
    /**
     * An account name: 6 to 20 letters, digits or underscores.
     */
    public static final Pattern ACCOUNT_PATTERN = Pattern.compile("^[A-Za-z0-9_]{6,20}$");

    /**
     * A password: 6 to 20 visible ASCII characters (letters, digits, symbols; no spaces).
     */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    private ValidUtil() {
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }
}
