package com.calvario.appmarket.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords before they are sent: AES/ECB/PKCS5Padding with the market's key, the
 * result in Base64 without line breaks. The server decrypts with the same key.
 */
public class AES {

	private static final String KEY = "xlj.appmarket.16";

	public static String encode(String content) throws Exception {
		SecretKeySpec key = new SecretKeySpec(KEY.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
		return Base64.encodeToString(result, Base64.NO_WRAP);
	}
}
