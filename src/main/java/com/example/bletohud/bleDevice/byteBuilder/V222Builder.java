/*
 * LinkTest checks that a HUD reporting PROTOCOL:2.2.2 leaves this builder in the service's
 * byteBuilder.
 */
package com.example.bletohud.bleDevice.byteBuilder;

import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.BuildByteMethod;

/**
 * Frames for the HUDs that report PROTOCOL 2.2.2.
 */
public class V222Builder extends BuildByteMethod {

	public V222Builder(BluetoothChatService.DataHandler dataHandler) {
		super(dataHandler);
	}
}
