package com.telraria.smarthome.app;

import unnamed.AesCrypto;

/**
 * Encrypts the API key (the current Unix time) and decrypts the broker credentials the server
 * sends, with unnamed.AesCrypto (AES/CBC, zero IV, upper-case hex text). An empty text stays
 * empty.
 */
public class AppEncryptor {

    // AesCrypto takes its key from its own keyBytes; the password argument is not used for it
    private static final String PASSWORD = "";

    private AppEncryptor() {
    }

    public static String encrypt(String text) {
        return AesCrypto.encrypt(PASSWORD, text);
    }

    public static String decrypt(String hex) {
        if ("".equals(hex)) {
            return "";
        }
        return AesCrypto.decrypt(PASSWORD, hex);
    }
}
