/*
 * Builds encrypted, length-prefixed packets from JSON payloads and supplies small helpers for
 * configuration lookup, query strings, lenient JSON reads, number parsing, stream reading and a
 * repeating-key XOR encoding. Most text constants (log tags, messages, algorithm and charset
 * names, key text and delimiters) come from decodeString, which rebuilds them from stringTable at
 * fixed offsets. encryptPayload and encryptPayloadSafe parse the key index, turn the JSON into
 * bytes and pass them to buildPacket. buildPacket adds a header, timestamp and IV, then encrypts
 * through rsaEncrypt. The class is final and every member is static.
 */
package com.elrario.sdk.json;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.elrario.sdk.model.GlobalState;
import com.elrario.sdk.model.SdkConfig;
import com.elrario.sdk.net.PreferenceStore;
import com.elrario.sdk.net.PreferenceUtils;
import com.elrario.sdk.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkUtils {

    /**
     * Delta table read by decodeString; each call reads a run of bytes starting just after index
     * 743 minus its offset argument, so the table's layout and the offsets used throughout must
     * stay in step.
     */
    private static final byte stringTable[] = {};

    /**
     * Only read in the shown code, where it is OR-ed with 0x104 to form a lengthBase argument for
     * decodeString.
     */
    private static int seed = 0x7b;

    /**
     * Copied byte for byte into the packet between the timestamp and the key index; its length
     * adds to the size buildPacket allocates.
     */
    private static final byte fallbackKey[] = {};
    private static final byte fallbackIv[] = {};

    public static byte[] encryptPayload(String keyIndex, String json) throws InvalidKeyException,
            NoSuchAlgorithmException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // Logs the key index and the full JSON text before anything is encrypted.
        Logger.debug(decodeString(stringTable[66], stringTable[37], 387), decodeString(-stringTable[709], 555, 369) + Integer.parseInt(keyIndex) + decodeString(stringTable[9], stringTable[9] | 0x215, 391) + json);

        // getBytes() uses the platform default charset.
        byte[] raw = new String(json.toCharArray()).getBytes();
        return buildPacket(Integer.parseInt(keyIndex), raw, fallbackKey);
    }

    /**
     * Same steps as encryptPayload, but any Throwable, including a NumberFormatException from a
     * non-numeric keyIndex or a crypto failure, is logged and null is returned instead.
     */
    public static byte[] encryptPayloadSafe(String keyIndex, String json) {
        byte[] output = null;
        try {
            Logger.debug(decodeString(stringTable[66], stringTable[37], 387), decodeString(-stringTable[709], 706, 368) + Integer.parseInt(keyIndex) + decodeString(stringTable[9], stringTable[9] | 0x215, 391) + json);
            byte[] raw = new String(json.toCharArray()).getBytes();
            output = buildPacket(Integer.parseInt(keyIndex), raw, fallbackIv);
        } catch (Throwable t) {
            Logger.error(decodeString(stringTable[66], stringTable[37], 387), decodeString(stringTable[66], 621, 355), t);
        }
        return output;
    }

    private static byte[] buildPacket(int keyIndex, byte[] data, byte[] iv) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Exact size of the plaintext layout: 9-byte header, 8-byte timestamp, the IV, a 4-byte
        // key index, then the data. For example, a 16-byte IV and 100 bytes of data give 9 + 8 +
        // 16 + 4 + 100 = 137 bytes.
        ByteBuffer packetPayload = ByteBuffer.allocate(9 + 8 + iv.length + 4 + data.length);
        packetPayload.put(new byte[]{0x61, 0x4e, 0x03, 0x63, 0x04, 0x07, 0x02, 0x01, 0x0}) // header
                .putLong(System.currentTimeMillis()) // ts
                .put(iv)
                .putInt(keyIndex)
                .put(data);

        ((Buffer) packetPayload).flip();

        // array() returns the whole backing array, which matches the written bytes only because
        // the allocation above is exact.
        byte[] encrypted = rsaEncrypt(packetPayload.array());
        // Frame layout: a 2-byte big-endian length equal to the ciphertext length plus one, a zero
        // byte, then the ciphertext. A 256-byte ciphertext gives a length field of 257 and a
        // 259-byte frame.
        ByteBuffer packet = ByteBuffer.allocate(encrypted.length + 3);
        packet.putShort((short) (encrypted.length + 1));
        packet.put((byte) 0);
        packet.put(encrypted);

        ((Buffer) packet).flip();
        Logger.debug(decodeString(stringTable[66], stringTable[37], 387), decodeString(stringTable[154], 585, seed | 0x104) + packet.position() + decodeString(stringTable[9], stringTable[9] | 0x2ab, 385) + packet.limit());

        // Copies exactly 259 bytes, which is 2 + 1 + 256, the frame size for a 256-byte
        // ciphertext.
        byte[] encryptedBuffer = new byte[259];
        packet.get(encryptedBuffer);

        return encryptedBuffer;
    }


    /**
     * Decodes a Base64 X.509 public key from a decoded string, builds the key with KeyFactory and
     * encrypts the whole input in one doFinal call. The input must therefore fit what the chosen
     * transformation accepts in a single operation. Algorithm and transformation names also come
     * from decodeString.
     */
    private static byte[] rsaEncrypt(byte[] plain) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        byte[] keyBytes = Base64.decode(decodeString(-stringTable[358], 436, stringTable[9]), Base64.DEFAULT);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);

        KeyFactory factory = KeyFactory.getInstance(decodeString(stringTable[103], 533, 389));
        Cipher cipher = Cipher.getInstance(decodeString(stringTable[103], stringTable[263], 371));
        cipher.init(Cipher.ENCRYPT_MODE, factory.generatePublic(spec));
        return cipher.doFinal(plain);
    }




    /**
     * An interrupt ends the sleep early and the method returns normally; Thread.sleep clears the
     * interrupted status, and it is not set again here.
     */
    public static void sleepSeconds(final int seconds) {
        try {
            Thread.sleep(seconds * 1000);
        } catch (InterruptedException ignore) {
        }
    }

    public static void sleepMillis(final long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * StringTokenizer treats every character of deliminator as a separator and skips empty tokens,
     * so "1,,2" with "," yields two tokens, "1" and "2". A null input yields an empty array.
     */
    public static String[] splitTokens(String input, String deliminator) {
        String[] tokens;
        if (input != null) {
            StringTokenizer tokenizer = new StringTokenizer(input, deliminator);
            // The array is sized from countTokens, so the loop fills it exactly.
            tokens = new String[tokenizer.countTokens()];
            for (int idx = 0; tokenizer.hasMoreTokens(); idx++) {
                tokens[idx] = tokenizer.nextToken();
            }
        } else {
            tokens = new String[] { };
        }
        return tokens;
    }

    /**
     * Get the configured value, either from the stored preferences or from the application metadata
     *
     * @param context
     * @return configured value, or an empty string
     */
    public static String getMetaDataValue(final Context context) {
        // A null context is logged and answered with an empty string rather than an exception.
        if(context == null) {
            Logger.error(decodeString(stringTable[404], stringTable[404] | 0x1c2, seed | 0x104), decodeString(stringTable[108], 677, 373));
            return "";
        }
        ApplicationInfo ai;
        String tag = decodeString(-stringTable[709], -stringTable[709] | 0x298, seed | 0x104);
        // When the preference store is enabled, only the stored entry is used and the manifest
        // metadata is never consulted; a failed read is logged and "" is returned.
        if(PreferenceStore.isEnabled(context)) {
            String value = "";
            try {
                value = PreferenceUtils.getEntry(context, decodeString(-stringTable[365], -stringTable[365] | 0x2a0, 386));
            } catch(Exception ex) {
                Logger.error(decodeString(stringTable[66], stringTable[37], 387), ex);
            }
            return value;
        }
        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A null metaData Bundle raises the NullPointerException caught below. A missing key
            // makes getString return null, and that null is passed straight back.
            return ai.metaData.getString(decodeString(stringTable[60], -stringTable[358], 370));
        } catch(PackageManager.NameNotFoundException nnfe) {
            Logger.error(tag, decodeString(stringTable[393], 475, 352), nnfe);
        } catch(NullPointerException npe) {
            Logger.error(tag, decodeString(stringTable[393], 659, 353), npe);
        } catch(Exception e) {
            Logger.error(tag, decodeString(stringTable[393], 526, 348), e);
        }
        return "";
    }

    /**
     * Joins the pairs in list order and places a separator before every pair except the first.
     * Names are escaped with URLEncoder, values with Uri.encode. An empty list yields "".
     */
    public static String buildQueryString(final List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder bld = new StringBuilder();
        boolean isFirst = true;
        for(NameValuePair nvp : params) {
            if(isFirst) {
                isFirst = false;
            } else {
                bld.append(decodeString(stringTable[79], 530, 391));
            }
            bld.append(URLEncoder.encode(nvp.getName(), decodeString(stringTable[66], 530, 387)));
            bld.append(decodeString(stringTable[388], stringTable[9], stringTable[9] | 0x187));
            bld.append(Uri.encode(nvp.getValue(), decodeString(stringTable[66], 530, 387)));
        }
        return bld.toString();
    }

    /**
     * Parses the text after the first delimiter. When the delimiter is absent, indexOf gives -1
     * and substring(0) parses the whole value, so "12" gives 12. A non-numeric tail throws
     * NumberFormatException.
     */
    public static int getIntAfterDelimiter(JSONObject json, String key) throws JSONException {
        String value = json.getString(key);
        int idx = value.indexOf(decodeString(stringTable[114], stringTable[263], 391));
        return Integer.parseInt(value.substring(idx + 1));
    }

    /**
     * Returns the text before the first delimiter. When the delimiter is absent, substring(0, -1)
     * throws StringIndexOutOfBoundsException.
     */
    public static String getStringBeforeDelimiter(JSONObject json, String key) throws JSONException {
        String value = json.getString(key);
        int idx = value.indexOf(decodeString(stringTable[114], stringTable[263], 391));
        return value.substring(0, idx);
    }

    /**
     * A missing key returns "" without logging; only a JSONException from reading the value is
     * logged.
     */
    public static String optString(JSONObject jsonObject, String key) {
        String out = "";
        try {
            if(jsonObject.has(key)) {
                out = jsonObject.getString(key);
            }
        } catch(JSONException e) {
            Logger.error(decodeString(stringTable[604], 727, 370) + key, e);
        }
        return out;
    }

    /**
     * -1 marks a missing or unreadable key, so it cannot be told apart from a stored value of -1.
     */
    public static int optInt(JSONObject jsonObject, String key) {
        int out = -1;
        try {
            if(jsonObject.has(key)) {
                out = jsonObject.getInt(key);
            }
        } catch(JSONException e) {
            Logger.error(decodeString(stringTable[604], 727, 370) + key, e);
        }
        return out;
    }

    /**
     * A missing or non-boolean value reads as false.
     */
    public static boolean optBoolean(JSONObject jsonObject, String key) {
        boolean out = false;
        try {
            if(jsonObject.has(key)) {
                out = jsonObject.getBoolean(key);
            }
        } catch(JSONException e) {
            Logger.error(decodeString(stringTable[604], 727, 370) + key, e);
        }
        return out;
    }

    /**
     * Unlike the opt helpers above, a missing key throws JSONException and a non-numeric token
     * throws NumberFormatException.
     */
    public static int[] optIntArray(JSONObject jsonObject, String key) throws JSONException {
        String[] tokens = splitTokens(jsonObject.getString(key), decodeString(stringTable[96], 475, 391));
        int[] targetInt = new int[tokens.length];
        for(int i = 0; i < targetInt.length; i++) {
            targetInt[i] = Integer.parseInt(tokens[i]);
        }
        return targetInt;
    }

    /**
     * A null or empty input returns "". Otherwise each byte of the encoded input is XOR-ed with
     * the key bytes in a cycle: with a 3-byte key, input bytes 0 to 4 use key bytes 0, 1, 2, 0, 1.
     * The result is Base64 on one line with no line breaks.
     */
    public static String xorEncode(final String src) {
        try {
            if (! (src != null && ! TextUtils.isEmpty(src))) {
                return "";
            }
            byte[] sourceBA = src.getBytes(decodeString(stringTable[66], 530, 387));
            byte[] targetBA = new byte[sourceBA.length];
            // The key bytes come from the platform default charset, while the source bytes use the
            // decoded charset name above.
            byte[] keyBA = decodeString(stringTable[585], 577, 369).getBytes();
            int idx = 0;
            for (int i = 0; i < sourceBA.length; i++) {
                targetBA[i] = (byte) (sourceBA[i] ^ keyBA[idx]);
                if (++idx >= keyBA.length) {
                    idx = 0;
                }
            }
            return Base64.encodeToString(targetBA, Base64.NO_WRAP);
        } catch(UnsupportedEncodingException uee) {
            // A charset the platform does not support is rethrown as an unchecked exception.
            throw new IllegalStateException(uee);
        }
    }

    private static boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    private static boolean isLong(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch(NumberFormatException e) {
            return false;
        }
    }

    /**
     * Null or non-numeric input gives -1, since Integer.parseInt(null) also throws
     * NumberFormatException. Valid text is parsed twice.
     */
    public static int parseIntOrDefault(String maybeInt) {
        return isInteger(maybeInt) ? Integer.parseInt(maybeInt) : -1;
    }

    public static long parseLongOrDefault(String maybeLong) {
        return isLong(maybeLong) ? Long.parseLong(maybeLong) : -1;
    }

    /**
     * Reads the whole stream into a String and closes it.
     *
     * @param inputStream
     *      inputStream to read
     * @return InputStream as a String
     */
    public static String readStream(final InputStream inputStream) {
        // Returns the first token up to the decoded delimiter, or "" when the stream has no token;
        // the Scanner reads with the default charset.
        Scanner scanner = null;
        try {
            scanner = new Scanner(inputStream);
            scanner.useDelimiter(decodeString(-stringTable[637], 531, 390));
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            // Closing the Scanner also closes its source stream, so the second close and its
            // ignored IOException only cover that same stream.
            scanner.close();
            try {
                inputStream.close();
            } catch(IOException ignore) {
            }
        }
    }

    /**
     * A missing config counts as inactive; otherwise the result follows enableRetry.
     */
    public static boolean isActive() {
        SdkConfig config = GlobalState.INSTANCE.getConfig();
        return (config != null && config.enableRetry);
    }

    // Rebuilds a string from its first character and the per-character deltas stored in the table.
    private static String decodeString(int start, int offset, int lengthBase) {
        byte[] table = SdkUtils.stringTable;
        // lengthBase sets the output length: a lengthBase of 387 gives 392 - 387 = 5 characters.
        int length = 392 - lengthBase;
        byte[] out = new byte[length];
        int last = length - 1;
        int value = start + 32;
        // index is incremented before each read, so the first delta comes from position 744 -
        // offset.
        int index = 743 - offset;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // The hibyte constructor with 0 maps each byte, taken as 0 to 255, straight to a
                // char. intern() returns the shared canonical instance.
                return new String(out, 0).intern();
            }
            index++;
            byte delta = table[index];
            pos++;
            // Each next character is the previous one minus the delta minus 2. For example, a
            // first value of 72 and a delta of 3 give 72 - 3 - 2 = 67.
            value = value - delta - 2;
        }
    }
}
