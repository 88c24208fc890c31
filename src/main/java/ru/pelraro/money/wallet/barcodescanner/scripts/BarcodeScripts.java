package ru.pelraro.money.wallet.barcodescanner.scripts;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;

/**
 * Исполнение js скриптов для определения формата и обработки штрих-кода.
 */
public class BarcodeScripts {
	private final static Gson gson = new GsonBuilder()
			.create();
	private final static String JAVASCRIPTS_DIR = "js/barcodes";
	private static ArrayList<String> scripts;
	
	public static void init(Context context) {
		getScritpts(context);
	}
	
	/**
	 * Returns false on any failure, including missing scripts, a non-string result or malformed
	 * JSON.
	 */
	public static boolean isBarcodeScanAvailable(Context context, String provider) {
		boolean result = false;
		
		try {
			Object[] functionParams = new Object[]{provider};
			
			//получаем результат работы функции hasModule
			String jsonString = getFunctionResult(context, "hasModule", functionParams);
			//десериализуем json
			BarcodeHasModuleResponse response = gson.fromJson(jsonString, BarcodeHasModuleResponse.class);
			
			//получаем результат работы функции
			result = response.getResult();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Leaves the Rhino context entered in getFunctionResult, even when an exception was
			// thrown.
			stop();
		}
		
		return result;
	}
	
	/**
	 * Returns null when the script returns null or any step fails; otherwise the JSON object
	 * parsed as string pairs.
	 */
	public static Map<String, String> processBarcode(Context context, String provider, String barcode) {
		Map<String, String> responseMap = null;
		try {
			/*
			* Получаем ответ в виде json
			*/
			//подготавливаем данные
			Object[] functionParams = new Object[]{provider, barcode};
			
			//получаем результат работы функции
			String jsonString = getFunctionResult(context, "process", functionParams);
			
			if (jsonString == null) {
				return null;
			}
			
			//определяем тип получаемой Map из json
			java.lang.reflect.Type gsonType = new TypeToken<Map<String, String>>() {
			}.getType();
			//десериализуем результат
			responseMap = gson.fromJson(jsonString, gsonType);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			stop();
		}
		return responseMap;
	}
	
	/**
	 * Enters a Rhino context and never exits it; every caller must call stop() in a finally block,
	 * or the context stays bound to the thread. Evaluates all scripts into a fresh scope on each
	 * call and invokes barcode.engine[functionName]. Throws if scripts is null or the objects are
	 * missing.
	 */
	private static String getFunctionResult(Context context, String functionName, Object[] functionParams) {
		ArrayList<String> scripts = getScritpts(context);
		
		//Получаем контекст Rhino (Mozilla JavaScript интерпретатор)
		org.mozilla.javascript.Context rhinoContext = org.mozilla.javascript.Context.enter();
		// Level -1 makes Rhino interpret instead of compiling to JVM bytecode, which Android
		// cannot load at run time.
		rhinoContext.setOptimizationLevel(-1);
		
		//Инициализируем стандартные объекты с кодом JavaScript
		Scriptable scope = rhinoContext.initStandardObjects();
		
		// Scripts are evaluated from last to first, so common.js, kept at index 0 by getScritpts,
		// runs last in the shared scope and its definitions override same-named ones from other
		// files.
		for (int i = scripts.size()-1; i >= 0; i--) {
			//берём js код из загруженного списка
			String script = scripts.get(i);
			
			//исполняем js код
			rhinoContext.evaluateString(
					scope,
					/* содержимое js */
					script,
					/* название скрипта */
					String.valueOf(i),
					/* начальная строка */
					1,
					/* Control Security Domain */
					null
			);
		}
		
		//получаем объект с функциональным интерфейсом
		NativeObject barcode = (NativeObject) scope.get(
				"barcode", // имя
				scope // объект
		);
		//получаем объект с процессором штрих-кодов
		NativeObject engine = (NativeObject) barcode.get("engine");
		
		/*
		* Вызываем функцию
		*/
		//получаем функцию
		Function function = (Function) engine.get(functionName);
		
		//вызываем функцию и получаем объект
		Object functionResult = function.call(
				rhinoContext,
				scope,
				scope,
				/* массив параметров функции */
				functionParams
		);
		//приводим результат к строке
		return (String) functionResult;
	}
	
	private static void stop() {
		org.mozilla.javascript.Context.exit();
	}
	
	/**
	 * Loads every file under js/barcodes once and caches the list in a static field; common.js is
	 * inserted at index 0. On IOException returns null and leaves the cache unset, so the next
	 * call retries.
	 */
	private static ArrayList<String> getScritpts(Context context) {
		if (scripts != null) {
			return scripts;
		}
		
		try {
			String[] scriptsFiles = context.getAssets().list(JAVASCRIPTS_DIR);
			ArrayList<String> newScriptsList = new ArrayList<String>();
			for (String filename : scriptsFiles) {
				String script = readStream(context.getAssets().open(JAVASCRIPTS_DIR + "/" + filename));
				if (filename.equals("common.js")) {
					newScriptsList.add(0, script);
				} else {
					newScriptsList.add(script);
				}
				
			}
			scripts = newScriptsList;
			return scripts;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Joins lines with a trailing newline after each, so a script lacking a final newline gains
	 * one. On a read error returns what was read so far; the stream is closed either way.
	 */
	private static String readStream(InputStream stream) {
		StringBuilder out = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			for (String line; (line = br.readLine()) != null; ) {
				out.append(line);
				out.append('\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return out.toString();
	}
}
