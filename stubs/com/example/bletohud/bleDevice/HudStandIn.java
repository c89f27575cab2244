/*
 * Answers only frames whose command byte is 0x0E, sending the info text back; any other command
 * the service writes gets no reply and is only kept for received().
 */
package com.example.bletohud.bleDevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the HUD, a device that is not rebuilt. It plays the HUD at the far end of
 * Robolectric's Bluetooth socket: it keeps what the service writes, answers each 0x0E query
 * with its info text, and sends what its caller gives it. Its bytes all come from one thread
 * that lives as long as the link; ending that thread drops the link, and the service's read
 * then fails as a real one does.
 */
public class HudStandIn {
	private static final byte[] HEADER = {(byte) 0xA5, 0x5A, 0x37, (byte) 0xC3};
	private static final byte[] DROP = new byte[0];

	private final byte[] info;
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();
	private final LinkedBlockingQueue<byte[]> toSend = new LinkedBlockingQueue<byte[]>();
	private int answered = 0;

	/**
	 * Takes the device's socket; call it before the service connects.
	 */
	public HudStandIn(BluetoothDevice device, String info) throws IOException {
		this.info = info.getBytes();
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		final ShadowBluetoothSocket shadow = shadowOf(socket);
		Thread link = new Thread("HUD link") {
			public void run() {
				try {
					OutputStream out = shadow.getInputStreamFeeder();
					for (byte[] bytes = toSend.take(); bytes != DROP; bytes = toSend.take()) {
						out.write(bytes);
						out.flush();
					}
				} catch (Exception e) {
				}
			}
		};
		Thread listen = new Thread("HUD listen") {
			public void run() {
				InputStream in = shadow.getOutputStreamSink();
				byte[] buf = new byte[256];
				try {
					for (int len = in.read(buf); len >= 0; len = in.read(buf)) {
						synchronized (HudStandIn.this) {
							received.write(buf, 0, len);
						}
						answerQueries();
					}
				} catch (IOException e) {
				}
			}
		};
		link.setDaemon(true);
		listen.setDaemon(true);
		link.start();
		listen.start();
	}

	/** All that the service has written so far. */
	public synchronized byte[] received() {
		return received.toByteArray();
	}

	/** Sends one frame in the layout that the service's read loop parses. */
	public void sendFrame(int cmd, byte[] payload) {
		ByteBuffer frame = ByteBuffer.allocate(21 + payload.length);
		frame.put(HEADER).putInt(13 + payload.length).putInt(0).put((byte) cmd).put(payload);
		sendRaw(frame.array());
	}

	/** Sends bytes as they are. */
	public void sendRaw(byte[] bytes) {
		toSend.add(bytes);
	}

	/** Drops the link once all that was given has been sent. */
	public void drop() {
		toSend.add(DROP);
	}

	private void answerQueries() {
		byte[] all = received();
		for (int i = answered; i + 13 <= all.length; i++) {
			if (all[i] != HEADER[0] || all[i + 1] != HEADER[1] || all[i + 2] != HEADER[2] || all[i + 3] != HEADER[3])
				continue;
			int end = i + 8 + ByteBuffer.wrap(all, i + 4, 4).getInt();
			if (end > all.length)
				return;
			if (all[i + 12] == 0x0E)
				sendFrame(0x0E, info);
			answered = end;
			i = end - 1;
		}
	}
}
