/*
 * Feeds replies from the HUD end of a connected link, as whole frames or raw byte runs, and checks
 * the line the recorder logs for each reply the service decodes. connectTheHud registers the
 * recorder as both update listeners before any test sends. Each check waits for a line by its
 * prefix, and a later reply that is awaited shows that every earlier frame has been handled.
 */
package com.example.bletohud.bleDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.example.bletohud.bleDevice.bean.HudState;

import org.junit.Before;
import org.junit.Test;

/**
 * Each reply that the read loop decodes, and how it finds frames in the byte stream.
 */
public class ReplyTest extends HudLink {
	/**
	 * A whole frame as sendFrame(0x51, 03) builds it: header, length 0x0E = 13 + 1 payload byte,
	 * four zero bytes, command 51, payload 03, and eight zero bytes, 22 bytes in all.
	 */
	static final String LIGHT_FRAME = "A55A37C30000000E000000005103" + "0000000000000000";
	static final String RATE_FRAME = "A55A37C30000000E000000005005" + "0000000000000000";
	static final String ENGINE = "30D40BB83C141E005A320384" + "08007B0000138804D20001E2400E1002F60507";

	@Before
	public void connectTheHud() throws Exception {
		connect();
		service.setUpdateMechine((Update.UpdateMechine) recorder);
		service.setUpdateMechine((Update.UpdateOBDMechine) recorder);
	}

	@Test
	public void updates() throws Exception {
		hud.sendFrame(0xF0, fromHex("000000"));
		// The trailing space keeps this prefix from matching the otaMechine line.
		assertEquals("ota true", recorder.await("ota "));
		assertEquals("otaMechine true", recorder.await("otaMechine"));
		hud.sendFrame(0xF0, fromHex("000001"));
		assertEquals("ota false", recorder.await("ota "));
		assertEquals("otaMechine false", recorder.await("otaMechine"));

		hud.sendFrame(0xF2, fromHex("000005"));
		assertEquals("obdUpdate 5", recorder.await("obdUpdate"));
		assertEquals("obdMechine 5", recorder.await("obdMechine"));
	}

	@Test
	public void tyresBrightnessAndSpeedRate() throws Exception {
		// There are two 9-byte tyre entries, each an index, a 4-byte id printed in hex without
		// leading zeros, then 0x00DC = 220, 0x1E = 30 and 0x2D = 45. In the second entry 0xF6 is
		// expected as -10, and the trailing FFFF gives no third tyre.
		hud.sendFrame(0x0D, fromHex("010A0B0C0D00DC1E2D" + "020102030400E6F62C" + "FFFF"));
		assertEquals("tpms 1/a0b0c0d/220/30/45 2/1020304/230/-10/44", recorder.await("tpms"));
		hud.sendFrame(0x51, fromHex("03"));
		assertEquals("light 3", recorder.await("light"));
		hud.sendFrame(0x50, fromHex("05"));
		assertEquals("rate 5", recorder.await("rate"));
	}

	@Test
	public void obd() throws Exception {
		hud.sendFrame(0x0B, fromHex("01" + ENGINE));
		// Sub-type 01 also reports the whole frame in hex, trailing zeros included: 0x2D = 45 is
		// 13 plus the 32-byte payload.
		assertEquals("obd A55A37C30000002D000000000B01" + ENGINE + "0000000000000000", recorder.await("obd"));
		// The leading 0x30D4 = 12500 is expected back as 12.5.
		assertEquals("actual 12.5 3000 60 90 9.0 12.3 5000 0.1234 123456 -10 7", recorder.await("actual"));
		hud.sendFrame(0x0B, fromHex("02" + ENGINE));
		assertEquals("actual 12.5 3000 60 90 9.0 12.3 5000 0.1234 123456 -10 7", recorder.await("actual"));
		hud.sendFrame(0x0B, fromHex("030FA002BC783C05001000200001E240000013880E10010203"));
		assertEquals("trip 4000 700 120 123456 5000 3", recorder.await("trip"));
	}

