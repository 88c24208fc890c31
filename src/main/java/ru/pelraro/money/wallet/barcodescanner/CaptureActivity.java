/*
 * Opens the camera in onResume and releases it in onPause. The preview starts as soon as both the
 * camera and the surface exist, whichever arrives second. Each preview frame is offered to a
 * background decode task, and at most one task runs at a time. When a task completes it clears
 * that slot, and on a hit it returns the text and finishes the activity. The fields camera,
 * surfaceHolder and decodeTask are shared by the lifecycle, surface and preview callbacks.
 */
package ru.pelraro.money.wallet.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.barcodescanner.camera.open.OpenCameraManager;

/**
 * Camera screen: decodes preview frames with zxing and finishes with RESULT_OK and the decoded
 * text in the "text" extra; back cancels.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = CaptureActivity.class.getSimpleName();
	/**
	 * These hints are shared by every decode; TRY_HARDER trades speed for a more thorough search.
	 */
	private static final Map<DecodeHintType, Object> HINTS = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	static {
		HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	private DecodeTask decodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display from timing out while the user aims at a code.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.layout_activity_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// An exception from opening is logged and leaves camera null, which the check below
			// handles.
			camera = new OpenCameraManager().build().open();
		} catch (RuntimeException e) {
			Log.w(TAG, e);
		}
		// A null camera here covers both a thrown exception and an opener that returned null.
		if (camera == null) {
			Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
			// The return is required, because finish does not stop the rest of onResume from
			// running.
			finish();
			return;
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// This rotates only the on-screen preview; the bytes passed to onPreviewFrame stay
			// unrotated.
			camera.setDisplayOrientation(90);
		}
		// Read once per resume; every DecodeTask takes its width and height from this.
		previewSize = camera.getParameters().getPreviewSize();
		camera.setPreviewCallback(this);
		// If the surface already exists, as when resuming after a pause, the preview starts here;
		// otherwise surfaceCreated starts it.
		if (surfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// cancel(true) keeps onPostExecute from running, so a late result cannot finish the
		// activity after it has paused.
		if (decodeTask != null) {
			decodeTask.cancel(true);
			decodeTask = null;
		}
		if (camera != null) {
			// The callback is cleared before stop and release so no frame reaches onPreviewFrame
			// from a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/**
	 * Callers ensure that camera and surfaceHolder are both set.
	 */
	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			// A failed display setup is only logged; the preview then never starts and no frames
			// arrive.
			Log.w(TAG, e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		// If the surface comes first, onResume starts the preview instead.
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later onResume waits for the next surfaceCreated instead of using a
		// dead holder.
		surfaceHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// One frame at a time; frames arriving while a decode runs are dropped.
		if (decodeTask == null && data != null) {
			// The first width*height bytes of an NV21 frame are the Y plane, so at 640x480 the
			// decoder reads bytes 0 to 307199.
			decodeTask = new DecodeTask(data, previewSize.width, previewSize.height);
			decodeTask.execute();
		}
	}

	/**
	 * Decodes one NV21 preview frame (its luminance plane) off the UI thread.
	 */
	private class DecodeTask extends AsyncTask<Void, Void, Result> {
		private final byte[] data;
		private final int width;
		private final int height;

		DecodeTask(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(Void... params) {
			try {
				// The crop is the whole frame (left 0, top 0, full width and height) and is not
				// mirrored.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
				// A new reader is made for each frame, so tasks share no reader state.
				return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
			} catch (ReaderException e) {
				// No barcode was found in this frame; returning null lets a later frame try.
				return null;
			} catch (RuntimeException e) {
				// e.g. a frame shorter than the preview size
				Log.w(TAG, e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			// Clearing the slot on the main thread lets onPreviewFrame start the next decode.
			decodeTask = null;
			// The isFinishing check stops a second result from being set after finish has been
			// called.
			if (result != null && !isFinishing()) {
				// The result must be set before finish, since it is delivered to the caller only
				// when the activity finishes.
				setResult(RESULT_OK, new Intent().putExtra("text", result.getText()));
				finish();
			}
		}
	}

}
