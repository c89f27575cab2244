/*
 * Hex formatting of byte arrays, used for HUD frames and for the tests' checks on received bytes.
 */
package com.example.bletohud.bleDevice.utils;

/**
 * Byte helpers.
 */
public class AesUtil {

	/**
	 * The bytes as upper-case hex, two characters a byte, no separators.
	 */
	public static String parseByte2HexStr(byte[] buf) {
		return parseByte2HexnStr(buf, buf.length);
	}

	/**
	 * The first n bytes as upper-case hex, two characters a byte.
	 */
	public static String parseByte2HexnStr(byte[] buf, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			// The mask makes the byte unsigned: 0xA5 is -91 as a byte and would print as FFFFFFA5
			// without it; an n beyond buf.length throws.
			sb.append(String.format("%02X", buf[i] & 0xFF));
		}
		return sb.toString();
	}
}
