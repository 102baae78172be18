package com.valronor.universal.utils;

/**
 * 手机号校验
 */
public class PhoneUtils {

    /**
     * Mainland mobile numbers: 11 digits, "1" then 3-9.
     */
    public static boolean isMobileNO(String mobiles) {
        // Surrounding spaces are ignored, and null gives false instead of throwing.
        return mobiles != null && mobiles.trim().matches("^1[3-9]\\d{9}$");
    }
}
