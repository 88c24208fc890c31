/*
 * Builds a vertical panel with a Google map above a list of places, and overlays a strip of
 * buttons for going to my location, zooming in and zooming out. The inner map view turns raw
 * touches into double-tap zooms and pan reports, and it reports zoom changes seen while drawing;
 * all of these go to one OnMapActionListener. A location overlay recomputes each place's distance
 * on every fix, and then updateAdapter refreshes the list and rebuilds the map overlays from
 * poiList. Callers edit the list returned by getPOIList and must call updateAdapter afterwards for
 * either view to show the change.
 */
package ru.pelraro.money.wallet.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.pelraro.money.wallet.R;

/**
 * Both children are added to the frame in order, so the button strip is drawn over the map and
 * list container.
 */
public class SuperMapView extends FrameLayout 
{
    /**
     * Inner map that keeps per-gesture touch state in its fields, and reads the outer
     * maxPanDistance and onMapActionListener directly.
     */
    private final class CustomMapView extends MapView
    {
        private long lastTouchTime = -1;
        private float prevX = -1;
        private float prevY = -1;

        /**
         * Start of the current gesture; -1 means no start has been recorded.
         */
        float point_start_X = -1;
        float point_start_Y = -1;

        /**
         * Starts at -1 so the first draw always differs and reports onZoom(-1, current level)
         * once.
         */
        int oldZoomLevel = -1;

        public CustomMapView(Context context, AttributeSet attrs,
                int defStyle ) 
        {
            super(context, attrs, defStyle);
        }

        public CustomMapView(Context context, AttributeSet attrs) 
        {
            super(context, attrs);
        }

        public CustomMapView(Context context, String apiKey) 
        {
            super(context, apiKey);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) 
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN) 
            {
                // Because the start is reset here, the two -1 checks below always pass on a down
                // event, so every gesture records its own start point.
                resetPan(); // each gesture is measured from its own start

                if (Float.compare(-1f, point_start_X) == 0) {
                    point_start_X = event.getX();
                }

                if (Float.compare(-1f, point_start_Y) == 0) {
                    point_start_Y = event.getY();
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) 
            {
                // The movement is scaled by 1.5 before it is compared. Example: maxPanDistance
                // 100, start X 200, release X 270 gives 70 * 1.5 = 105 > 100, so a pan is
                // reported. With the default maxPanDistance of 0, any movement on either axis
                // counts.
                if (maxPanDistance < (Math.abs(point_start_X - event.getX()) * 1.5) ||
                    maxPanDistance < (Math.abs(point_start_Y - event.getY()) * 1.5)) 
                {
                    resetPan();

                    if (onMapActionListener != null) {
                        onMapActionListener.onPan();
                    }
                }
            }

            // The event always continues to MapView's own handling, so panning and zooming still
            // work whatever the pan check decides.
            return super.onTouchEvent(event);
        }

        public void resetPan() 
        {
            point_start_X = -1;
            point_start_Y = -1;
        }

