package ru.pelraro.money.wallet.barcodescanner.scripts;

/**
 * The JSON answer of the scripts' hasModule(store): {"result": true|false}.
 */
public class BarcodeHasModuleResponse {

	/**
	 * Stays false unless the parsed JSON sets it.
	 */
	private boolean result;

	public boolean getResult() {
		return result;
	}
}