	@Test
	public void customDataAndNumberPlates() throws Exception {
		hud.sendFrame(0xEE, fromHex("00"));
		assertEquals("diy 发送自定义数据成功", recorder.await("diy"));
		hud.sendFrame(0xEE, fromHex("01"));
		assertEquals("diy 发送自定义数据失败", recorder.await("diy"));

		// There are two 19-byte entries, each an index byte and an 11-digit number, and three more
		// bytes, 41 in all.
		byte[] plates = new byte[2 * 19 + 3];
		plates[0] = 1;
		System.arraycopy("13800000000".getBytes(), 0, plates, 1, 11);
		plates[19] = 2;
		System.arraycopy("13912345678".getBytes(), 0, plates, 20, 11);
		hud.sendFrame(0x5A, plates);
		assertEquals("phones 1:13800000000 2:13912345678", recorder.await("phones"));

		// A 37-byte payload must give no phones line; the light reply awaited next shows that it
		// was handled.
		hud.sendFrame(0x5A, new byte[58 - 21]);
		hud.sendFrame(0x51, fromHex("03"));
		recorder.await("light");
		assertFalse(recorder.heard("phones"));
	}

	@Test
	public void hudState() throws Exception {
		hud.sendFrame(0x53, fromHex("150007"));
		assertEquals("car 7", recorder.await("car"));
		hud.sendFrame(0x53, fromHex("160002"));
		assertEquals("engine 2", recorder.await("engine"));
		hud.sendFrame(0x53, fromHex("130001"));
		assertEquals("unit 1", recorder.await("unit"));
		hud.sendFrame(0x53, fromHex("240003"));
		assertEquals("dormancy 3", recorder.await("dormancy"));

		// Bits 0x01, 0x04 and 0x10 are on.
		int[] types = {HudState.HUD_BUZZER, HudState.HUD_SPEED, HudState.HUD_TIRE, HudState.HUD_ROATE,
				HudState.HUD_OIL_Show, HudState.HUD_Tire_Show};
		String[] heard = {"buzzer true", "buzzerSpeed false", "buzzerTire true", "showRotation true",
				"showOil false", "showTire false"};
		// The same reply, 0x0015, is expected to read differently for each SwitchType, so the
		// field is set before each send.
		for (int i = 0; i < types.length; i++) {
			service.SwitchType = types[i];
			hud.sendFrame(0x53, fromHex("010015"));
			// Cutting at the space and adding one back keeps "buzzer " from matching buzzerSpeed
			// or buzzerTire.
			assertEquals(heard[i], recorder.await(heard[i].split(" ")[0] + " "));
		}
	}

	@Test
	public void warningThresholds() throws Exception {
		// Each reply is a sub-type byte and a 2-byte value, e.g. 0x1F40 = 8000 is expected as
		// rotation 8000.
		String[] replies = {"0030D4", "010064", "021F40", "030078", "10012C", "1100B4", "120050"};
		String[] heard = {"voltage 12.5", "water 100", "rotation 8000", "speed 120", "tireMax 300", "tireMin 180",
				"tireTemp 80"};
		for (int i = 0; i < replies.length; i++) {
			hud.sendFrame(0x32, fromHex(replies[i]));
			assertEquals(heard[i], recorder.await(heard[i].split(" ")[0] + " "));
		}
	}

	@Test
	public void unknownCommandGivesItsPayload() throws Exception {
		hud.sendFrame(0x77, fromHex("ABCD"));
		// Only the payload is expected, without the eight zero bytes after it.
		assertEquals("unknown ABCD", recorder.await("unknown"));
	}

	@Test
	public void framesAreFoundInTheStream() throws Exception {
		// These 10 bytes end inside the header fields; the pause lets the halves arrive in
		// separate reads.
		hud.sendRaw(fromHex(LIGHT_FRAME.substring(0, 20)));
		Thread.sleep(100);
		hud.sendRaw(fromHex(LIGHT_FRAME.substring(20)));
		assertEquals("light 3", recorder.await("light"));

		hud.sendRaw(fromHex(LIGHT_FRAME + RATE_FRAME));
		recorder.await("light 3");
		recorder.await("rate 5");

		// The stray A5 is not followed by the rest of the header, so it must be skipped.
		hud.sendRaw(fromHex("01A500" + RATE_FRAME));
		recorder.await("rate 5");

		// A bad length, then a frame cut short: the next frame is decoded all the same.
		hud.sendRaw(fromHex("A55A37C300000005" + LIGHT_FRAME));
		recorder.await("light 3");
		hud.sendRaw(fromHex("A55A37C30000000E00000000" + LIGHT_FRAME));
		recorder.await("light 3");

		// Sub-type 01 with one data byte still gives the raw obd line but no actual line, and the
		// link must stay connected.
		hud.sendFrame(0x0B, fromHex("0102"));
		recorder.await("obd");
		hud.sendFrame(0x50, fromHex("05"));
		recorder.await("rate 5");
		assertFalse(recorder.heard("actual"));
		assertEquals(BluetoothChatService.STATE_CONNECTED, service.getState());
	}
}