        @Override
        public void dispatchDraw(Canvas canvas) 
        {
            // The zoom check runs after the map has drawn, so zoom changes are caught on the first
            // frame that shows them, however they were triggered.
            super.dispatchDraw(canvas);

            if (getZoomLevel() != oldZoomLevel) 
            {
                if (onMapActionListener != null) 
                {
                    onMapActionListener.onZoom(oldZoomLevel, getZoomLevel());
                }

                oldZoomLevel = getZoomLevel();
            }
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) 
        {
            // Only down events are timed; a second down within 250 ms and at most 50 px from the
            // first counts as a double tap.
            if (event.getAction() == MotionEvent.ACTION_DOWN) 
            {
                final long currentTime = System.currentTimeMillis();
                final long dt = currentTime - lastTouchTime;

                if (dt < 250) 
                {
                    final float dx = event.getX() - prevX;
                    final float dy = event.getY() - prevY;

                    // Example: the second tap lands 30 px right and 40 px below the first, so
                    // sqrt(900 + 1600) = 50, which is within the limit and zooms in around that
                    // point.
                    if (Math.sqrt((dx * dx) + (dy * dy)) <= 50) 
                    {
                        // Do double click action here
                        getController().zoomInFixing((int)event.getX(), (int)event.getY());
                    }

                    // The tap state is cleared after any quick second tap, so a third quick tap
                    // starts a new pair.
                    lastTouchTime = -1;
                    prevX = -1;
                    prevY = -1;                 
                } 
                else 
                {
                    prevX = event.getX();
                    prevY = event.getY();
                    lastTouchTime = currentTime;
                }
            }

            // Returning true sends every event in the gesture to this map's onTouchEvent, so child
            // views of the map never get touches.
            return true;
        }
    }

    private CustomMapView mapView;
    private CustomLocationOverlay overlayMe;
    private Drawable pushpin;
    private ArrayList<GeoPlace> poiList = new ArrayList<GeoPlace>();
    private ListView listView;
    /**
     * Held weakly so this view does not keep its context alive.
     */
    WeakReference<Context> context;
    private OnMapActionListener onMapActionListener;
    /**
     * Threshold in pixels for the pan check in CustomMapView.onTouchEvent; it stays 0 until
     * setMaxPanDistance is called.
     */
    private int maxPanDistance;
    /**
     * Read by Initialize when the map is built; the three-argument constructor replaces it before
     * then.
     */
    private String GOOGLE_MAPS_API_KEY = "YOUR_MAPS_API_KEY";
    private LinearLayout mapButtonsContainer;
    private LinearLayout mainContainer = null;

    /**
     * A place's location, address and distance in metres from the last known fix; distance stays 0
     * until setDistance runs.
     */
    public static final class GeoPlace 
    {
        private GeoPoint point;
        private int distance = 0;
        private String address;

        public GeoPlace(GeoPoint pt, String addr) 
        {
            point = pt;
            address = addr;
        }

        public void setPoint(GeoPoint pt) {
            point = pt;
        }

        public void setAddress(String str) {
            address = str;
        }

        /**
         * The points hold degrees times 1,000,000, so they are divided by 1e6 to get degrees. The
         * float result of distanceTo is truncated to whole metres.
         */
        public void setDistance(GeoPoint pt) 
        {
            final Location a = new Location("point A");
            a.setLatitude(point.getLatitudeE6() / 1e6);
            a.setLongitude(point.getLongitudeE6() / 1e6);

            final Location b = new Location("point B");
            b.setLatitude(pt.getLatitudeE6() / 1e6);
            b.setLongitude(pt.getLongitudeE6() / 1e6);

            distance = (int)a.distanceTo(b);
        }

        public int getDistance() {
            return distance;
        }

        public String getAddress() {
            return address;
        }

        public GeoPoint getPoint() {
            return point;
        }
    }

    /**
     * Reads poiList directly rather than its own ArrayAdapter storage, so getCount and getView
     * follow the outer list.
     */
    private class PlacesAdapter extends ArrayAdapter<GeoPlace> 
    {
        private WeakReference<Context> context;

        public PlacesAdapter(Context c, int resourceTextViewId) 
        {
            super(c, resourceTextViewId);
            context = new WeakReference<Context>(c);
        }

        @Override
        public int getCount() {
            return poiList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // The context is held weakly, so inflating a row needs it to still exist.
            if (context.get() == null) {
                throw new Error("Can't be null");
            }

            View poiItem = convertView;

            if (convertView == null) {
                poiItem = LayoutInflater.from(context.get()).inflate(R.layout.list_item_map, listView, false);
            }

            TextView addressText = (TextView)poiItem.findViewById(R.id.poi_item_text_address);
            TextView distanceText = (TextView)poiItem.findViewById(R.id.poi_item_text_distance);
            addressText.setText(poiList.get(position).address);

            // A distance of 0 is treated as not yet known, and its text is hidden.
            if (poiList.get(position).distance == 0) {
                distanceText.setVisibility(View.GONE);
            } else {
                distanceText.setVisibility(View.VISIBLE);
            }

            // Example: 999 shows as "999 м"; 1234 gives floor(12.34) = 12, then 12 / 10.0 = 1.2,
            // shown as "1.2 км".
            if (poiList.get(position).distance < 1000) {
                distanceText.setText(poiList.get(position).distance + " м");
            } else {
                // kilometres rounded down to one decimal place
                double kilometres = Math.floor(poiList.get(position).distance / 100.0) / 10.0;
                distanceText.setText(kilometres + " км");
            }

            return poiItem;
        }
    }

    /**
     * Static, so it reaches the listener through the SuperMapView passed to its constructor.
     */
    private static class CustomLocationOverlay extends MyLocationOverlay
    {
        public interface OnLocationChangedListener
        {
            void locationChanged(Location location);
        }

        private OnLocationChangedListener onLocationChangedListener = null;        
        private SuperMapView container = null;

        public CustomLocationOverlay(Context context, MapView mapView, SuperMapView container) 
        {
            super(context, mapView);
            this.container = container;
        }

        public void setOnLocationChangedListener(
                OnLocationChangedListener onLocationChangedListener) 
        {
            this.onLocationChangedListener = onLocationChangedListener;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) 
        {
            super.onStatusChanged(provider, status, extras);

            // onLocationReady is sent only when a location-changed listener has been set and the
            // provider reports AVAILABLE.
            if (onLocationChangedListener != null) 
            {
                if (status == LocationProvider.AVAILABLE && container.onMapActionListener != null) {
                    container.onMapActionListener.onLocationReady();
                }
            }
        }

        @Override
        public void onLocationChanged(Location location) 
        {
            super.onLocationChanged(location);

            if (onLocationChangedListener != null) 
            {
                onLocationChangedListener.locationChanged(location);
            }
        }
    }

    private class BasicItemizedOverlay extends ItemizedOverlay<OverlayItem> 
    {
        private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

        public BasicItemizedOverlay(Drawable defaultMarker) {
            super(defaultMarker);
        }

        public void addOverlay(OverlayItem overlay) {
            mOverlays.add(overlay);
            // populate() runs after each add so the base overlay picks up the new size and items.
            populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return mOverlays.get(i);
        }

        @Override
        public void draw(Canvas canvas, MapView mapView, boolean shadow) {
            // markers are always drawn without shadows
            super.draw(canvas, mapView, false);
        }

        @Override
        public int size() {
            return mOverlays.size();
        }

        @Override
        protected boolean onTap(int index) {
            // Taps on markers are consumed and do nothing else.
            return true;
        }
    }

    public interface OnMapActionListener 
    {
        void onPan();
        void onZoom(int oldZoomLevel, int newZoomLevel);
        void onLocationReady();
    }

    public SuperMapView(Context context, AttributeSet attrs, String api_key) 
    {
        // The frame is built without the attribute set here; the key is stored before Initialize
        // because Initialize passes it to the map.
        super(context, null);
        GOOGLE_MAPS_API_KEY = api_key;
        Initialize(context);
    }

    public SuperMapView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        Initialize(context);
    }

    public SuperMapView(Context context)
    {
        this(context, null);
    }

    private boolean firstUpdate = true;

    /**
     * The map and list each get weight 1 in the vertical container, so with both set to fill the
     * parent they split its height equally.
     */
    private void Initialize(Context context) 
    {
        this.context = new WeakReference<Context>(context);
        mapView = new CustomMapView(context, GOOGLE_MAPS_API_KEY);
        mapView.setLayoutParams(new LinearLayout.LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        ((LinearLayout.LayoutParams)mapView.getLayoutParams()).weight = 1;
        mapView.setClickable(true);
        mapView.setSatellite(false);

        pushpin = context.getResources().getDrawable(R.drawable.map_pin);
        // Example: a 40×60 marker gets bounds (-10, -30, 10, 0). It is drawn at half its intrinsic
        // size, centred horizontally on the point, with its bottom edge on the point.
        pushpin.setBounds((int)(pushpin.getIntrinsicWidth() * -0.25),
                (int)(pushpin.getIntrinsicHeight() * -0.50),
                (int)(pushpin.getIntrinsicWidth() * 0.25),
                0);

        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.WHITE);
        listView.setDivider(getResources().getDrawable(R.drawable.light_list_divider));
        listView.setDividerHeight(1);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        ((LinearLayout.LayoutParams)listView.getLayoutParams()).weight = 1;
        listView.setAdapter(new PlacesAdapter(context, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> arg0, View v, int i, long l) 
            {
                // Position i indexes poiList directly, which matches because the list has no
                // headers and the adapter counts poiList.
                if (mapView != null) 
                {
                    mapView.getController().setCenter(
                            new GeoPoint(poiList.get(i).getPoint().getLatitudeE6(),
                                poiList.get(i).getPoint().getLongitudeE6()));

                    mapView.getController().setZoom(18);
                }
            }
        });

        mainContainer = new LinearLayout(context);
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mainContainer.addView(mapView);
        mainContainer.addView(listView);

        // The three listeners below depend on the child order in view_map_buttons: my location,
        // zoom in, zoom out.
        mapButtonsContainer = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.view_map_buttons, null, false);
        mapButtonsContainer.getChildAt(0).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Before the first fix the location is null, and the button does nothing.
                if (overlayMe.getMyLocation() != null)
                {
                    mapView.getController().setCenter(overlayMe.getMyLocation());
                    mapView.getController().setZoom(18);
                }
            }
        });

        mapButtonsContainer.getChildAt(1).setOnClickListener(new OnClickListener() 
        {        	
            @Override
            public void onClick(View v) 
            {
                mapView.getController().zoomIn();
            }
        });

        mapButtonsContainer.getChildAt(2).setOnClickListener(new OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                mapView.getController().zoomOut();
            }
        });

        addView(mainContainer);
        addView(mapButtonsContainer);

        // Created after the button listeners that refer to it; they only read it on click, after
        // construction has finished.
        overlayMe = new CustomLocationOverlay(this.context.get(), mapView, this);

        overlayMe.setOnLocationChangedListener(new CustomLocationOverlay.OnLocationChangedListener() 
        {
            @Override
            public void locationChanged(Location location) 
            {
                for (GeoPlace pl : poiList) {
                    // Each fix is converted to degrees times 1e6 to match GeoPlace. Example:
                    // latitude 55.75 becomes 55750000.
                    pl.setDistance(new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6)));
                }

                updateAdapter();

                // Only the first fix moves the map, so later fixes do not pull the view away from
                // where the user has panned.
                if (firstUpdate)
                {
                    mapView.getController().setCenter(new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6)));
                    firstUpdate = false;
                }
            }
        });

        overlayMe.enableMyLocation();
        mapView.getOverlays().add(overlayMe);
        mapView.postInvalidate();
        // Zoom 14 is the starting level; selecting a list item or tapping my location sets 18.
        mapView.getController().setZoom(14);
    }

    public GeoPoint getCurrentCenter() {
        return mapView.getMapCenter();
    }

    public Projection getProjection() {
        return mapView.getProjection();
    }

    public MapController getController() {
        return mapView.getController();
    }

    public void setOnMapActionListener(OnMapActionListener onMapActionListener) {
        this.onMapActionListener = onMapActionListener;
    }

    public void setMaxPanDistance(int distance) {
        this.maxPanDistance = distance;
    }

    /**
     * Rebuilds the map overlays from scratch on every call, so any overlay added elsewhere through
     * getMapView is removed too.
     */
    public void updateAdapter() 
    {
        ((PlacesAdapter)listView.getAdapter()).notifyDataSetChanged();
        ((PlacesAdapter)listView.getAdapter()).notifyDataSetInvalidated();

        BasicItemizedOverlay itemizedOverlay = new BasicItemizedOverlay(pushpin);

        for (int i = 0; i < poiList.size(); i++)
        {
            OverlayItem overlayItem = new OverlayItem((new GeoPoint(poiList.get(i).getPoint().getLatitudeE6(),poiList.get(i).getPoint().getLongitudeE6())), poiList.get(i).getAddress(), null);
            itemizedOverlay.addOverlay(overlayItem);
        }

        // The overlay list is cleared after the new marker overlay has been filled, so the map
        // never holds two marker sets at once.
        mapView.getOverlays().clear();

        // An empty poiList leaves only the location overlay on the map.
        if (!poiList.isEmpty()) {
            mapView.getOverlays().add(itemizedOverlay);
        }

        // Added last so the location marker is drawn above the place markers.
        mapView.getOverlays().add(overlayMe);
        mapView.invalidate();
    }

    /**
     * Returns the live list rather than a copy; changes show up in the list and map only after
     * updateAdapter.
     */
    public List<GeoPlace> getPOIList() {
        return poiList;
    }

    public void stopLocationListening()
    {
        if (overlayMe != null){
            overlayMe.disableMyLocation();
        }
    }

    public void resumeLocationListening()
    {
        if (overlayMe != null)
        {
            // Location updates are enabled again only if they are off, so repeated resume calls do
            // not enable them twice.
            if (!overlayMe.isMyLocationEnabled()) {
                overlayMe.enableMyLocation();
            }
        }
    }        

    public MapView getMapView()
    {
        return mapView;
    }

    public ListView getListView()
    {
        return listView;
    }

    public MyLocationOverlay getMyPositionOverlay()
    {
        return overlayMe;
    }
}
