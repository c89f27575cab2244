/*
 * Drives BluetoothChatService against a HudStandIn: the connect and protocol choice, failed and
 * dropped links, stop, writes, bonding and the IAP update exchange. Each test waits on Recorder
 * events or on the bytes the HUD received.
 */
package com.example.bletohud.bleDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.example.bletohud.bleDevice.byteBuilder.V222Builder;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class LinkTest extends HudLink {

	@Test
	public void connectQueriesTheHudAndPicksItsProtocol() throws Exception {
		// With the adapter off, connect returns false at once.
		shadowOf(adapter).setEnabled(false);
		assertFalse(service.connect(device, recorder.connect));
		shadowOf(adapter).setEnabled(true);

		assertTrue(service.connect(device, recorder.connect));
		recorder.await("connecting");
		assertEquals("success " + ADDRESS, recorder.await("success"));
		assertEquals("firmware H2 1.7.0 1.3.1 2.2.2 M2 1.1.0", recorder.await("firmware"));
		assertEquals("device HUD " + ADDRESS, recorder.await("device"));
		// The first frame the HUD receives is the info query.
		assertTrue(awaitReceived(21).startsWith(QUERY));
		assertTrue(service.byteBuilder instanceof V222Builder);
		assertEquals(BluetoothChatService.STATE_CONNECTED, service.getState());
	}

	@Test
	public void socketThatFailsToConnectReportsTheDisconnect() throws Exception {
		// The test relies on the device handing out the same socket whatever the UUID, so this
		// socket is the one the service will use.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The host's socket fails its connect once it is closed.
		shadowOf(socket).setConnectException(new IOException("refused"));
		socket.close();
		service.connect(device, recorder.connect);
		// The failure is reported with the fixed text 连接断开, and the state becomes disconnected.
		assertEquals("failed 连接断开", recorder.await("failed"));
		assertEquals(BluetoothChatService.STATE_DISCONNECTED, service.getState());
	}

	@Test
	public void droppedLinkReportsTheDisconnect() throws Exception {
		connect();
		hud.drop();
		assertEquals("failed 连接断开", recorder.await("failed"));
		assertEquals(BluetoothChatService.STATE_DISCONNECTED, service.getState());
	}

	@Test
	public void stopClosesTheSocket() throws Exception {
		connect();
		// Again the same socket the service holds, so its state shows what stop did.
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		assertTrue(socket.isConnected());
		service.stop();
		assertFalse(socket.isConnected());
		// The read loop has not ended yet, so the state is still connected: the write is dropped.
		service.write(fromHex("010203"));
	}

	@Test
	public void writeReachesTheHudOnlyWhileConnected() throws Exception {
		// Written before connect, so these bytes must never reach the HUD.
		service.write(fromHex("090909"));
		connect();
		service.write(fromHex("010203"));
		// The three 21-byte connect queries, then the 3 written bytes.
		String received = awaitReceived(3 * 21 + 3);
		assertTrue(received.startsWith(QUERY));
		assertTrue(received.contains("010203"));
		assertFalse(received.contains("090909"));

		Recorder other = new Recorder();
		// Geter swaps the service's listener, so the reply to this query lands in other, not in
		// recorder.
		assertTrue(service.getGeter().getHUDInfo(other));
		assertSame(other, service.recevieDataListener);
		assertEquals("firmware H2 1.7.0 1.3.1 2.2.2 M2 1.1.0", other.await("firmware"));
	}

	@Test
	public void lastConnectedDeviceAndBonding() {
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>();
		bonded.add(device);
		bonded.add(other);
		shadowOf(adapter).setBondedDevices(bonded);
		// The address is looked up among the bonded devices.
		service.setLastConnectedDevice("66:77:88:99:AA:BB", recorder.connect);
		assertSame(other, service.lastConnectedDevice);

		shadowOf(device).setCreatedBond(true);
		// The second and third calls take the same arguments yet give true, then false, so the
		// result depends on state the earlier calls leave behind.
		assertTrue(service.bundBeforeConn(true, new BleDevice(device)));
		assertTrue(service.bundBeforeConn(false, new BleDevice(device)));
		assertFalse(service.bundBeforeConn(false, new BleDevice(device)));
	}

	@Test
	public void iapUpdateAnswersTheBootloader() throws Exception {
		connect();
		service.setUpdateIAPMechine(recorder);
		service.isIAPUpdata = true;
		// With isIAPUpdata set, BOOTIAP makes the service answer ATFWUPDATE plus CR LF, 12 bytes
		// after the 63 bytes of the connect queries.
		hud.sendRaw("BOOTIAP\r\n".getBytes());
		awaitReceived(3 * 21 + 12);
		assertTrue(new String(hud.received()).endsWith("ATFWUPDATE\r\n"));
		// The HUD's echo of ATFWUPDATE is answered with UPDATECONF plus CR LF.
		hud.sendRaw("ATFWUPDATE\r\n".getBytes());
		awaitReceived(3 * 21 + 24);
		assertTrue(new String(hud.received()).endsWith("UPDATECONF\r\n"));
		// 0x32 is 50, reported as IAP progress 50.
		hud.sendRaw(fromHex("32000000"));
		assertEquals("iap 50", recorder.await("iap"));

		// FFFF0000 ends the update and clears isIAPUpdata; the loop waits about 5 s at most.
		hud.sendRaw(fromHex("FFFF0000"));
		for (int i = 0; i < 500 && service.isIAPUpdata; i++)
			Thread.sleep(10);
		assertFalse(service.isIAPUpdata);
		// Once the flag is clear, a framed 0x51 reply is decoded again, here as light level 3.
		hud.sendFrame(0x51, fromHex("03"));
		assertEquals("light 3", recorder.await("light"));
	}
}
