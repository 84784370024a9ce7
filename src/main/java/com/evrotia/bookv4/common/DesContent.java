package com.evrotia.bookv4.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Transport decoding of chapter text: the server sends it DES-encrypted (ECB, PKCS5 padding)
 * with the shared key ApiUrl.conkey and Base64-encoded, flagged by ErrorMsg "pass".
 */
public class DesContent {

	/**
	 * The plain UTF-8 text of a Base64 DES cipher text; the first 8 bytes of key are the DES key.
	 */
	public static String decrypt(String cipherText, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), "UTF-8");
	}
}
