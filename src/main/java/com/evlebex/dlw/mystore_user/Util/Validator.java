/*
 * Checks the format and the check character of 18-character identity card numbers.
 */
package com.evlebex.dlw.mystore_user.Util;

/**
 * 校验工具
 */
public class Validator {

    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /**
     * 18位身份证号：前17位数字，最后一位是校验码（数字或X）
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, mod 11, picks the expected check character. For
        // seventeen 1s the weights add to 100, and 100 % 11 = 1, so the last character must be
        // '0'. A lowercase x is accepted.
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }
}
