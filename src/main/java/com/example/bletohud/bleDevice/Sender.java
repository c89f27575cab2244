/*
 * Base of the request classes; byteBuilder starts null, so setDataBuilder must run before any
 * request or the request throws a NullPointerException.
 */
package com.example.bletohud.bleDevice;

/**
 * Sends requests to the HUD through the frame builder of the HUD's protocol.
 */
public class Sender {
	BluetoothChatService service;
	BuildByteMethod byteBuilder;

	/**
	 * The builder holds the DataHandler that writes the frames, so it is not kept here.
	 */
	public Sender(BluetoothChatService service, BluetoothChatService.DataHandler dataHandler) {
		this.service = service;
	}

	public void setDataBuilder(BuildByteMethod byteBuilder) {
		this.byteBuilder = byteBuilder;
	}
}
