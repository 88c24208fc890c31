package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.money.wallet.R;

/**
 * Abstract widget which is very similar to {@link PopupWindow} and displays
 * a list of {@link QuickAction} to the user. By providing the anchor view,
 * the {@link QuickActionWidget} popup-window is displayed above or below
 * the anchor view
 */
public abstract class QuickActionWidget extends PopupWindow {	
	
	/**
	 * To be implemented by the parent of the widget, so that they can capture click on any of the 
	 * quick action
	 *
	 */
	public interface OnQuickActionClickListener {
		
		/**
		 * Callback which is invoked when the user taps one of the quick action items 
		 *  
		 * @param widget the source quick-action widget which owns the action
		 * @param position The position of the quick action  
		 */
		public void onQuickActionClicked(QuickActionWidget widget, int position);
	}	
	
	/**
	 *  Index for the coordinates of the anchor-view on the screen 
	 */
	private static final int COORD_X = 0;
	private static final int COORD_Y = 1;
	
	
	private static final int MEASURE_AND_LAYOUT_DONE = 1 << 1;		
	/**
	 * Current flags in effect
	 */
	private int privateFlags;
	
	/**
	 * Flag indicating there are some new quick actions to populate
	 */
	private boolean dirty;
	
	private Context context;
	
	private boolean dismissOnClick;
	
	/**
	 * last anchor position on the screen 
	 */
	private final int position[] = new int[2];
	
	/**
	 * Virtual screen dimensions
	 */
	private int screenWidth, screenHeight;
	
	/**
	 * Rectangle which defines the region which contains the anchor view 
	 */
	private final Rect rect = new Rect();
		
	/**
	 * Number of pixels by which the arrow should be offset from the top or bottom of
	 * the quick action widget
	 */	
	private int arrowOffsetY;
	
	/**
	 * OnQuickActionClickListener Listener callback
	 */
	private OnQuickActionClickListener mOnQuickActionClickListener;
	
	/**
	 * Vertical position where the popup will be displayed on the screen
	 */
	private int popupY;
	
	/**
	 * is the widget being shown above the anchor view
	 */
	private boolean widgetOnTop;
	
	/**
	 * List of the actions
	 */
	private ArrayList<QuickAction> actions = new ArrayList<QuickAction>();
	
	
	/**
	 * Screen size is read once here and used for every later measurement and animation choice.
	 */
	public QuickActionWidget(Context context) {
		super(context);
		
		this.context = context;
		// Must run after context is assigned, because it reads a dimension through context.
		initializeDefault();
		
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);		
		 
