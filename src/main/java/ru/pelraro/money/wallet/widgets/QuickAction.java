package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Action item with an icon and a title.
 */
public class QuickAction {
	/**
	 * QuickAction drawable.
	 */
	private Drawable drawable;
	/**
	 * QuickAction title.
	 */
	private CharSequence title;
	/**
	 * QuickAction parent view.
	 */
	private WeakReference<View> view;
	/**
	 * Constructor for parameterized QuickAction action.
	 * 
	 * @param context
	 * @param drawableId
	 * @param titleId
	 */
	public QuickAction(Context context, int drawableId, int titleId) {
		// Both values are resolved once at construction; later resource changes are not picked up.
		drawable = context.getResources().getDrawable(drawableId);
		title = context.getResources().getString(titleId);
	}
	/**
	 * Constructor for parameterized QuickAction action.
	 * 
	 * @param context
	 * @param drawable
	 * @param titleId
	 */
	public QuickAction(Context context, Drawable drawable, int titleId) {
		this.drawable = drawable;
		title = context.getResources().getString(titleId);
	}
	/**
	 * Constructor for parameterized QuickAction action.
	 * 
	 * @param context
	 * @param drawableId
	 * @param title
	 */
	public QuickAction(Context context, int drawableId, CharSequence title) {
		drawable = context.getResources().getDrawable(drawableId);
		this.title = title;
	}
	/**
	 * Constructor for parameterized QuickAction action.
	 * 
	 * @param drawable
	 * @param title
	 */
	public QuickAction(Drawable drawable, CharSequence title) {
		// No null checks here, so either field may be null and callers of the getters must allow
		// for that.
		this.drawable = drawable;
		this.title = title;
	}
	/**
	 * Returns quick action drawable.
	 */
	public Drawable getDrawable() {
		return drawable;
	}
	/**
	 * Sets quick action drawable.
	 * 
	 * @param drawable
	 */
	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
	/**
	 * Returns quick action title.
	 */
	public CharSequence getTitle() {
		return title;
	}
	/**
	 * Sets quick action title.
	 * 
	 * @param title
	 */
	public void setTitle(CharSequence title) {
		this.title = title;
	}
	/**
	 * Returns QuickAction parent view.
	 */
	public WeakReference<View> getView() {
		// Returns the weak reference itself, which is null until setView is called and may later
		// point to a collected view.
		return view;
	}
	/**
	 * Sets QuickAction parent view.
	 * 
	 * @param view
	 */
	public void setView(WeakReference<View> view) {
		this.view = view;
	}
}
