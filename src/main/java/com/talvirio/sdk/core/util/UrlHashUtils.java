/*
 * Turns a URL into a fixed-length file name: MD5 over the URL's UTF-8 bytes, giving 32 hex digits.
 */
package com.talvirio.sdk.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Names cached resources: the lowercase hex MD5 of the resource's URL.
 */
public class UrlHashUtils {

    private UrlHashUtils() {
    }

    public static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two digits, high nibble first. Masking with 0xf drops the sign
                // extension of negative bytes, so the byte 0xAB gives "ab".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // This fallback yields a decimal, possibly negative, number instead of hex, so cached
            // names would change form.
            return String.valueOf(url.hashCode());
        }
    }
}
