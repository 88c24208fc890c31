package ru.pelraro.money.wallet.barcodescanner.common.executor;

import android.os.AsyncTask;

/**
 * Runs an AsyncTask with typed arguments, letting the execution strategy be chosen separately.
 */
public interface AsyncTaskExecInterface {
	
	/**
	 * Выполнение асинхронной задачи.
	 * 
	 * @param task
	 *            задача
	 * @param args
	 *            параметры
	 * @param <T>
	 *            параметры
	 */
	<T> void execute(AsyncTask<T, ?, ?> task, T... args);
	
}
