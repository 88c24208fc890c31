package ru.pelraro.money.wallet.service;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Describes service responding for
 * downloading image-bytes from WEB 
 * via HTTP-request only once
 */
public interface IImageCache {

	/**
	 * Lets load an image from web
	 * @param id is the image help URL
	 * @param callback will be performed 
	 * after the loading was performed 
	 * successfully
	 */
	void loadAsync(String id, ImageCallback callback, Context context);
	
	/**
	 * Callback for image loading operation.
	 */
	interface ImageCallback {
		
		/**
		 * Called when image loaded and converted
		 * to Drawable successfully.
		 * @param res is the loaded image
		 * @param id is the associated URL
		 */
		void onImageLoaded (Drawable res, String id);
		
	}
	
	
}