        WindowManager windowManager = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE));        
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
	}
	
	/**
	 * Set the contentView for this widget
	 * @param layoutId layout as context view to be used 
	 */	
	public void setContentView(int layoutId) {
		// Inflated with no parent, so the layout's root params are dropped. onMeasureAndLayout
		// supplies its own WRAP_CONTENT params.
		setContentView(LayoutInflater.from(context).inflate(layoutId, null));
	}
	
	private void initializeDefault() {
		dismissOnClick = true;		
		arrowOffsetY = context.getResources().getDimensionPixelSize(R.dimen.arrow_offset);
	}
	
	/**
	 * Listener to be invoked when the quick action is clicked
	 * @param listener
	 */
	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		this.mOnQuickActionClickListener = listener;
	}
	
	/**
	 * Adds a new quick action at 0th index
	 * 
	 * @param action A QuickAction object to add
	 */
	public void insertAction(QuickAction action) {
		// Null actions are ignored and do not mark the list dirty.
		if (action != null) {
			// Inserting at 0 shifts the index of every existing action up by one.
			actions.add(0, action);
			dirty = true;
		}
	}
	
	/**
	 * @return number of actions in the quick action
	 */
	public int getActionsCount() {
		return actions.size();
	}

    /**
     * Adds a new quick action to the end of the list
     *
     * @param action A QuickAction object to add
     */
    public void addAction(QuickAction action) {
        if(action!=null) {
            actions.add(action);
            dirty = true;
        }
    }
	
	/**
	 * Clears the quick actions
	 */
	public void clearActions() {
		// Clearing an already empty list leaves dirty unchanged, so it does not force a
		// repopulate.
		if (!actions.isEmpty()) {
			actions.clear();
			dirty = true;
		}
	}

	/**
	 * This should be called as the last method to show the quick action
	 * @param anchor view you want the quick action to display near
	 */
	public void show(View anchor) { 
		View contentView;
        if ((contentView = getContentView()) == null) {
            throw new IllegalStateException("You need to set the content view using the setContentView method");
        }             
        
        // this is set for dismissing the popup widget when user clicks outside the popup
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        // Screen coordinates. For example, an 80x40 anchor at (100, 400) gives rect (100, 400,
        // 180, 440).
        anchor.getLocationOnScreen(position);
        rect.set(position[COORD_X], position[COORD_Y], 
        		position[COORD_X] + anchor.getWidth(), 
        		position[COORD_Y] + anchor.getHeight());
        
		// Old views are cleared before the current list is populated, so only the latest actions
		// appear.
		if (dirty) {
			clearQuickActions();            
			populateQuickActions(actions);
		}
		
		// An override must call setWidgetSpecs, or the check below throws.
		onMeasureAndLayout(rect, contentView);
		
        if ((privateFlags & MEASURE_AND_LAYOUT_DONE) != MEASURE_AND_LAYOUT_DONE) {
            throw new IllegalStateException("onMeasureAndLayout() did not set the widget specification by calling"
                    + " setWidgetSpecs()");
        }   
        
        // Depends on widgetOnTop, set by onMeasureAndLayout, and on rect, so it must come after
        // both.
        showArrow();
        // Same dependency on widgetOnTop and rect as showArrow.
        prepareAnimationStyle();
       
        // x is always 0, since the content was measured at full screen width. Only popupY places
        // the window.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, popupY);
	}   
	
	protected abstract void populateQuickActions(List<QuickAction> actions);
	
	/**
	 *  to clear off the quick actions
	 */
	protected void clearQuickActions() {
		onClearQuickActions();
	}
	
	/**
	 * Callback to clear off the quick actions from their context
	 */
	protected void onClearQuickActions() {}
	
    /**
     * This method will be invoked before displaying the popup-window and after the quick actions
     * have been populated.<br>
     * <br>Override this method for custom measurement and layout specs of the 
     * popup-window view. By default this method tries to fit the popup near the anchor view
     * by deciding whether to display the popup-window above or below the anchor view
     *
     * @param anchorRect
     *            The rect (x, y, width, height) that represents the location and size of the
     *            anchor view relative to the screen.
     * @param contentView
     *            The content view of the popup-window.
     */
    protected void onMeasureAndLayout(Rect anchorRect, final View contentView) {    	
    	// Set content width and height    	    	    	
    	contentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    	
		// content must be measured before positioning, otherwise height and width will be zero
    	contentView.measure(
    			MeasureSpec.makeMeasureSpec(getScreenWidth(), MeasureSpec.EXACTLY),
    			LayoutParams.WRAP_CONTENT);
    	
    	// Read after measure(); before that it is zero.
    	final int popupHeight = contentView.getMeasuredHeight();
    	final int verticalOffset = getArrowOffsetY();

    	/* 
    	 * the popup is displayed above the anchor view if there is more room above it
    	 * than below it, otherwise below the anchor view
    	 */
    	int dyTop = anchorRect.top;
        int dyBottom = getScreenHeight() - anchorRect.bottom;
        // A tie places the popup below the anchor.
        boolean widgetOnTop = dyTop > dyBottom; 

        // the arrow offset lets the popup overlap the anchor view by the arrow's height
        int popupY = widgetOnTop ? anchorRect.top - popupHeight + verticalOffset : 
        								anchorRect.bottom - verticalOffset;           
        // Example: screen height 800, anchor top 500 and bottom 540, popup 200 high, offset 10.
        // dyTop 500 > dyBottom 260, so the popup goes on top at 500 - 200 + 10 = 310.
        setWidgetSpecs(popupY, widgetOnTop);
    }
    
    /**
     * Sets the top/bottom coordinate for the window 
     * 
     * @param popupY The y-coordinate to show the popup-window
     * @param onTop whether the popup-window is shown above the anchor view
     */    
    protected void setWidgetSpecs(int popupY, boolean onTop) {
        this.popupY = popupY;
        this.widgetOnTop = onTop;
        // This flag is what show() checks after onMeasureAndLayout returns.
        this.privateFlags |= MEASURE_AND_LAYOUT_DONE;
    }
    
    /**
     * Shows the arrow which points to the top or the bottom view
     */
    private void showArrow() {
		// A popup above the anchor points down at it; a popup below points up.
		final int arrowId = widgetOnTop ? R.id.action_arrow_down : R.id.action_arrow_up;
		
        final View arrow = getContentView().findViewById(arrowId);
        final View arrowUp = getContentView().findViewById(R.id.action_arrow_up);
        final View arrowDown = getContentView().findViewById(R.id.action_arrow_down);
        arrowUp.setVisibility(widgetOnTop ? View.INVISIBLE : View.VISIBLE);
        arrowDown.setVisibility(widgetOnTop ? View.VISIBLE : View.INVISIBLE);
        
        // The arrow's parent must use margin layout params, or this cast throws
        // ClassCastException.
        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        
        // centers the arrow horizontally on the anchor view
        param.leftMargin = rect.centerX() - arrow.getMeasuredWidth() / 2;
    }
   
    /**
     * Prepares the animation style depending on top/bottom and the x-position of the 
     * anchor-view
     */
    private void prepareAnimationStyle() {
    	final int widgetCenterX = rect.centerX();
    	// Example: screen width 480. A centre at or below 120 counts as left, at or above 360 as
    	// right. The left test is checked first.
    	final boolean nearAnchorLeft = widgetCenterX <= screenWidth / 4; 
    	final boolean nearAnchorRight = widgetCenterX >= (screenWidth * 3 / 4); 
    	
    	final int animStyle = nearAnchorLeft ? 
    				    	 	(widgetOnTop ? R.style.Animation_PopUp_Left : R.style.Animation_PopDown_Left) :
    				    	 	nearAnchorRight ? 
    				    	 			(widgetOnTop ? R.style.Animation_PopUp_Right : R.style.Animation_PopDown_Right) :
    				    	 			(widgetOnTop ? R.style.Animation_PopUp_Center: R.style.Animation_PopDown_Center);
    				    	 																	   									
    	setAnimationStyle(animStyle);
    }
    
    protected Context getContext() {
    	return context;
    }
    
    protected OnQuickActionClickListener getOnQuickActionClickListener() {
    	return mOnQuickActionClickListener;
    }
    
    public void setDismissOnClick(boolean shouldDismiss) {
    	this.dismissOnClick = shouldDismiss;
    }
    
    public boolean getDismissOnClick() {
    	return dismissOnClick;
    }
    
    public int getArrowOffsetY() {
    	return arrowOffsetY;
    }
    
    public void setArrowOffsetY(int offsetY) {
    	this.arrowOffsetY = offsetY;
    }
    
    public int getScreenHeight() {
    	return screenHeight;
    }
    
    public int getScreenWidth() {
    	return screenWidth;
    }
}
