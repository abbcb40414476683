package app.ads;

import android.util.Base64;

public class CkDecryptor {

    // ck format: standard Base64 (RFC 4648 alphabet "+/", '=' padded) of the raw ck bytes, as the backend sends it.
    public static byte[] decrypt(String ck) {
        return Base64.decode(ck, Base64.DEFAULT);
    }
}
