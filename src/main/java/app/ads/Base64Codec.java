/*
 * Encodes bytes as Base64 text with '=' padding, using a 65-character alphabet whose last entry is
 * the pad. A static block also fills a 256-entry reverse table that maps each letter, digit, '+'
 * and '/' to its 6-bit value.
 */
package app.ads;

import java.util.Arrays;

public class Base64Codec {

    /**
     * Index 64 is '=', used where the last group has fewer than three bytes.
     */
    public static char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    public static byte[] DECODE_TABLE = new byte[256];

    static {
        // -1 marks bytes with no 6-bit value, '=' included.
        Arrays.fill(DECODE_TABLE, (byte) -1);
        for (int i = 'A'; i <= 'Z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            DECODE_TABLE[i] = (byte) (26 + (i - 'a'));
        }
        for (int i = '0'; i <= '9'; i++) {
            DECODE_TABLE[i] = (byte) (52 + (i - '0'));
        }
        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }

    /** 将字符串按平台默认编码转为字节后做 Base64 编码。 */
    public static String encodeString(String str) {
        return new String(encode(str.getBytes()));
    }

    public static char[] encode(byte[] data) {
        // Every started group of three bytes yields four chars, so 4 bytes give ((4 + 2) / 3) * 4
        // = 8.
        char[] out = new char[((data.length + 2) / 3) * 4];
        for (int i = 0, index = 0; i < data.length; i += 3, index += 4) {
            boolean quad = false;
            boolean trip = false;
            int val = (0xFF & (int) data[i]);
            val <<= 8;
            if ((i + 1) < data.length) {
                val |= (0xFF & (int) data[i + 1]);
                trip = true;
            }
            val <<= 8;
            if ((i + 2) < data.length) {
                val |= (0xFF & (int) data[i + 2]);
                quad = true;
            }
            // Missing bytes map to index 64. For example, the single byte 0x4D packs to 0x4D0000,
            // giving 'T', 'Q' and two pads: "TQ==".
            out[index + 3] = ALPHABET[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 2] = ALPHABET[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[index + 1] = ALPHABET[val & 0x3F];
            val >>= 6;
            out[index + 0] = ALPHABET[val & 0x3F];
        }
        return out;
    }
}
