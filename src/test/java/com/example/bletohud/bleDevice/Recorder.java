/*
 * Records every service callback: each data, update and connect callback adds one line of text to
 * events, and await runs the main looper on the test thread until a line with the given prefix
 * appears. Lines are taken out as they are awaited, so the same prefix can be awaited again for a
 * later callback, while heard only looks.
 */
package com.example.bletohud.bleDevice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.bletohud.bleDevice.bean.HudPhone;
import com.example.bletohud.bleDevice.listener.OnAbsConnectListener;
import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.log.OBDActualTimeInfo;
import com.example.bletohud.bleDevice.log.OBDTripInfo;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.OTAInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each callback that the service makes as a line of text, as an app would see it.
 */
class Recorder extends OnAbsGetDataListener implements Update.UpdateMechine, Update.UpdateOBDMechine,
		Update.UpdateIAPMechine {
	/**
	 * Lines in arrival order; await removes what it matches, heard leaves the list as it is.
	 */
	final List<String> events = new ArrayList<String>();

	/**
	 * A separate object, because the connect callbacks have their own abstract class and Recorder
	 * already extends OnAbsGetDataListener.
	 */
	final OnAbsConnectListener connect = new OnAbsConnectListener() {
		public void onConnectting(String address) {
			events.add("connecting " + address);
		}

		public void onConnectSuccess(String address) {
			events.add("success " + address);
		}

		public void onConnectSuccessWithDevice(String name, String address) {
			events.add("device " + name + " " + address);
		}

		public void onConnectFailed(String message) {
			events.add("failed " + message);
		}
	};

	/**
	 * Delivers the callbacks until one starts with the prefix, and takes it from the list.
	 */
	String await(String prefix) throws InterruptedException {
		// About 10 s in all, in 10 ms steps.
		for (int i = 0; i < 1000; i++) {
			// Runs the callbacks queued on the main looper before each look at events.
			shadowOf(Looper.getMainLooper()).idle();
			for (String event : events) {
				if (event.startsWith(prefix)) {
					// Returning right after the remove keeps the for-each from going on over a
					// changed list, which would throw ConcurrentModificationException.
					events.remove(event);
					return event;
				}
			}
			Thread.sleep(10);
		}
		fail("no " + prefix + " in " + events);
		// Never reached, since fail throws an AssertionError.
		return null;
	}

	/**
	 * Does not idle the looper, so it sees only callbacks that have already run.
	 */
	boolean heard(String prefix) {
		for (String event : events) {
			if (event.startsWith(prefix))
				return true;
		}
		return false;
	}

	/**
	 * The otaMechine prefix keeps this apart from onGetOTAInfo's ota lines, though both carry an
	 * OTAInfo.
	 */
	public void getUpdate(OTAInfo otaInfo) {
		events.add("otaMechine " + otaInfo.isSuccess());
	}

	/**
	 * The HUD's OBD update state arrives here as text, while onOBDUpdate gets it as an int, so the
	 * prefixes differ.
	 */
	public void getUpdate(String state) {
		events.add("obdMechine " + state);
	}

	/**
	 * Progress as the service reports it; LinkTest expects 50 after the raw bytes 32000000.
	 */
	public void getIAPUpdate(int progress) {
		events.add("iap " + progress);
	}

	public void onGetFirmwareInfo(FirmwareInfo f) {
		events.add("firmware " + f.getModel() + " " + f.getHw() + " " + f.getVision() + " " + f.getProtocol() + " "
				+ f.getOBDModel() + " " + f.getOBDVision());
	}

	public void onGetOTAInfo(OTAInfo otaInfo) {
		events.add("ota " + otaInfo.isSuccess());
	}

	public void onGetTPMS(List<TPMS> tpmss) {
		String text = "tpms";
		// ID goes through Integer.toHexString, so it is lower case with no leading zeros.
		for (TPMS t : tpmss)
			text += " " + t.getPOS() + "/" + Integer.toHexString(t.getID()) + "/" + t.getKPA() + "/" + t.getTEMP() + "/" + t.getVBAT();
		events.add(text);
	}

	public void onGetHudLight(int level) {
		events.add("light " + level);
	}

	public void onGetSpeedRate(int rate) {
		events.add("rate " + rate);
	}

	public void unKnowData(String data) {
		events.add("unknown " + data);
	}

	public void onGetDiyData(String result) {
		events.add("diy " + result);
	}

	public void onGetOBD(String data) {
		events.add("obd " + data);
	}

	public void onGetPhoneNum(List<HudPhone> phones) {
		String text = "phones";
		// Each slot is written as index, colon, number, in list order.
		for (HudPhone p : phones)
			text += " " + p.getIndex() + ":" + p.getPhoneNum();
		events.add(text);
	}

	public void onCarInfo(int type) {
		events.add("car " + type);
	}

	public void onOBDUpdate(int state) {
		events.add("obdUpdate " + state);
	}

	public void onGetEngineTypeInfo(int type) {
		events.add("engine " + type);
	}

	/**
	 * The value prints as a double, so 12 shows as 12.0.
	 */
	public void onGetVoltageWarningThresholdValue(double value) {
		events.add("voltage " + value);
	}

	public void onGetWaterTemperatureWarningThresholdValue(int value) {
		events.add("water " + value);
	}

	public void onGetRotationRateWarningThresholdValue(int value) {
		events.add("rotation " + value);
	}

	public void onGetSpeedWarningThresholdValue(int value) {
		events.add("speed " + value);
	}

	public void onGetSpeedUnit(int unit) {
		events.add("unit " + unit);
	}

	public void onGetBuzzerSwitch(boolean on) {
		events.add("buzzer " + on);
	}

	public void onGetOBDActualTimeInfo(OBDActualTimeInfo o) {
		// Only some of the fields, in a fixed order; the float fields print with a decimal point.
		events.add("actual " + o.batteryVoltage + " " + o.engineSpeed + " " + o.runningSpeed + " " + o.coolantTemperature + " "
				+ o.instantaneousFuelConsumption + " " + o.theFuelConsumption + " " + o.accumulatedFuelConsumption + " "
				+ o.thisDriveMileage + " " + o.totalDriveMileage + " " + o.workingTemperatureOfEquipment + " "
				+ o.numberOfAcceleratedDeceleration);
	}

	public void onGetOBDTripInfo(OBDTripInfo o) {
		// Only some of the trip fields are printed, in a fixed order.
		events.add("trip " + o.maximumEngineSpeed + " " + o.minimumEngineSpeed + " " + o.maximumRuningSpeed + " "
				+ o.totalDriveMileage + " " + o.accumulatedFuelConsumption + " " + o.numberOfAcceleratedDeceleration);
	}

	public void onGetTirePressureMaximumWarningThresholdValue(int value) {
		events.add("tireMax " + value);
	}

	public void onGetTirePressureMinimumWarningThresholdValue(int value) {
		events.add("tireMin " + value);
	}

	public void onGetTireTemperatureWarningThresholdValue(int value) {
		events.add("tireTemp " + value);
	}

	public void onGetBuzzerSpeedSwitch(boolean on) {
		events.add("buzzerSpeed " + on);
	}

	public void onGetBuzzerTirePressureSwitch(boolean on) {
		events.add("buzzerTire " + on);
	}

	public void onGetShowRotationRateSwitch(boolean on) {
		events.add("showRotation " + on);
	}

	public void onGetShowOilConsumptionSwitch(boolean on) {
		events.add("showOil " + on);
	}

	public void onGetShowTirePressureSwitch(boolean on) {
		events.add("showTire " + on);
	}

	public void onGetDormantLevel(int level) {
		events.add("dormancy " + level);
	}
}
