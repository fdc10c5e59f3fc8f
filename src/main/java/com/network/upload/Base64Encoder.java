/*
 * Encodes a string's UTF-8 bytes as Base64 with '=' padding, breaking the output into lines of at
 * most 76 characters joined by CRLF. HttpUploader uses it for proxy credentials.
 */
package com.network.upload;

public final class Base64Encoder {

	public static String encode(String msg) {
		String encoded = "";
		byte[] bytes;
		try {
			bytes = msg.getBytes("UTF-8");
		} catch (Exception e) {
			bytes = msg.getBytes();
		}
		// padCount is the 0, 1 or 2 zero bytes needed to reach a multiple of 3: 4 bytes gives
		// 3-1=2, while 3 bytes gives 3%3=0.
		int padCount = 3 - (bytes.length % 3);
		padCount = padCount % 3;
		byte[] padded = new byte[padCount + bytes.length];
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		final String BASELIST = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		for (int x = 0; x < padded.length; x += 3) {
			int a1 = padded[x] & 0xff;
			int a2 = padded[x + 1] & 0xff;
			int a3 = padded[x + 2] & 0xff;
			// Packs three bytes into 24 bits, and each 6-bit group, from the top down, then
			// indexes BASELIST.
			int triple = (a1 << 16) + (a2 << 8) + a3;
			encoded = encoded + BASELIST.charAt((triple >> 18) & 0x3f);
			encoded = encoded + BASELIST.charAt((triple >> 12) & 0x3f);
			encoded = encoded + BASELIST.charAt((triple >> 6) & 0x3f);
			encoded = encoded + BASELIST.charAt(triple & 0x3f);
		}
		// Each pad byte turns one output char into '=', so "ab" encodes as "YWI=".
		String unpadded = encoded.substring(0, encoded.length() - padCount);
		String withPadding = unpadded + "==".substring(0, padCount);
		encoded = "";
		int lineLength = 0;
		int start = 0;
		int lineWidth = 76;
		// 每76个字符换一行
		for (start = 0; start < withPadding.length(); start = start + lineLength) {
			lineLength = Math.min(lineWidth, withPadding.length() - start);
			encoded = encoded + withPadding.substring(start, start + lineLength);
			encoded = encoded + "\r\n";
		}
		// trim drops the CRLF appended after the last line, so a short input has no line break and
		// an empty input gives "".
		return encoded.trim();

	}
}
