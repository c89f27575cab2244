/*
 * Inherits every frame from BuildByteMethod unchanged; it only passes the DataHandler to the base
 * class.
 */
package com.example.bletohud.bleDevice.byteBuilder;

import com.example.bletohud.bleDevice.BluetoothChatService;
import com.example.bletohud.bleDevice.BuildByteMethod;

/**
 * Frames for the HUDs that report PROTOCOL 2.2.0 or 2.2.1.
 */
public class V221Builder extends BuildByteMethod {

	public V221Builder(BluetoothChatService.DataHandler dataHandler) {
		super(dataHandler);
	}
}
