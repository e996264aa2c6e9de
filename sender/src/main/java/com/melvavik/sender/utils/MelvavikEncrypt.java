/*
 * Encrypts a text setting with a PGP public key and decrypts it back with a private key and
 * passphrase. It works entirely on in-memory byte arrays passed to AgitgPGP. The one instance
 * comes from the lazy holder class.
 */
package com.melvavik.sender.utils;

import com.common.object.util.AgitgPGP;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchProviderException;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;

public class MelvavikEncrypt {

    private MelvavikEncrypt() {
    }

    private static class LazyHolder {
        public static final MelvavikEncrypt INSTANCE = new MelvavikEncrypt();
    }

    public static MelvavikEncrypt getInstance() {
        return LazyHolder.INSTANCE;
    }

    public byte[] encryptSetting(final byte[] publicKey, String plain) throws IOException, NoSuchProviderException, PGPException {

        ByteArrayOutputStream btos = null;
        try {
            InputStream keyStream = new ByteArrayInputStream(publicKey);
            // The text is encoded as UTF-8, matching the UTF-8 decoding in decryptSetting, so
            // non-ASCII text round-trips.
            InputStream textStream = new ByteArrayInputStream(plain.getBytes(StandardCharsets.UTF_8));
            PGPPublicKey pubKey = AgitgPGP.readPublicKey(keyStream);

            btos = new ByteArrayOutputStream();

            AgitgPGP.encryptFile(btos, textStream, pubKey, true, true);
            return btos.toByteArray();
        } finally {
            if (btos != null) {
                btos.close();
            }
        }
    }

    /**
     * Here plain holds the encrypted bytes; a null secretCode throws NullPointerException before
     * decryption, and the streams are still closed.
     */
    public String decryptSetting(final byte[] privateKey, final String secretCode, byte[] plain) throws Exception {

        InputStream privateKeyIn = new ByteArrayInputStream(privateKey);
        InputStream in = new ByteArrayInputStream(plain);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            AgitgPGP.decryptFile(in, out, privateKeyIn, secretCode.toCharArray());
        } finally {
            if (privateKeyIn != null) {
                privateKeyIn.close();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }

        }

        // Reading out after close works because closing a ByteArrayOutputStream has no effect on
        // its buffer.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

}
