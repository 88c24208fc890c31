package ru.pelraro.money.wallet.barcodescanner.camera.exposure;

import android.hardware.Camera;

/**
 * Интерфейс, отвечающий за установку экспозиции.
 */
public interface ExposureInterface {
	
	/**
	 * Выставление значений для экспозиции.
	 * 
	 * @param parameters
	 *            параметры камеры
	 * @param lightOn
	 *            включена ли подсветка
	 */
	void setExposure(Camera.Parameters parameters, boolean lightOn);
	
}
