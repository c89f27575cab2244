/*
 * Three one-method callback interfaces; one class can implement all three, since the two getUpdate
 * methods differ by parameter type.
 */
package com.example.bletohud.bleDevice;

import com.example.bletohud.bleDevice.recevie.OTAInfo;

/**
 * The update callbacks that the app hands to BluetoothChatService.
 */
public class Update {
	//OTA升级回调
	public interface UpdateMechine {
		void getUpdate(OTAInfo otaInfo);
	}

	//OBD升级回调, the HUD's status code as text
	public interface UpdateOBDMechine {
		void getUpdate(String state);
	}

	//IAP升级进度
	public interface UpdateIAPMechine {
		void getIAPUpdate(int progress);
	}
}
