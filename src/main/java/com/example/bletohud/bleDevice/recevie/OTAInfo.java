/*
 * Immutable success flag, passed both to onGetOTAInfo and to UpdateMechine.getUpdate.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * The result of an OTA update.
 */
public class OTAInfo {
	private boolean success;

	public OTAInfo(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}
}
