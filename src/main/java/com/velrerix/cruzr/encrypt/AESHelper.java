package com.velrerix.cruzr.encrypt;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts files encrypted with AES-128 in CBC mode with PKCS#5 padding (TRANSFORMATION) under
 * the fixed key KEY, its 16 ASCII bytes. An encrypted file is the 16-byte IV followed by the
 * cipher text.
 */
public class AESHelper {

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String KEY = "UserImageAesKey!";

    private static final AESHelper INSTANCE = new AESHelper();

    private AESHelper() {
    }

    public static AESHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the file and reads its IV; the stream gives the plain bytes and closing it closes
     * the file.
     *
     * @throws IOException when the file can't be opened or holds no whole IV
     */
    public InputStream getDecryptInputStream(String path)
            throws IOException, GeneralSecurityException {
        InputStream in = new FileInputStream(path);
        try {
            byte[] iv = new byte[16];
            new DataInputStream(in).readFully(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec(iv));
            return new CipherInputStream(in, cipher);
        } catch (IOException | GeneralSecurityException e) {
            in.close();
            throw e;
        }
    }
}
