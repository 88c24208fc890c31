/*
 * Implements camera opening with Camera.open(), which picks the first back-facing camera.
 */
package ru.pelraro.money.wallet.barcodescanner.camera.open;

import android.hardware.Camera;

final class DefaultOpenCameraInterface implements OpenCameraInterface {
	
	/**
	 * {@inheritDoc}
	 */
	
	@Override
	public Camera open() {
		return Camera.open();
	}
	
}
