/*
 * Base class for the link tests: @Before builds a phone with the adapter on, a named shadow device
 * tied to a HudStandIn with INFO, and a new service whose data listener is a Recorder. Subclasses
 * call connect to reach a settled connected state and awaitReceived to read what the HUD got, as
 * hex.
 */
package com.example.bletohud.bleDevice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.example.bletohud.bleDevice.utils.AesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A phone with Bluetooth on, the stand-in HUD on a device, and the service made on the main
 * thread, as the host app does it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HudLink {
	static final String ADDRESS = "00:11:22:33:44:55";
	static final String INFO = "MODEL:H2,HW:1.7.0,FW:1.3.1,PROTOCOL:2.2.2,OBDV:M2_1.1.0";
	/**
	 * Exactly the 21-byte getHUDInfo frame: header, length 0000000D, four zero bytes, command 0E,
	 * eight zero bytes.
	 */
	static final String QUERY = "A55A37C30000000D000000000E0000000000000000";

	BluetoothAdapter adapter;
	BluetoothDevice device;
	HudStandIn hud;
	BluetoothChatService service;
	Recorder recorder = new Recorder();

	@Before
	public void setUpPhone() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setName("HUD");
		hud = new HudStandIn(device, INFO);
		service = new BluetoothChatService();
		// Set before any connect, so the info replies that connecting brings are recorded.
		service.recevieDataListener = recorder;
	}

	/**
	 * Connects and waits until the HUD has answered all three queries of the connect, so that no
	 * info frame lands in the middle of what a test sends next.
	 */
	void connect() throws Exception {
		// The same Recorder takes the connect callbacks through its connect field.
		service.connect(device, recorder.connect);
		recorder.await("device");
		for (int i = 0; i < 3; i++)
			recorder.await("firmware");
	}

	/** Waits until the HUD has received this many bytes, and returns them as hex. */
	String awaitReceived(int length) throws InterruptedException {
		// received() holds every byte since setup, so the length counts the three 21-byte connect
		// queries too; the wait lasts about 10 s at most.
		for (int i = 0; i < 1000 && hud.received().length < length; i++)
			Thread.sleep(10);
		if (hud.received().length < length)
			fail("the HUD received only " + hud.received().length + " bytes");
		return AesUtil.parseByte2HexStr(hud.received());
	}

	static byte[] fromHex(String hex) {
		// Two characters a byte; an odd last character is dropped by the integer division.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
