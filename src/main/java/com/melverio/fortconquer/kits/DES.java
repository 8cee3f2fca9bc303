package com.melverio.fortconquer.kits;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) keyed with the first 8 bytes of the key string, and hex text for
 * storing the bytes.
 */
public class DES {

	private static byte[] run(int mode, byte[] data, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(), 8), "DES"));
		return cipher.doFinal(data);
	}

	public static byte[] encrypt(byte[] data, String key) {
		try {
			return run(Cipher.ENCRYPT_MODE, data, key);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns null if the data cannot be decrypted with this key. */
	public static byte[] decrypt(byte[] data, String key) {
		try {
			return run(Cipher.DECRYPT_MODE, data, key);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	public static String byteArr2HexStr(byte[] arr) {
		StringBuilder sb = new StringBuilder(arr.length * 2);
		for (byte b : arr) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	public static byte[] hexStr2ByteArr(String str) {
		byte[] arr = new byte[str.length() / 2];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = (byte) Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
		}
		return arr;
	}
}
