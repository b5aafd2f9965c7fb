/*
 * Encrypts strings and decrypts hex text with AES in CBC mode, using a key and IV fixed in the
 * constructor. The cipher is requested without padding, so plaintext is padded with spaces here.
 * toHex and fromHex convert between bytes and two-digit hex; decrypt takes hex text such as toHex
 * produces. A single Cipher object is shared and re-initialised by each call.
 */
package com.ironsource.hoolappapis.util;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    private IvParameterSpec iv;
    private SecretKeySpec key;
    private Cipher cipher;

    public AesCipher() {
        iv = new IvParameterSpec("IV_PLACEHOLDER__".getBytes());
        key = new SecretKeySpec("KEY_PLACEHOLDER_".getBytes(), "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public final byte[] encrypt(String text) throws Exception {
        if (text == null || text.length() == 0)
            throw new Exception("Empty string");

        byte[] encrypted;
        try {
            // Re-initialising before each call restarts the chain from the same fixed IV.
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // NoPadding needs a length that is a multiple of 16, so padToBlock must run first;
            // otherwise doFinal throws, and that error is rethrown below.
            encrypted = cipher.doFinal(padToBlock(text).getBytes());
        } catch (Exception e)
        {
            // Any cipher failure becomes a plain Exception whose message is prefixed with
            // "[encrypt] ".
            throw new Exception("[encrypt] " + e.getMessage());
        }
        return encrypted;
    }

    public final byte[] decrypt(String code) throws Exception {
        if (code == null || code.length() == 0)
            throw new Exception("Empty string");

        byte[] decrypted = null;

        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // The result still ends with the spaces padToBlock added, because NoPadding strips
            // nothing.
            decrypted = cipher.doFinal(fromHex(code));
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
        if (Logger.isEnabledFor(2))
            Logger.log("Decrypt From:" + code);
        return decrypted;
    }

    public static String toHex(byte[] buf)
    {
        if (buf == null)
            return null;
        String result = "";
        for (int i = 0, j = buf.length; i < j; i++) {
            // Bytes below 0x10 get a leading zero, so every byte yields two characters: 0x0a
            // becomes "0a".
            if ((buf[i] & 0xff) < 0x10)
                result += "0";
            result += Integer.toHexString(buf[i] & 0xff);
        }
        return result;
    }

    private static byte [] fromHex(String st) {
        byte[] result=null;
        if (st == null || st.length() < 2)
            return null;
        // Odd-length input drops its last character, so "abc" gives the single byte 0xab; input
        // under two characters returns null.
        int counter = st.length()/2;
        result = new byte[counter];
        int i=0;
        while (i<counter)
        {
            result[i] = (byte) Integer.parseInt(st.substring((i*2),(i*2)+2), 16);
            i++;
        }
        return result;
    }

    private static String padToBlock(String str)
    {
        // Example: 5 bytes gets 11 spaces, reaching 16. An exact multiple, such as 16 bytes, gets
        // a full 16 more.
        int counter = 16 - str.getBytes().length%16;
        for (int i = 0; i < counter; i++) {
            str+=" ";
        }
        return str;
    }
}
