/*
 * Mutable holder for one tyre, filled through its setters and delivered in the list given to
 * onGetTPMS; Recorder prints ID in hex.
 */
package com.example.bletohud.bleDevice.recevie;

/**
 * One tyre of a tyre-pressure reply.
 */
public class TPMS {
	private int POS;
	private int ID;
	private int KPA;
	private int TEMP;
	private int VBAT;

	public int getPOS() {
		return POS;
	}

	public void setPOS(int POS) {
		this.POS = POS;
	}

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getKPA() {
		return KPA;
	}

	public void setKPA(int KPA) {
		this.KPA = KPA;
	}

	public int getTEMP() {
		return TEMP;
	}

	public void setTEMP(int TEMP) {
		this.TEMP = TEMP;
	}

	public int getVBAT() {
		return VBAT;
	}

	public void setVBAT(int VBAT) {
		this.VBAT = VBAT;
	}
}
