package app.editor;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Enciphers 8-byte blocks with an 8-byte key (DES, one block at a time), for the credentials the
 * editor remembers in its registry.
 */
final class BlockCipher {

    private SecretKeySpec key;

    void setKey(byte[] key) {
        // Must be called before encrypt or decrypt. A key shorter than 8 bytes fails when the
        // cipher is initialised.
        this.key = new SecretKeySpec(key, "DES");
    }

    byte[] encrypt(byte[] block) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, block);
    }

    byte[] decrypt(byte[] block) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, block);
    }

    private byte[] run(int mode, byte[] block) throws GeneralSecurityException {
        // With no padding, each input must be a multiple of 8 bytes or doFinal throws. A new
        // cipher on every call keeps calls from sharing state.
        final Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, key);
        return cipher.doFinal(block);
    }
}
