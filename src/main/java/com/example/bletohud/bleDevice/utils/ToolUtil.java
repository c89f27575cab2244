/*
 * Static converters from the hex text and bytes of HUD replies to numbers, plus one link-state
 * flag shared through a static field.
 */
package com.example.bletohud.bleDevice.utils;

import java.math.BigDecimal;

/**
 * Number helpers for the HUD's replies.
 */
public class ToolUtil {
	/** True while the link is down. */
	public static boolean hasKill;

	/** Four bytes, big-endian. */
	public static int byteArrayToInt(byte[] b) {
		// Each byte is masked before the shift, else a negative byte would sign-extend over the
		// higher bytes; b needs at least 4 bytes.
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/** The hex's unsigned value. */
	public static int hex2number(String hex) {
		// The cast keeps the low 32 bits: FFFFFFFF parses to 4294967295 and becomes -1.
		return (int) hex2numberLong(hex);
	}

	public static long hex2numberLong(String hex) {
		// Throws NumberFormatException on empty or non-hex text; a leading minus sign is accepted.
		return Long.parseLong(hex, 16);
	}

	/**
	 * The hex's unsigned value times the factor, with the factor's decimal places:
	 * "30D4" and 0.001 give "12.500".
	 */
	public static String hex2numberAndFix(String hex, float factor) {
		// String.valueOf turns 0.001f into exactly 0.001, and stripping zeros sets the scale: 10f
		// gives 1E+1, so hex 05 comes out as 50.
		BigDecimal fix = new BigDecimal(String.valueOf(factor)).stripTrailingZeros();
		return fix.multiply(BigDecimal.valueOf(hex2numberLong(hex))).toPlainString();
	}

	//油耗
	public static String hex2numberAndFixOil(String hex, float factor) {
		return hex2numberAndFix(hex, factor);
	}

	/** One byte read as signed: "F6" gives "-10". */
	public static String parseHex2(String hex) {
		return String.valueOf((byte) Integer.parseInt(hex, 16));
	}
}
