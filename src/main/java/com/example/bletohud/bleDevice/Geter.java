/*
 * Query sender whose replies are not returned but decoded later by the service and passed to
 * whichever listener it holds at that moment.
 */
package com.example.bletohud.bleDevice;

import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;

/**
 * Sends queries to the HUD; the replies reach the service's recevieDataListener.
 */
public class Geter extends Sender {

	public Geter(BluetoothChatService service, BluetoothChatService.DataHandler dataHandler) {
		super(service, dataHandler);
	}

	/**
	 * @param listener becomes the service's recevieDataListener, unless it is null
	 * @return whether the query was queued
	 */
	public boolean getHUDInfo(OnAbsGetDataListener listener) {
		// The listener is shared by the whole service, so replacing it redirects every later
		// reply, not only this one; a null keeps the listener set before.
		if (listener != null)
			service.recevieDataListener = listener;
		return byteBuilder.getHUDInfo();
	}
}
