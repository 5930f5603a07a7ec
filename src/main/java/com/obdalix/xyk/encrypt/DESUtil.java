/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding under one fixed key,
 * carrying ciphertext as Base64 without line breaks. Text is converted to and from UTF-8 bytes
 * around the cipher. Each operation builds a fresh Cipher in doFinal, and the SecretKeySpec is
 * never changed after construction, so calls do not share cipher state.
 */
package com.obdalix.xyk.encrypt;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * @ClassName: DESUtil
 * @Description: 与后台约定的DES加密解密（DES/ECB/PKCS5Padding，密文为Base64字符串）
 */
public class DESUtil {

	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	private static final String CHARSET = "UTF-8";

	/** 8字节密钥 */
	private static final byte[] KEY_BYTES = { 0x78, 0x07, 0x64, 0x1F, 0x77,
			0x2C, 0x25, 0x12 };

	private SecretKeySpec key;

	public DESUtil() {
		key = new SecretKeySpec(KEY_BYTES, "DES");
	}

	/**
	 * 加密，返回Base64字符串
	 */
	public String encrypt(String plain) throws UnsupportedEncodingException {
		// Padding always rounds up to the next 8-byte block: 5 UTF-8 bytes encrypt to 8 bytes (12
		// Base64 chars), and exactly 8 bytes encrypt to 16 (24 chars).
		byte[] data = doFinal(Cipher.ENCRYPT_MODE, plain.getBytes(CHARSET));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解密Base64字符串，内容不合法时抛出运行时异常
	 */
	public String decrypt(String cipherText)
			throws UnsupportedEncodingException {
		// Malformed Base64 makes Base64.decode throw IllegalArgumentException before the cipher
		// runs.
		byte[] data = doFinal(Cipher.DECRYPT_MODE,
				Base64.decode(cipherText, Base64.NO_WRAP));
		return new String(data, CHARSET);
	}

	private byte[] doFinal(int mode, byte[] input) {
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(mode, key);
			return cipher.doFinal(input);
		} catch (GeneralSecurityException e) {
			// Checked cipher errors, such as bad padding or a length that is not a multiple of 8
			// on decrypt, become IllegalArgumentException. Callers therefore only declare
			// UnsupportedEncodingException.
			throw new IllegalArgumentException(e);
		}
	}
}
