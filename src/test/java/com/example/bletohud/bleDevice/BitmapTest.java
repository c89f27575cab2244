/*
 * Checks the bitmaps the service draws for the HUD's route display, and its byte merge, on real
 * pixels under Robolectric's native graphics. Colours are read at column x 4 of the strip; column
 * 0 lies outside the drawn bar.
 */
package com.example.bletohud.bleDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The route strip drawn for the HUD, read back pixel by pixel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTest {
	/**
	 * The four traffic colours, for status 1 to 4.
	 */
	static final int CLEAR = Color.parseColor("#66C96E");
	static final int SLOW = Color.parseColor("#F9D132");
	static final int JAMMED = Color.parseColor("#E93F3D");
	static final int VERY_JAMMED = Color.parseColor("#AA2A22");

	BluetoothChatService service = new BluetoothChatService();

	/**
	 * Takes length and status pairs; an odd count would read past the end of the array.
	 */
	static List<NaviTrafficStatus> route(int... lengthAndStatus) {
		List<NaviTrafficStatus> route = new ArrayList<NaviTrafficStatus>();
		for (int i = 0; i < lengthAndStatus.length; i += 2) {
			NaviTrafficStatus status = new NaviTrafficStatus();
			status.length = lengthAndStatus[i];
			status.status = lengthAndStatus[i + 1];
			route.add(status);
		}
		return route;
	}

	@Test
	public void trafficStripDrawsTheLastStretchOnTopByLength() {
		// 300 jammed, then 100 clear: 19.5 px clear from y 1, then jammed to y 78.
		Bitmap strip = service.getTrafficBitmap(route(300, 3, 100, 1));
		// 8 by 80 px; the bar fills y 1 to 78, so 400 units give 0.195 px a unit, and the 100
		// clear units take 19.5 px.
		assertEquals(8, strip.getWidth());
		assertEquals(80, strip.getHeight());
		assertEquals(CLEAR, strip.getPixel(4, 2));
		assertEquals(CLEAR, strip.getPixel(4, 19));
		assertEquals(JAMMED, strip.getPixel(4, 22));
		assertEquals(JAMMED, strip.getPixel(4, 77));
		// Row 79 and column 0 stay transparent, pixel 0.
		assertEquals(0, strip.getPixel(4, 79));
		assertEquals(0, strip.getPixel(0, 40));

		// Four stretches of equal length, 19.5 px each, drawn from the top in reverse order:
		// status 9, 0, 2, 4.
		Bitmap colours = service.getTrafficBitmap(route(1, 4, 1, 2, 1, 0, 1, 9));
		// Status 9 lies outside 0 to 4 and comes out black, while status 0 takes the clear colour.
		assertEquals(Color.BLACK, colours.getPixel(4, 5));
		assertEquals(CLEAR, colours.getPixel(4, 25));
		assertEquals(SLOW, colours.getPixel(4, 45));
		assertEquals(VERY_JAMMED, colours.getPixel(4, 65));
	}

	@Test
	public void combinedStripGreysTheTravelledPartAndPlacesTheIcon() {
		// A single jammed stretch fills the whole bar.
		Bitmap strip = service.getTrafficBitmap(route(1, 3));
		Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.BLUE);
		// Progress 0.25: grey from y 60 down, the icon at y 54 to 62.
		Bitmap combined = service.combineBitmap(strip, icon, 0.25f);
		// 25 % of 80 is 20 px, so the grey starts 20 px above the bottom, at y 60.
		assertEquals(JAMMED, combined.getPixel(4, 30));
		assertEquals(Color.BLUE, combined.getPixel(4, 55));
		assertEquals(JAMMED, combined.getPixel(4, 52));
		assertEquals(Color.parseColor("#AAAAAA"), combined.getPixel(4, 70));
		// The combined image is black where the strip was transparent.
		assertEquals(Color.BLACK, combined.getPixel(0, 40));
	}

	@Test
	public void byteMergerJoinsInOrder() {
		// The first array comes first, then the second.
		assertArrayEquals(new byte[] {1, 2, 3}, service.byteMerger(new byte[] {1, 2}, new byte[] {3}));
	}
}
