package com.yc.klct.utils;

/**
 * An invite code is a user id: digits only, at most 19 of them (it must fit a long).
 */
public class InputValidator {

    public static boolean isValid(String inviteCode) {
        return inviteCode != null && inviteCode.matches("\\d{1,19}");
    }
}
