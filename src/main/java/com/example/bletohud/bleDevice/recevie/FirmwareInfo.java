/*
 * Immutable holder of the strings read from the HUD's info; LinkTest's info
 * MODEL:H2,HW:1.7.0,FW:1.3.1,PROTOCOL:2.2.2,OBDV:M2_1.1.0 reads back as H2, 1.7.0, 1.3.1, 2.2.2,
 * M2 and 1.1.0.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * The HUD's firmware info, from its 0x0E reply.
 */
public class FirmwareInfo {
	private String model;
	private String hw;
	/**
	 * Holds the FW value, 1.3.1 in LinkTest.
	 */
	private String vision;
	/**
	 * LinkTest shows that 2.2.2 here selects V222Builder.
	 */
	private String protocol;
	private String other;
	/**
	 * OBDModel and OBDVision are the two halves of OBDV split at the underscore: M2 and 1.1.0.
	 */
	private String OBDModel;
	private String OBDVision;

	public FirmwareInfo(String model, String hw, String vision, String protocol, String other,
			String OBDModel, String OBDVision) {
		this.model = model;
		this.hw = hw;
		this.vision = vision;
		this.protocol = protocol;
		this.other = other;
		this.OBDModel = OBDModel;
		this.OBDVision = OBDVision;
	}

	public String getModel() {
		return model;
	}

	public String getHw() {
		return hw;
	}

	public String getVision() {
		return vision;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getOther() {
		return other;
	}

	public String getOBDModel() {
		return OBDModel;
	}

	public String getOBDVision() {
		return OBDVision;
	}
}
