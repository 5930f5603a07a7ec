/*
 * Scans a QR code from the camera preview and opens PayOneActivity with the decoded text. The
 * camera opens once the preview surface exists and is released in onPause. Frames are requested
 * one at a time with a one-shot callback and passed to a separate decode thread. The decode thread
 * reports back to the main-thread handler. A failed frame requests the next one, so at most one
 * frame is decoded at a time, and the first success closes the camera and leaves the screen.
 */
package com.obdalix.xyk.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.obdalix.xyk.manager.ExitApplication;
import com.obdalix.xyk.utils.ToastUtil;
import com.example.agan.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

/**
 * @ClassName: MipcaActivityCapture
 * @Description: 扫描店家二维码，识别后进入付款界面
 */
public class MipcaActivityCapture extends Activity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView surfaceView;
	/**
	 * Records whether the preview surface currently exists. The camera can only be opened once it
	 * does.
	 */
	private boolean hasSurface = false;
	private Camera camera;
	/** 解码线程 */
	private HandlerThread decodeThread;
	/**
	 * Bound to decodeThread's looper, so QR decoding runs off the main thread.
	 */
	private Handler decodeHandler;

	/**
	 * Main-thread handler for decode results. A success opens the payment screen; a failure
	 * re-arms the one-shot preview callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.decode_succeeded:
				handleDecode((String) msg.obj);
				break;
			case R.id.decode_failed:
				// A one-shot callback delivers a single frame, so every failed decode has to ask
				// for the next frame.
				requestPreviewFrame();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		ExitApplication.getInstance().addActivity(this);
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// On the first resume the surface is not ready yet. The camera is then opened from
		// surfaceCreated instead.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			// Push-buffer surfaces are required for camera preview on old Android versions and are
			// ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	/** 打开相机并开始预览 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Guards against opening the camera twice when both onResume and surfaceCreated reach
		// here.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(surfaceHolder);
			// Rotates only the on-screen preview for portrait display. The frame data given to
			// onPreviewFrame keeps the sensor orientation.
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous autofocus is set only if the device lists it; otherwise the camera keeps
			// its default focus mode.
			if (focusModes != null
					&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.startPreview();
			requestPreviewFrame();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			ToastUtil.show(this, "无法打开相机，请检查相机权限");
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clears the pending one-shot callback before stopping and releasing, so no frame
			// arrives for a released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** 请求下一帧预览画面 */
	private void requestPreviewFrame() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Width and height go along with the frame in arg1 and arg2, because the decoder needs
		// them to interpret the raw bytes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		Message message = decodeHandler.obtainMessage(R.id.decode, size.width,
				size.height, data);
		message.sendToTarget();
	}

	/**
	 * 解码一帧预览画面（YUV数据），结果交给主线程：识别成功进入付款界面，否则请求下一帧
	 * @return 二维码内容，未识别时返回null
	 */
	public String decode(byte[] data, int width, int height) {
		String text = null;
		// Uses the whole frame as the luminance source without cropping or mirroring. The decode
		// thread reads the data array after this callback returns.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		try {
			Result result = new QRCodeReader().decode(bitmap);
			text = result.getText();
		} catch (ReaderException e) {
			// 这一帧中没有二维码
		}
		// Every call sends exactly one message back, either success or failure, so the frame
		// request loop continues.
		if (text != null) {
			handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} else {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
		return text;
	}

	/** 识别成功，进入付款界面 */
	private void handleDecode(String result) {
		// A second success can arrive after the screen is already finishing; it is ignored so the
		// payment screen opens only once.
		if (isFinishing()) {
			return;
		}
		closeCamera();
		Intent intent = new Intent(this, PayOneActivity.class);
		intent.putExtra("result", result);
		startActivity(intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens the camera only on the first creation after the surface was lost, so the camera is
		// not opened twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated before opening the camera.
		hasSurface = false;
	}
}
