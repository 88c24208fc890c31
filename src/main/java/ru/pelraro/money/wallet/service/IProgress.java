/*
 * Declares a progress sink that takes a maximum, an absolute position and a relative increment.
 */
package ru.pelraro.money.wallet.service;

public interface IProgress {
	
	void setMax(int max);
	
	void setProgress(int newProgress);
	
	void incrementProgressBy(int delta);

}
