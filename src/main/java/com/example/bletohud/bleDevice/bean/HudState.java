/*
 * Holds six int selectors, numbered 1 to 6; OnAbsGetDataListener also has one boolean callback per
 * switch, beside onHudState.
 */
package com.example.bletohud.bleDevice.bean;

/**
 * HUD state. The switch selectors: the caller puts one in the service's SwitchType before a
 * switch query, and the reply's bit for that switch is reported.
 */
public class HudState {
	public static final int HUD_BUZZER = 1;      //蜂鸣器开关
	public static final int HUD_SPEED = 2;       //蜂鸣器速度告警开关
	public static final int HUD_TIRE = 3;        //蜂鸣器胎压告警开关
	public static final int HUD_ROATE = 4;       //发动机转速显示开关
	public static final int HUD_OIL_Show = 5;    //油耗显示开关
	public static final int HUD_Tire_Show = 6;   //胎压显示开关
}
