/*
 * Shows a map tab inside TabbedActivity with pins from the geo service, and offers to download a
 * newer pin database. On each resume it requires a logged-in user and stops the credential-cleanup
 * service that onPause may start. It then runs checkForNewDB, which shows a progress dialog while
 * a background thread posts the check result to checkForUpdateHandler; that handler may ask the
 * user to load the database through showUpdateDialog. Zoom, pan and location events from
 * SuperMapView all go to updatePins, which starts an UpdatePinsTask unless one is already busy.
 * Declining or cancelling any dialog clears the parent's isQiwiMapVisible flag and switches to tab
 * 1.
 */
package ru.pelraro.money.wallet.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.GeoPoint;
import com.google.inject.Inject;

import roboguice.activity.RoboMapActivity;

import ru.pelraro.money.wallet.CleanCredentialsService;
import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.asynctasks.UpdatePinsTask;
import ru.pelraro.money.wallet.service.IGeoService;
import ru.pelraro.money.wallet.service.ILoginService;
import ru.pelraro.money.wallet.service.IProgress;
import ru.pelraro.money.wallet.utils.Utils;
import ru.pelraro.money.wallet.widgets.SuperMapView;

public class QiwiMapActivity extends RoboMapActivity {
    public static final String TAG = Utils.logTag(QiwiMapActivity.class);
    @Inject protected IGeoService geoService;
    @Inject protected ILoginService loginService;
    /**
     * Last center read from the map in updatePins and handed to the UpdatePinsTask it starts.
     */
    private GeoPoint currentCenter;
    /**
     * Zoom level handed to UpdatePinsTask; it starts at 14 and is replaced only by onZoom
     * callbacks.
     */
    private int currentZoom = 14;
    private SuperMapView superMapView;
    private ProgressDialog updateDialog;
    private AlertDialog loadDbDialog;
    /**
     * Set in onPause and cleared in onResume; checkForUpdateHandler reads it so that a check
     * result arriving while paused shows no prompt.
     */
    private boolean isPaused;

