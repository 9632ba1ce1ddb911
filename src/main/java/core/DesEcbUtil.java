/*
 * Encrypts and decrypts strings with DES in ECB mode, turning ciphertext into single-line Base64
 * and back. On any error, both directions log the failure and return an empty string instead of
 * throwing.
 */
package core;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding加解密, 密文为Base64文本
 */
public class DesEcbUtil {
	public static String KEY = "UrunDc88";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec takes the first 8 bytes of the key's UTF-8 form and throws if there are fewer
		// than 8; that error ends up in the callers' catch blocks.
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(UTF8))));
		return c;
	}

	public static String encryptDES(String data, String key) {
		try {
			// NO_WRAP keeps the Base64 on one line and matches the flag that decryptDES uses to
			// decode.
			return android.util.Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF8)), android.util.Base64.NO_WRAP);
		} catch (Exception e) {
			LogUtil.e("DesEcbUtil", "加密失败:" + e);
			return "";
		}
	}

	public static String decryptDES(String data, String key) {
		try {
			// Input that is not valid Base64, or whose padding doesn't check out under the key,
			// throws and gives an empty string.
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(android.util.Base64.decode(data, android.util.Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			LogUtil.e("DesEcbUtil", "解密失败:" + e);
			return "";
		}
	}
}
