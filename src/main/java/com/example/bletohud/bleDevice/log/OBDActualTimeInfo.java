/*
 * Plain public fields with no logic, passed to onGetOBDActualTimeInfo; the float fields hold
 * readings with a fraction, the int fields whole values.
 */
package com.example.bletohud.bleDevice.log;

/**
 * OBD engine parameters: live (type 01) or frozen at a fault (type 02).
 */
public class OBDActualTimeInfo {
	public float batteryVoltage;
	public int engineSpeed;
	public int runningSpeed;
	public int throttleOpening;
	public int engineLoad;
	public int coolantTemperature;
	public int residualOil;
	public float instantaneousFuelConsumption;
	public int averageFuelConsumption;
	public float theFuelConsumption;
	public int accumulatedFuelConsumption;
	public float thisDriveMileage;
	public int totalDriveMileage;
	public int thisRunTime;
	public int numberOfCurrentFaultCodes;
	public int workingTemperatureOfEquipment;
	public int numberOfAccelerations;
	public int numberOfAcceleratedDeceleration;
}
