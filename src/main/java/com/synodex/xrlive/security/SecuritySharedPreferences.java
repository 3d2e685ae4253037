/*
 * Wraps one SharedPreferences file. Getters hash the name, decrypt the stored text and parse it,
 * and fall back to the default when the entry is missing or unreadable. SecurityEditor holds a
 * single underlying editor, turns every put into an encrypted string and saves with apply. The key
 * is built from the package name and the device's ANDROID_ID, so data copied to another device or
 * package does not decrypt to the original text.
 */
package com.synodex.xrlive.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密保存的SharedPreferences：键保存为SHA-256摘要，值用AES加密后以Base64保存
 */
public class SecuritySharedPreferences {
    private SharedPreferences mPreferences;
    private SecretKeySpec mKey;

    public SecuritySharedPreferences(Context context, String name, int mode) {
        mPreferences = context.getSharedPreferences(name, mode);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The first 16 bytes of the SHA-256 digest form a 128-bit AES key.
        mKey = new SecretKeySpec(Arrays.copyOf(sha256(context.getPackageName() + "|" + androidId), 16), "AES");
    }

    public String getString(String key, String defValue) {
        String value = decrypt(mPreferences.getString(hashKey(key), null));
        return value == null ? defValue : value;
    }

    public int getInt(String key, int defValue) {
        String value = decrypt(mPreferences.getString(hashKey(key), null));
        try {
            // A stored value that is not a valid int, such as "abc", returns defValue.
            return value == null ? defValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = decrypt(mPreferences.getString(hashKey(key), null));
        // Any text other than "true", ignoring case, parses as false.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public SecurityEditor edit() {
        return new SecurityEditor();
    }

    public class SecurityEditor {
        /**
         * Each SecurityEditor has one underlying editor, so its puts collect until apply writes
         * them together.
         */
        private SharedPreferences.Editor mEditor = mPreferences.edit();

        public SecurityEditor putString(String key, String value) {
            // A null value removes the entry instead of being encrypted, so a later get returns
            // its default.
            if (value == null) {
                mEditor.remove(hashKey(key));
            } else {
                mEditor.putString(hashKey(key), encrypt(value));
            }
            return this;
        }

        public SecurityEditor putInt(String key, int value) {
            return putString(key, String.valueOf(value));
        }

        public SecurityEditor putBoolean(String key, boolean value) {
            return putString(key, String.valueOf(value));
        }

        public SecurityEditor clear() {
            // Once applied, this empties the whole file, including entries not written through
            // this class.
            mEditor.clear();
            return this;
        }

        public void apply() {
            mEditor.apply();
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String hashKey(String key) {
        // The hash is deterministic, so the same name always maps to the same stored entry.
        return Base64.encodeToString(sha256(key), Base64.NO_WRAP);
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on every write means the same value encrypts differently each
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
            byte[] data = cipher.doFinal(value.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            // The stored layout is the IV followed by the ciphertext: "true" pads to 16 bytes,
            // giving 32 bytes in all and 44 Base64 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密失败（如数据损坏）时返回null，按未保存处理
     */
    private String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are read back as the IV. Input shorter than that throws here, and
            // the catch turns it into null.
            cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
