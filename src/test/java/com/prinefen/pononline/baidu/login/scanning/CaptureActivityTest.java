/*
 * Covers scan login end to end. LoginActivity's scan button starts CaptureActivity, and the test
 * pushes synthetic preview frames through the shadow camera. A frame holding a QR code must play
 * one beep and send the decoded text back to LoginActivity as RESULT, which then fills the account
 * field as an IMEI. frame() builds the frames, and ShadowMediaPlayer hooks collect every player
 * the activity creates, so the beep can be counted.
 */
package com.prinefen.pononline.baidu.login.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.ServerTestBase;
import com.prinefen.pononline.baidu.login.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest extends ServerTestBase {

	/** 相机预览的一帧(NV21)：白底，中间是 text 的二维码；text 为 null 时只有白底 */
	static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full Y plane followed by an interleaved VU plane of half that size, so
		// width*height*3/2 bytes; for example 640x480 gives 460800.
		byte[] data = new byte[size.width * size.height * 3 / 2];
		// Filling with 255 makes the Y plane white; only Y bytes are darkened afterwards.
		Arrays.fill(data, (byte) 255);
		if (text != null) {
			// The code leaves 20 pixels each side of the shorter edge, e.g. a height of 480 gives
			// a 440x440 code, and left/top then centre it.
			int side = Math.min(size.width, size.height) - 40;
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (size.width - side) / 2, top = (size.height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (m.get(x, y)) {
						// Indexes the Y plane row-major with width as the stride; dark modules
						// become luminance 0.
						data[(top + y) * size.width + left + x] = 0;
					}
				}
			}
		}
		return data;
	}

	@Test
	public void scannedQrCodeBeepsAndReturnsImeiToLogin() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Gives every media data source a 150 ms duration so players can be prepared under
		// Robolectric, and records each created shadow so the beeps can be counted.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(150, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.scanlogin).performClick();// 扫描
		Intent scan = shadowOf(login).getNextStartedActivity();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		assertTrue(shadowOf(capture.camera).isPreviewing());

		shadowOf(capture.camera).invokePreviewCallback(frame(capture.camera, null));// 没有二维码的帧
		// After the blank frame, the test waits for decoding to clear, then requires that no
		// result was started and no player created.
		waitUntil(() -> !capture.decoding);
		assertNull(shadowOf(capture).peekNextStartedActivity());
		assertTrue(players.isEmpty());

		// A frame holding the IMEI must return to LoginActivity, finish the capture screen and
		// start exactly one player.
		shadowOf(capture.camera).invokePreviewCallback(frame(capture.camera, "868120000000003"));
		waitUntil(() -> shadowOf(capture).peekNextStartedActivity() != null);
		Intent back = shadowOf(capture).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("868120000000003", back.getStringExtra("RESULT"));
		assertTrue(capture.isFinishing());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// Rebuilding LoginActivity from the returned intent must prefill RESULT as an IMEI account
		// and start nothing by itself.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertEquals("868120000000003", text(again, R.id.account_input));
		assertEquals("IMEI", text(again, R.id.account_choose));
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
