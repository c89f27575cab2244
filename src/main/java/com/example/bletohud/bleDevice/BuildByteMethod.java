/*
 * Every request goes through send, which lays out the whole frame and queues it on the DataHandler
 * as an MSG_REQUEST message whose obj is the byte array. The DataHandler does the write when it
 * handles that message, so a true result means queued, not delivered.
 */
package com.example.bletohud.bleDevice;

import android.os.Message;

/**
 * Builds the frames sent to the HUD and queues them on the DataHandler, which writes them.
 * A frame: A5 5A 37 C3, a 4-byte big-endian length (13 + payload length), 4 bytes 00,
 * the command byte, the payload, 8 bytes 00.
 */
public abstract class BuildByteMethod {
	private BluetoothChatService.DataHandler dataHandler;

	public BuildByteMethod(BluetoothChatService.DataHandler dataHandler) {
		this.dataHandler = dataHandler;
	}

	/**
	 * Queries the HUD's firmware info (command 0x0E, empty payload).
	 * @return whether the frame was queued
	 */
	public boolean getHUDInfo() {
		return send(0x0E, new byte[0]);
	}

	private boolean send(int cmd, byte[] payload) {
		// 21 fixed bytes plus the payload; bytes 8 to 11 and the 8-byte tail stay zero because
		// Java zero-fills new arrays.
		byte[] frame = new byte[21 + payload.length];
		frame[0] = (byte) 0xA5;
		frame[1] = (byte) 0x5A;
		frame[2] = (byte) 0x37;
		frame[3] = (byte) 0xC3;
		// The length counts every byte after the length field: 4 zero bytes, the command, the
		// payload and the 8-byte tail. For getHUDInfo it is 13, giving 00 00 00 0D, and the whole
		// frame equals the QUERY hex in HudLink.
		int len = 13 + payload.length;
		frame[4] = (byte) (len >> 24);
		frame[5] = (byte) (len >> 16);
		frame[6] = (byte) (len >> 8);
		frame[7] = (byte) len;
		frame[12] = (byte) cmd;
		System.arraycopy(payload, 0, frame, 13, payload.length);
		Message message = dataHandler.obtainMessage(BluetoothChatService.MSG_REQUEST);
		message.obj = frame;
		return dataHandler.sendMessage(message);
	}
}
