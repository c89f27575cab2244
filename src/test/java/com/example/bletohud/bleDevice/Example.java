/*
 * Runs the whole path from an app's side under Robolectric: grants BLUETOOTH_CONNECT, turns the
 * adapter on, ties a HudStandIn to a shadow device, connects, then waits for callbacks. The
 * firmware info arrives by itself after connect; the tyre reply is pushed from the HUD side with
 * sendFrame. step is the only state shared between the callbacks and the wait loop.
 */
package com.example.bletohud.bleDevice;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.example.bletohud.bleDevice.listener.OnAbsConnectListener;
import com.example.bletohud.bleDevice.listener.OnAbsGetDataListener;
import com.example.bletohud.bleDevice.recevie.FirmwareInfo;
import com.example.bletohud.bleDevice.recevie.TPMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.List;

/**
 * The host app's part: connects to the stand-in HUD, prints its firmware and its tyres.
 * Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * Set to 1 by the firmware callback and to 2 by the tyre callback; deliverUntil polls it.
	 */
	int step;

	@Test
	public void run() throws Exception {
		// Both the permission and the enabled adapter are set first; LinkTest shows connect
		// returns false with the adapter off.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName("HUD");
		HudStandIn hud = new HudStandIn(device, "MODEL:H2,HW:1.7.0,FW:1.3.1,PROTOCOL:2.2.2,OBDV:M2_1.1.0");

		BluetoothChatService service = new BluetoothChatService();
		OnAbsConnectListener connectListener = new OnAbsConnectListener() {
			public void onConnectSuccessWithDevice(String name, String address) {
				System.out.println("connected to " + name + " " + address);
			}

			public void onConnectFailed(String message) {
				System.out.println("connect failed: " + message);
			}
		};
		service.recevieDataListener = new OnAbsGetDataListener() {
			public void onGetFirmwareInfo(FirmwareInfo info) {
				System.out.println("firmware: model " + info.getModel() + ", hw " + info.getHw() + ", fw "
						+ info.getVision() + ", protocol " + info.getProtocol() + ", OBD " + info.getOBDModel() + " "
						+ info.getOBDVision());
				// The firmware callback may come several times after one connect; setting 1 again
				// does no harm.
				step = 1;
			}

			public void onGetTPMS(List<TPMS> tpmss) {
				for (TPMS tpms : tpmss)
					System.out.println("tyre " + tpms.getPOS() + ": " + tpms.getKPA() + " kPa, " + tpms.getTEMP()
							+ " C, battery " + tpms.getVBAT());
				step = 2;
			}
		};
		service.connect(device, connectListener);
		deliverUntil(1);
		// The HUD answers each query; now it sends one tyre-pressure reply, two tyres of 9 bytes.
		hud.sendFrame(0x0D, new byte[] {1, 0x0A, 0x0B, 0x0C, 0x0D, 0, (byte) 220, 30, 45,
				2, 1, 2, 3, 4, 0, (byte) 230, 31, 44});
		deliverUntil(2);
		// stop closes the socket, as LinkTest checks.
		service.stop();
	}

	/** Delivers the callbacks on the main thread, as the app's looper does. */
	private void deliverUntil(int step) throws InterruptedException {
		// At most 500 rounds of about 10 ms; on timeout it returns quietly, so a missing callback
		// shows only as missing output, not as a failed test.
		for (int i = 0; i < 500 && this.step < step; i++) {
			// Callbacks are posted to the main looper and run only when the test idles it.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