	@Override
	public boolean onKeyUp(int keycode, KeyEvent keyEvent) {
       boolean result;

       if (keycode == KeyEvent.KEYCODE_BACK) {
           ((TabbedActivity) getParent()).isQiwiMapVisible = false;
           ((TabbedActivity) getParent()).getTabHost().setCurrentTab(1);

           result = true;
       } else {
           result = super.onKeyUp(keycode, keyEvent);
       }

       return result;
	}

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        superMapView = new SuperMapView(this, null, "YOUR_MAPS_API_KEY");
        setContentView(superMapView);
        superMapView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        superMapView.setMaxPanDistance(75);
        // All three map events lead to updatePins, and only onZoom also records the new zoom
        // level.
        superMapView.setOnMapActionListener(new SuperMapView.OnMapActionListener() {
            @Override public void onZoom(int oldZoom, int zoom) {
                currentZoom = zoom;
                updatePins();
            }
            @Override public void onPan() {
                updatePins();
            }
            @Override public void onLocationReady() {
                updatePins();
            }
        });
        Log.d(TAG, String.format("Init map with zoom %d and center @ %s", currentZoom, superMapView.getCurrentCenter()));
    }

    /**
     * The center is read fresh on every call, but if an UpdatePinsTask is still running the
     * request is dropped rather than queued.
     */
    private void updatePins() {
        currentCenter = superMapView.getCurrentCenter();
        if (!UpdatePinsTask.isBusy())
            new UpdatePinsTask(this, geoService, superMapView, currentCenter, currentZoom).execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so that a database-check result delivered later is ignored by
        // checkForUpdateHandler.
        isPaused = true;
        // When the whole application goes to the background, start CleanCredentialsService;
        // onResume stops it again if the user is still logged in.
        if(DMRWalletApplication.isApplicationSentToBackground(this)) {
            Intent cleanCredentialsIntent = new Intent(getApplicationContext(), CleanCredentialsService.class);
            startService(cleanCredentialsIntent);
        }
        ((TabbedActivity) getParent()).getTabWidget().getChildTabViewAt(1).setSelected(false);
        // Location updates stop while paused and are resumed in onResume.
        if (superMapView != null)
            superMapView.stopLocationListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;

        // A logged-out user closes the parent with the weak-logout code and the map goes no further;
        // otherwise the pending credential cleanup started in onPause is cancelled.
        if (!loginService.isLoggedIn()) {
            getParent().setResult(R.integer.weak_logout_exit_code);
            getParent().finish();
            return;
        } else {
            Intent intent = new Intent(getApplicationContext(), CleanCredentialsService.class);
            stopService(intent);
        }

        // Runs on every resume, so the progress dialog and database check repeat each time the map
        // is shown, unless the last check's or load's dialog is still showing.
        checkForNewDB();
        if (superMapView != null)
            superMapView.resumeLocationListening();

        ((TabbedActivity) getParent()).isQiwiMapVisible = true;
        ((TabbedActivity) getParent()).getTabWidget().getChildTabViewAt(1).setSelected(true);
        ((TabbedActivity) getParent()).getTabWidget().getChildTabViewAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping tab 1 while the hidden map tab (index 6) is current clears the
                // map-visible flag, so the parent's tab-change listener does not send the switch
                // back to the map; from any other tab the flag is kept.
                final int maps_tab = 6;
                final int qiwi_tab = 1;
                int current_tab = ((TabbedActivity) getParent()).getTabHost().getCurrentTab();
                ((TabbedActivity) getParent()).isQiwiMapVisible = current_tab == maps_tab ? false : ((TabbedActivity) getParent()).isQiwiMapVisible;
                ((TabbedActivity) getParent()).getTabHost().setCurrentTab(qiwi_tab);
            }
        });
    }

    /**
     * Runs on the main thread with the result of the background check from checkForNewDB. It first
     * dismisses the wait dialog, swallowing any exception from dismiss, then asks whether to load
     * the database if the activity is not paused and the service reported a newer one.
     */
    private Handler checkForUpdateHandler = new Handler() {
		@Override
		public void dispatchMessage(Message m) {
			try {
				if (updateDialog != null)
					updateDialog.dismiss();
			} catch (Exception e) {
			}
			if(!isPaused()) {
				boolean needToUpdate = m.getData().getBoolean("needToUpdate");
				// A prompt that is still showing is not stacked with a second one.
				if (needToUpdate
						&& (loadDbDialog == null || !loadDbDialog.isShowing())) {
					loadDbDialog = new AlertDialog.Builder(QiwiMapActivity.this)
							.setMessage(getString(R.string.load_qiwi))
							.setPositiveButton(getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											// Yes starts the download with a progress bar; No or
											// cancelling with back leaves the map for tab 1
											// without loading.
											showUpdateDialog();
										}
									})
							.setNegativeButton(getString(R.string.no),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
                                            ((TabbedActivity) getParent()).isQiwiMapVisible = false;
											((TabbedActivity) getParent()).getTabHost().setCurrentTab(1);
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialogInterface) {
                                            ((TabbedActivity) getParent()).isQiwiMapVisible = false;
											((TabbedActivity) getParent()).getTabHost().setCurrentTab(1);
										}
									}).show();
				}
			}
		}
	};

    private void checkForNewDB() {
        // Skips the whole check while a progress dialog is still on screen, so repeated resumes
        // don't start parallel checks.
        if (updateDialog != null && updateDialog.isShowing())
            return;
        updateDialog = new ProgressDialog(this);
        updateDialog.setMessage(getString(R.string.please_wait));
        // Cancelling only leaves the map; the background check keeps running and still posts its
        // result.
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ((TabbedActivity) getParent()).isQiwiMapVisible = false;
                ((TabbedActivity) getParent()).getTabHost().setCurrentTab(1);
            }
        });
        updateDialog.show();
        // checkForNewDatabase runs off the main thread, and its boolean reaches
        // checkForUpdateHandler under the key needToUpdate, where the UI work happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putBoolean("needToUpdate", geoService.checkForNewDatabase());
                message.setData(data);
                checkForUpdateHandler.sendMessage(message);
            }
        }).start();
    }

	/**
	 * Replaces updateDialog with a horizontal bar that the geo service fills; updateHandler
	 * dismisses it and redraws the pins once the service posts to it.
	 */
	private void showUpdateDialog() {
        updateDialog = new ProgressDialog(this);
        updateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateDialog.setMessage(getString(R.string.loading));
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            	// Cancelling asks the service to stop the download before leaving the map.
            	geoService.interruptUpdating();
                ((TabbedActivity) getParent()).isQiwiMapVisible = false;
				((TabbedActivity) getParent()).getTabHost().setCurrentTab(1);
            }
        });
        updateDialog.show();

		// Any message the service sends to this handler is treated as completion.
		Handler updateHandler = new Handler() {
			@Override
			public void dispatchMessage(Message m) {
				updateDialog.dismiss();
				updatePins();
			}
		};
		// Only setProgress reaches the bar; the other two callbacks do nothing here, so values are
		// read against the dialog's default maximum.
		geoService.updateDatabase(new IProgress() {
			public void setProgress(int value) {
				updateDialog.setProgress(value);
			}

            @Override
            public void setMax(int max) {
            }

            @Override
            public void incrementProgressBy(int diff) {
            }
        }, updateHandler);
	}
}
