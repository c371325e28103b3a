/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns it as uppercase hex, and
 * decrypt turns such hex back into text. Both methods build the key from the static keyBytes table
 * and the IV the same way, so they must change together. Any failure inside either method gives
 * null, not an exception.
 */
package unnamed;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    // ASCII hex digits of the AES key
    public static byte[] keyBytes = {
            48, 48, 48, 48,
            48, 48, 48, 48,
            48, 48, 48, 48,
            48, 48, 48, 48,
            48, 48, 48, 48,
            48, 48, 48, 48,
            48, 48, 48, 48,
            48, 48, 48, 48};


    public static String encrypt(String password, String data) {
        String encryptKey = "AES";
        String cipherTransformName = "AES/CBC/PKCS5Padding";
        byte[] encraypted = null;
        try {
            password.getBytes();
            // The first 32 characters of keyBytes are read as hex, giving 16 bytes, an AES-128
            // key; a shorter table throws, and the method returns null.
            byte[] aesKey = hexToBytes((new String(keyBytes, 0, 32)));
            // getBytes uses the platform default charset, and decrypt rebuilds the string with
            // that same default.
            byte[] rawData = data.getBytes();
            SecretKeySpec securekey = new SecretKeySpec(aesKey, encryptKey);
            Cipher cipher = Cipher.getInstance(cipherTransformName);/*获取算法对象*/
            IvParameterSpec ivspec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.ENCRYPT_MODE, securekey, ivspec);
            encraypted = cipher.doFinal(rawData);
        } catch (Exception ignored) {
        }
        if (encraypted != null) {
            /*把 byte 转 hex*/
            final StringBuffer hexString = new StringBuffer(2 * encraypted.length);
            for (int i = 0; i < encraypted.length; i++) {
                // The mask undoes sign extension: byte 0xFF is -1, -1 >> 4 is still -1, and & 0x0f
                // gives 15, so "FF" is written.
                hexString.append("0123456789ABCDEF".charAt((encraypted[i] >> 4) & 0x0f)).append("0123456789ABCDEF".charAt(encraypted[i] & 0x0f));
            }
            return hexString.toString();
        }
        return null;
    }


    public static String decrypt(String key, String s) {
        try {
            key.getBytes();
            byte[] aesKey = hexToBytes((new String(keyBytes, 0, 32)));
            // A non-hex digit or bad padding throws and is caught here, so the caller sees null.
            byte[] newdata = hexToBytes(s);
            String decrytKey = "AES";
            String cipherTransformation = "AES/CBC/PKCS5Padding";
            SecretKeySpec securekey = new SecretKeySpec(aesKey, decrytKey);

            Cipher cipher = Cipher.getInstance(cipherTransformation);
            IvParameterSpec ivspec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, securekey, ivspec);
            byte[] rawData = cipher.doFinal(newdata);
            return new String(rawData);
        } catch (Exception ignored) {
        }
        return null;
    }


    public static byte[] hexToBytes(String s) {
        int bytesLength = s.length() / 2;
        byte[] bytes = new byte[bytesLength];

        for (int n = 0; n < bytesLength; ++n) {
            // Each pair is parsed as 0..255 and then narrowed, so "FF" becomes -1; with an
            // odd-length string the last character is ignored.
            bytes[n] = Integer.valueOf(s.substring(2 * n, 2 * n + 2), 16).byteValue();
        }
        return bytes;
    }
}
