/*
 * Wraps one BluetoothDevice, set once by the constructor and read through getDevice; LinkTest
 * passes one to bundBeforeConn.
 */
package com.example.bletohud.bleDevice;

import android.bluetooth.BluetoothDevice;

/**
 * A found HUD, as the scan hands it to the app.
 */
public class BleDevice {
	private BluetoothDevice device;

	public BleDevice(BluetoothDevice device) {
		this.device = device;
	}

	public BluetoothDevice getDevice() {
		return device;
	}
}
