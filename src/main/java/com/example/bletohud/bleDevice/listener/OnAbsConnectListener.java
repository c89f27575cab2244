/*
 * Four connection callbacks with empty bodies; LinkTest shows that a failed socket and a dropped
 * link both arrive as onConnectFailed with the text 连接断开.
 */
package com.example.bletohud.bleDevice.listener;

/**
 * Connection callbacks of BluetoothChatService; override only what you need.
 */
public abstract class OnAbsConnectListener {
	public void onConnectting(String address) {
	}

	public void onConnectSuccess(String address) {
	}

	public void onConnectSuccessWithDevice(String name, String address) {
	}

	public void onConnectFailed(String message) {
	}
}
