package com.tortafen.ui.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckInputRuleTest {

    /** The login screen lets through only a 10-digit mobile number starting 09 and a 6 to 20 character password. */
    @Test
    public void loginInputRules() {
        assertTrue(CheckInputRule.isMatchPhoneNumber("0912345678"));
        assertFalse(CheckInputRule.isMatchPhoneNumber("0212345678"));
        assertFalse(CheckInputRule.isMatchPhoneNumber("091234567"));
        assertTrue(CheckInputRule.isMatchPassWord("abcdef"));
        assertFalse(CheckInputRule.isMatchPassWord("abcde"));
        assertFalse(CheckInputRule.isMatchPassWord("abcdefghijklmnopqrstu"));
    }
}
