package ru.pelraro.money.wallet.barcodescanner.camera.open;

/**
 * Hands out the package-private default OpenCameraInterface.
 */
public final class OpenCameraManager {

	/**
	 * Each call returns a new instance; nothing is cached.
	 */
	public OpenCameraInterface build() {
		return new DefaultOpenCameraInterface();
	}

}
