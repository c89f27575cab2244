/*
 * One callback per kind of HUD reply, each with an empty body, so a subclass overrides only what
 * it needs and the rest are dropped silently. The service holds a single instance in
 * recevieDataListener, and Geter.getHUDInfo can swap it, after which every reply goes to the new
 * one. Many replies come as a pair: a result callback and a matching Failed callback with no
 * arguments.
 */
package com.example.bletohud.bleDevice.listener;

import com.example.bletohud.bleDevice.bean.HudPhone;
import com.example.bletohud.bleDevice.bean.HudState;
import com.example.bletohud.bleDevice.log.OBDActualTimeInfo;
import com.example.bletohud.bleDevice.log.OBDTripInfo;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

import java.util.List;

/**
 * The HUD's replies, decoded by BluetoothChatService; override only what you need.
 */
public abstract class OnAbsGetDataListener {
	/**
	 * HudLink shows that one connect leads to three of these, so expect repeated calls with the
	 * same info.
	 */
	public void onGetFirmwareInfo(FirmwareInfo firmwareInfo) {
	}

	public void onGetFirmwareInfoFailed() {
	}

	public void onGetOTAInfo(OTAInfo otaInfo) {
	}

	public void onGetOTAInfoFailed() {
	}

	/**
	 * One TPMS per tyre record; Example's 0x0D frame carries two 9-byte records.
	 */
	public void onGetTPMS(List<TPMS> tpmss) {
	}

	public void onGetTPMSFailed() {
	}

	public void onGetHudLight(int level) {
	}

	public void onGetHudLightFailed() {
	}

	public void onGetSpeedRate(int rate) {
	}

	public void onGetSpeedRateFailed() {
	}

	public void dataError(String error) {
	}

	public void unKnowData(String data) {
	}

	public void onGetDiyData(String result) {
	}

	public void onGetDiyDataFailed() {
	}

	public void onGetOBD(String data) {
	}

	public void onGetOBDFailed() {
	}

	public void onGetPhoneNum(List<HudPhone> phones) {
	}

	public void onHudState(HudState hudState) {
	}

	public void onCarInfo(int type) {
	}

	public void onOBDUpdate(int state) {
	}

	public void onGetEngineTypeInfo(int type) {
	}

	/**
	 * The only threshold passed as a double; the other thresholds arrive as ints.
	 */
	public void onGetVoltageWarningThresholdValue(double value) {
	}

	public void onGetWaterTemperatureWarningThresholdValue(int value) {
	}

	public void onGetRotationRateWarningThresholdValue(int value) {
	}

	public void onGetSpeedWarningThresholdValue(int value) {
	}

	public void onGetSpeedUnit(int unit) {
	}

	public void onGetBuzzerSwitch(boolean on) {
	}

	/**
	 * The same type carries both live readings and readings frozen at a fault.
	 */
	public void onGetOBDActualTimeInfo(OBDActualTimeInfo info) {
	}

	public void onGetOBDTripInfo(OBDTripInfo info) {
	}

	public void onGetTirePressureMaximumWarningThresholdValue(int value) {
	}

	public void onGetTirePressureMinimumWarningThresholdValue(int value) {
	}

	public void onGetTireTemperatureWarningThresholdValue(int value) {
	}

	public void onGetBuzzerSpeedSwitch(boolean on) {
	}

	public void onGetBuzzerTirePressureSwitch(boolean on) {
	}

	public void onGetShowRotationRateSwitch(boolean on) {
	}

	public void onGetShowOilConsumptionSwitch(boolean on) {
	}

	public void onGetShowTirePressureSwitch(boolean on) {
	}

	public void onGetDormantLevel(int level) {
	}
}
