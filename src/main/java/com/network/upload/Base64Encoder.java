package com.network.upload;

public final class Base64Encoder {

	public static String encode(String msg) {
		String per = "";
		byte[] tmp2;
		try {
			tmp2 = msg.getBytes("UTF-8");
		} catch (Exception e) {
			tmp2 = msg.getBytes();
		}
		// Zero bytes pad the input to a multiple of 3; for 4 bytes, 3 - 1 = 2 pad bytes, and for 6
		// bytes, (3 - 0) % 3 = 0.
		int nl3 = 3 - (tmp2.length % 3);
		nl3 = nl3 % 3;
		byte[] tmp = new byte[nl3 + tmp2.length];
		System.arraycopy(tmp2, 0, tmp, 0, tmp2.length);
		final String BASELIST = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
		for (int x = 0; x < tmp.length; x += 3) {
			int a1 = tmp[x] & 0xff;
			int a2 = tmp[x + 1] & 0xff;
			int a3 = tmp[x + 2] & 0xff;
			int b1 = (a1 << 16) + (a2 << 8) + a3;
			per = per + BASELIST.charAt((b1 >> 18) & 0x3f);
			per = per + BASELIST.charAt((b1 >> 12) & 0x3f);
			per = per + BASELIST.charAt((b1 >> 6) & 0x3f);
			per = per + BASELIST.charAt(b1 & 0x3f);
		}
		// Each pad byte turns one output char into '=', so "ab" encodes as "YWI".
		String prry = per.substring(0, per.length() - nl3);
		String prry2 = prry + "==".substring(0, nl3);
		per = "";
		int nl4 = 0;
		int A = 0;
		int zz = 76;
		// 每76个字符换一行
		for (A = 0; A < prry2.length(); A = A + nl4) {
			nl4 = Math.min(zz, prry2.length() - A);
			per = per + prry2.substring(A, A + nl4);
			per = per + "\r\n";
		}
		// The trim drops the final CRLF, so output of 76 chars or less has no line break.
		return per.trim();

	}
}
