/*
 * Decodes the HUD's phone-slot reply, given as hex text, into HudPhone objects; the fields are set
 * only inside getInstanceNew, so callers can only read them.
 */
package com.example.bletohud.bleDevice.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One electronic number plate slot: its slot number and phone number.
 */
public class HudPhone {
	private int index;
	private String phoneNum;

	public int getIndex() {
		return index;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	/**
	 * @param frameHex the whole 0x5a reply as hex. Its payload, between the 13-byte head and the
	 * 8 tail bytes, is a run of 19-byte records: the slot, then the number in ASCII padded with
	 * 00. Leftover bytes that fill no record are ignored.
	 */
	public static List<HudPhone> getInstanceNew(String frameHex) {
		List<HudPhone> phones = new ArrayList<HudPhone>();
		// Hex has two characters a byte, so 13 * 2 and 8 * 2 cut off the head and the tail; a
		// string shorter than 42 characters makes substring throw.
		String data = frameHex.substring(13 * 2, frameHex.length() - 8 * 2);
		int count = data.length() / (19 * 2);
		for (int i = 0; i < count; i++) {
			// Record i covers characters 38i to 38i + 38; with a 40-byte payload, count is 2 and
			// the last 2 bytes are skipped.
			String record = data.substring(i * 38, i * 38 + 38);
			HudPhone phone = new HudPhone();
			phone.index = Integer.parseInt(record.substring(0, 2), 16);
			StringBuilder num = new StringBuilder();
			for (int j = 2; j < 38; j += 2) {
				int ch = Integer.parseInt(record.substring(j, j + 2), 16);
				// Every 00 byte is skipped, not only trailing padding, and each other byte is cast
				// to one char.
				if (ch != 0)
					num.append((char) ch);
			}
			phone.phoneNum = num.toString();
			phones.add(phone);
		}
		return phones;
	}
}
