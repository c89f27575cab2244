/*
 * Passes the DataHandler up and adds no commands, so frames match the shared layout exactly.
 */
package com.example.bletohud.bleDevice.byteBuilder;

import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.BuildByteMethod;

/**
 * Frames for the HUDs that report PROTOCOL 2.2.2S.
 */
public class V22SBuilder extends BuildByteMethod {

	public V22SBuilder(BluetoothChatService.DataHandler dataHandler) {
		super(dataHandler);
	}
}
