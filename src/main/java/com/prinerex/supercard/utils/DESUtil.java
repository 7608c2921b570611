/*
 * Implements single-DES in ECB mode without padding over hex strings, plus helpers for PIN blocks
 * and hex conversion. The hex-level methods decode a key and a block-aligned input through
 * Triplet, run the JCE cipher, and return raw bytes or uppercase hex. encrypt and decrypt build on
 * them: they turn a text key into eight bytes and zero-pad UTF-8 text to a whole block. On
 * decryption they cut the output at the first zero pair and decode it back to text.
 */
package com.prinerex.supercard.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

	private static final String KFNAME = "DES";
	private static final String ALGORITHM = "DES/ECB/NoPadding";
	private static final Triplet[] tripletGroup = {
			new Triplet("3939393939393939", "3132333435363738") };

	/**
	 * Builds a 16-character block from a two-digit length, the PIN, then F filler, so "123456"
	 * gives "06123456FFFFFFFF". At 15 or 16 digits the prefix pushes the result to 17 or 18
	 * characters and no F is added.
	 */
	public static String toPinBlock(String pin) throws Exception {
		StringBuffer sb = new StringBuffer();
		int length = pin.length();
		if (length > 16) {
			throw new Exception("pin明文长度不得超过16位");
		} else if (length < 10) {
			sb.append("0").append(Integer.toString(length)).append(pin);
		} else {
			sb.append(Integer.toString(length)).append(pin);
		}
		int otherLength = sb.toString().length();
		for (int i = otherLength; i < 16; i++) {
			sb.append("F");
		}
		return sb.toString();
	}

	public static String toHex(String buffer) {
		StringBuffer sb = new StringBuffer(buffer.length() / 2);
		for (int i = 0; i < buffer.length(); i += 2) {
			// Each hex pair becomes one char, so "4142" gives "AB"; an odd-length input throws
			// when the last pair runs past the end.
			sb.append((char) Integer.parseInt(buffer.substring(i, i + 2), 16));
		}
		return sb.toString();
	}

	/**
	 * 字节数组 --> 十六进制串
	 */
	private static String toHex(byte[] buffer) {
		StringBuffer sb = new StringBuffer(buffer.length * 2);
		for (byte b : buffer) {
			// Integer.toHexString drops leading zeros, so a zero is written first when the high
			// nibble is empty: 0x0A becomes "0a". The output is lowercase and the callers
			// uppercase it.
			sb.append((b & 0xF0) != 0 ? "" : "0");
			sb.append(Integer.toHexString(b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 十六进制串 --> 字节数组
	 */
	private static byte[] fromHex(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0, j = 0; i < result.length; i++, j += 2) {
			result[i] = (byte) Integer.parseInt(hex.substring(j, j + 2), 16);
		}
		return result;
	}

	private static byte[] Xor(byte[] b1, byte[] b2) {
		byte[] res = new byte[b1.length];
		// Mismatched lengths return an all-zero array of b1's length rather than throwing.
		if (b1.length == b2.length) {
			for (int i = 0; i < b1.length; i++) {
				res[i] = (byte) (b1[i] ^ b2[i]);
			}
		}
		return res;
	}

	public static byte[] DesGenerate_ENCRYPT(String keyStr, String input)
			throws Exception {
		Triplet triplet = new Triplet(keyStr, input);
		// With NoPadding the decoded input must be a whole number of 8-byte blocks or doFinal
		// throws. DESKeySpec needs at least 8 key bytes and uses only the first 8.
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(ALGORITHM);
		javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory
				.getInstance(KFNAME);
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keyFactory
				.generateSecret(new javax.crypto.spec.DESKeySpec(triplet.key)));
		return cipher.doFinal(triplet.plaintext);
	}

	public static String DesStringGenerate_ENCRYPT(String keyStr, String input)
			throws Exception {
		Triplet triplet = new Triplet(keyStr, input);
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(ALGORITHM);
		javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory
				.getInstance(KFNAME);
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, keyFactory
				.generateSecret(new javax.crypto.spec.DESKeySpec(triplet.key)));
		String result = toHex(cipher.doFinal(triplet.plaintext)).toUpperCase();
		return result;
	}

	public static byte[] DesGenerate_DECRYPT(String keyStr, String input)
			throws Exception {
		Triplet triplet = new Triplet(keyStr, input);
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(ALGORITHM);
		javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory
				.getInstance(KFNAME);
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keyFactory
				.generateSecret(new javax.crypto.spec.DESKeySpec(triplet.key)));
		return cipher.doFinal(triplet.plaintext);
	}

	public static String DesStringGenerate__DECRYPT(String keyStr, String input)
			throws Exception {
		Triplet triplet = new Triplet(keyStr, input);
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(ALGORITHM);
		javax.crypto.SecretKeyFactory keyFactory = javax.crypto.SecretKeyFactory
				.getInstance(KFNAME);
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keyFactory
				.generateSecret(new javax.crypto.spec.DESKeySpec(triplet.key)));
		String result = toHex(cipher.doFinal(triplet.plaintext)).toUpperCase();
		return result;
	}

	private static class Triplet {
		private final byte[] key;
		private final byte[] plaintext;

		private Triplet(String keyStr, String input) {
			key = fromHex(keyStr);
			plaintext = fromHex(input);
		}
	}

	private static void arraycopy(byte[] srcbyte, int spos, byte[] desbyte,
			int destpos, int len) {
		if (desbyte == null || srcbyte == null)
			return;
		// Copying through a temporary buffer keeps the result correct when the source and
		// destination ranges overlap.
		byte[] temp = new byte[len];
		for (int i = 0; i < len; i++) {
			temp[i] = srcbyte[spos + i];
		}
		for (int i = 0; i < len; i++) {
			desbyte[destpos + i] = temp[i];
		}

	}

	/**
	 * @param data
	 *            要加密的数据
	 * @return 返回处理后的数据byte[]
	 */
	private static byte[] ByteDataFormat(byte[] data) {

		int len = data.length;
		// Always adds 1 to 8 zero bytes: 6 bytes get 2 (total 8), while 8 bytes get a full extra
		// block (total 16).
		int padlen = 8 - len % 8;
		int newlen = padlen + len;
		byte[] newdata = new byte[newlen];
		arraycopy(data, 0, newdata, 0, len);

		for (int i = len; i < newlen; i++) {
			newdata[i] = 0;
		}
		return newdata;
	}

	private static byte[] getKey(byte[] keyData) {
		int len = keyData.length;
		byte[] newdata = new byte[8];

		// Longer keys are cut to their first 8 bytes; shorter ones are zero-padded to exactly 8 by
		// ByteDataFormat.
		if (len >= 8) {
			arraycopy(keyData, 0, newdata, 0, 8);
		} else {
			newdata = ByteDataFormat(keyData);
			arraycopy(newdata, 0, newdata, 0, 8);
		}
		return newdata;
	}

	/**
	 * 
	 * @param key
	 *            密匙
	 * @param data
	 *            明文
	 * @return 密文
	 */
	public static String encrypt(String key, String data) throws Exception {

		// The key is read in the platform default charset while the data is UTF-8. "123456" pads
		// to one block and yields 16 hex characters.
		byte[] keybyte = getKey(key.getBytes());
		byte[] formatbyte = ByteDataFormat(data.getBytes("UTF-8"));

		return DesStringGenerate_ENCRYPT(toHex(keybyte), toHex(formatbyte));
	}

	/**
	 * 
	 * @param key
	 *            密匙
	 * @param data
	 *            密文
	 * @return 明文
	 */
	public static String decrypt(String key, String data) throws Exception {

		byte[] keybyte = getKey(key.getBytes());
		String desdata = DesStringGenerate__DECRYPT(toHex(keybyte), data);

		// strip the zero padding added by ByteDataFormat
		int index = desdata.indexOf("00");
		if (index == -1) {
		} else {
			// An odd index means the match spans two bytes, as in "300A" at index 1. Keeping up to
			// index+1 leaves whole bytes, here "30".
			if (index % 2 == 1) {
				desdata = desdata.substring(0, index + 1);
			} else {
				desdata = desdata.substring(0, index);
			}
		}

		return new String(fromHex(desdata), "UTF-8");
	}

	public static void main(String[] args) throws Exception{
		System.out.println(encrypt("YOUR_DES_KEY", "123456"));
		System.out.println(decrypt("YOUR_DES_KEY", "F578B63CEAE6954F"));
	}

}
