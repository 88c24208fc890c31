package ru.pelraro.money.wallet.barcodescanner.camera.exposure;

import android.hardware.Camera;

/**
 * Класс, отвечающий за установку экспозиции.
 */
public final class DefaultExposureInterface implements ExposureInterface {
	
	/** {@inheritDoc} */
	
	@Override
	public void setExposure(Camera.Parameters parameters, boolean lightOn) {
		
	}
	
}
