package ru.pelraro.money.wallet.barcodescanner.camera.open;

import android.hardware.Camera;

/**
 * Abstraction over camera opening so the way a camera is obtained can be swapped.
 */
public interface OpenCameraInterface {
	
	/**
	 * Экземпляр камеры.
	 * 
	 * @return экземпляр камеры
	 */
	Camera open();
	
}
