/*
 * Scans a QR code with the camera. The preview is drawn on a SurfaceView, and each preview frame
 * is handed to a background AsyncTask that decodes it with zxing. The first successful result
 * plays a beep and starts LoginActivity with the text in the RESULT extra. The camera is opened in
 * onResume and released in onPause. The decoding flag lets only one frame be decoded at a time,
 * and finished stops all further work once a result is found. The surface and the camera can
 * become ready in either order, which hasSurface covers.
 */
package com.prinefen.pononline.baidu.login.scanning;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prinefen.pononline.baidu.R;
import com.prinefen.pononline.baidu.login.LoginActivity;

/**
 * 二维码扫描：相机预览，逐帧用 zxing 解码，解出后提示音并把结果(RESULT)带回登录界面
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	Camera camera;
	private SurfaceHolder holder;
	private boolean hasSurface = false;
	/**
	 * Set and cleared only on the main thread, in onPreviewFrame and onPostExecute.
	 */
	boolean decoding = false;// 正在解码一帧
	private boolean finished = false;// 已解出结果
	/**
	 * One reader is shared by every DecodeTask; the decoding flag keeps two tasks from using it at
	 * once.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are tried, and their text is read as UTF-8.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Clearing the callback before release stops frames from arriving for a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	// 打开相机并开始预览
	private void initCamera() {
		// Returns early so that a second call does not try to open a camera that is already held.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// If the surface is not ready yet, surfaceCreated attaches it later.
			if (hasSurface) {
				camera.setPreviewDisplay(holder);
			}
			// Rotates only what is shown on screen; the frame bytes passed to onPreviewFrame stay
			// in sensor orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "open camera failed", e);
			// On failure the screen stays open with no camera and no frames; the next onResume
			// tries again.
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
			} catch (Exception e) {
				Log.e(TAG, "preview display failed", e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// finished also drops frames that arrive between a result and finish().
		if (decoding || finished) {// 上一帧还在解码时丢弃
			return;
		}
		decoding = true;
		// The size is read on each frame because the data buffer is laid out at the preview size.
		Camera.Size size = cam.getParameters().getPreviewSize();
		new DecodeTask(data, size.width, size.height).execute();
	}

	// 后台解码一帧
	class DecodeTask extends AsyncTask<String, String, Result> {
		byte[] data;
		int width, height;

		DecodeTask(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(String... params) {
			// The whole frame is the scan area; the source reads the luminance plane at the start
			// of the buffer.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					width, height, 0, 0, width, height, false);
			try {
				return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException e) {
				return null;
			} finally {
				// reset clears the state kept by decodeWithState, so the next frame starts fresh
				// whether this one succeeded or not.
				reader.reset();
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			// Cleared before the check, so later frames can still be decoded when this one found
			// nothing.
			decoding = false;
			// !finished ignores a result that lands after handleDecode has already run.
			if (result != null && !finished) {
				handleDecode(result.getText());
			}
		}
	}

	// 解码成功：提示音，回到登录界面
	private void handleDecode(String text) {
		// Set first, so frames still in flight are ignored.
		finished = true;
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			// The player releases itself when done, because the activity finishes right away.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("RESULT", text);
		startActivity(intent);
		// finish removes the scanner from the back stack, so pressing back on the login screen
		// does not return here.
		finish();
	}
}
