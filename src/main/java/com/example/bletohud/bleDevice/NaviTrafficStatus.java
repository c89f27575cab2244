/*
 * Lengths are relative: BitmapTest shows each stretch's share of the strip height follows its
 * length.
 */
package com.example.bletohud.bleDevice;

/**
 * One stretch of a route: its length and its traffic status
 * (0 unknown, 1 clear, 2 slow, 3 jammed, 4 very jammed).
 */
public class NaviTrafficStatus {
	public int length;
	public int status;
}
