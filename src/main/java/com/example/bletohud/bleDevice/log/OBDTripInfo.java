/*
 * Public int fields only, passed to onGetOBDTripInfo; unlike OBDActualTimeInfo, mileage and fuel
 * are whole numbers here.
 */
package com.example.bletohud.bleDevice.log;

/**
 * OBD parameters of a finished trip (type 03).
 */
public class OBDTripInfo {
	public int maximumEngineSpeed;
	public int minimumEngineSpeed;
	public int maximumRuningSpeed;
	public int averageRuningSpeed;
	public int maximumAcceleration;
	public int thisDriveMileage;
	public int theFuelConsumption;
	public int totalDriveMileage;
	public int accumulatedFuelConsumption;
	public int thisRunTime;
	public int numberOfStartups;
	public int numberOfAccelerations;
	public int numberOfAcceleratedDeceleration;
}
