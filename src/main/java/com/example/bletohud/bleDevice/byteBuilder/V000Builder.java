/*
 * Adds nothing to BuildByteMethod, so these HUDs get the shared frame layout and commands
 * unchanged.
 */
package com.example.bletohud.bleDevice.byteBuilder;

import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.BuildByteMethod;

/**
 * Frames for the HUDs that report no known PROTOCOL (the lowest version).
 */
public class V000Builder extends BuildByteMethod {

	public V000Builder(BluetoothChatService.DataHandler dataHandler) {
		super(dataHandler);
	}
}
