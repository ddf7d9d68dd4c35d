/*
 * Shows the splash screen while the remote configuration loads, then moves the user on to the
 * current section. onCreate builds the configuration address from the installed version name and
 * hands it to a ConfigurationHelper together with confListener. If loading succeeds, the listener
 * opens a ShinyStat session and either shows a pushbox dialog, whose dismissal continues the flow,
 * or continues at once; if it fails, the listener shows the no-internet dialog. Continuing means
 * waiting for the menu through MenuHandler, then for the ad configuration through AdvHandler, then
 * showing the splash interstitial and finally starting the section activity. mInterstialRunning
 * and handleAdv are shared by those callbacks.
 */
package it.obvara.android.sportmediaset.activities;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.obvara.android.sportmediaset.AdvHandler;
import it.obvara.android.sportmediaset.MenuHandler;
import it.obvara.android.sportmediaset.SportmediasetApp;
import it.obvara.android.sportmediaset.fragments.PushboxDialogFragment;
import it.obvara.android.sportmediasethd.R;
import it.obvara.commons.configuration.ConfigurationHelper;
import it.obvara.commons.configuration.ConfigurationListener;
import it.obvara.commons.configuration.PushBoxData;
import it.velnobex.utils.ShinyStat;

import java.io.InputStream;

import org.json.JSONObject;

public class SplashActivity extends SherlockFragmentActivity {

	// Handler & Adv
	Handler handleAdv = new Handler();
	/**
	 * Set in onAdvConfigLoaded before the interstitial is requested and cleared by
	 * runFirstActivity, so the section activity is started only once per interstitial.
	 */
	boolean mInterstialRunning = false;

    /**
     * Receives the outcome of the configuration request that onCreate starts.
     */
    ConfigurationListener confListener = new ConfigurationListener() {

        @Override
        public void onConfigurationLoaded(final PushBoxData pushBoxData) {
            // Like onConfigurationFailed, this goes on on the UI thread: there onCreate has
            // already stored the configuration that the next steps read.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Runs before the branch, so the statistics session opens whether or not the
                    // pushbox is shown.
                    initShinystatAndOpenSession();
                    if (pushBoxData.isEnabled()) {
                        FragmentManager fm = getSupportFragmentManager();
                        // When the pushbox is enabled, dismissing it is the only way on to
                        // startFirstActivity.
                        PushboxDialogFragment.OnDismissListener onDismissListener = new PushboxDialogFragment.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                startFirstActivity();
                            }
                        };
                        PushboxDialogFragment pushboxDialogFragment =
                                new PushboxDialogFragment(SplashActivity.this, pushBoxData, onDismissListener);
                        pushboxDialogFragment.show(fm, "fragment_pushbox");
                    } else {
                        startFirstActivity();
                    }
                }
            });
        }

        @Override
        public void onConfigurationFailed(String message) {
            Log.e("Sportmediaset HD", "onConfigurationFailed - " + message);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Nothing on this path calls startFirstActivity, so the splash stays on screen
                    // behind the dialog.
                    SportmediasetApp.getInstance().noInternetDialog(SplashActivity.this, SplashActivity.this);
                }
            });
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.splash_activity);
			getSupportActionBar().hide();

            // The empty default lets the address still be built if the package lookup fails; the
            // version path segment is then empty.
            String versionName = "";

            try {
                versionName = getPackageManager()
                        .getPackageInfo(getPackageName(),0)
                        .versionName;
            } catch (Exception ex) {
                Log.e("Sportmediaset HD", "{SplashActivity.onCreate} Exception: " + ex.getMessage());
                Log.e("Sportmediaset HD", this.getClass().getSimpleName() + " - " + ex.getMessage(), ex);
            }

            Log.d("Sportmediaset HD",
                    "-+-+-+- isDebuggable: " + ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0));
            Log.d("Sportmediaset HD",
                    "-+-+-+- BuildConfig.DEBUG: false");

            // Being empty, ${PATH_TEST} drops out and the file name follows the version segment
            // directly.
            String pathTest = "";

			// TextUtils.replace swaps each placeholder for the value at the same index, so version
			// name "2.1" gives a path ending in "/2.1/sportmediaset_android_tab_config.json".
			String configUri = TextUtils.replace("http://app.example/app/sportmediaset/android_tab/${VERSION}/${PATH_TEST}sportmediaset_android_tab_config.json",
					new String[]{"${VERSION}", "${PATH_TEST}"},
					new String[]{versionName, pathTest }).toString();

            Log.d("Sportmediaset HD", "configUri: " + configUri);
            // Storing it on the app singleton makes it the configuration that later steps read
            // through getConfiguration, such as the ShinyStat keys and splashscreen.duration.
            SportmediasetApp.getInstance().setConfiguration(
                    new ConfigurationHelper(configUri, null, confListener));
		}  catch (Exception ex) {
			// Only logged; if the failure comes before setConfiguration, no request starts and the
			// splash stays shown.
			Log.e("Sportmediaset HD", this.getClass().getName() + " - onCreate", ex);
		}
	}

    /**
     * Chains three waits, menu then ad configuration then interstitial, before the section
     * activity opens.
     */
    private void startFirstActivity() {
        MenuHandler.NotifyMenuLoaded notifyMenuLoaded = new MenuHandler.NotifyMenuLoaded() {

            @Override
            public void onMenuLoaded() {
                Log.d("Sportmediaset HD", getClass().getSimpleName() + " - onMenuLoaded");

                // Making runFirstActivity a field gives onShow and onClose the same Runnable
                // instance, so removeCallbacks can cancel the delayed post.
                AdvHandler.AdvConfigListener advConfigListener = new AdvHandler.AdvConfigListener() {
                    Runnable runFirstActivity = new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Sportmediaset HD", ">>> " + SplashActivity.class.getSimpleName() + " - runFirstActivity");
                            // A false flag means an earlier run already started the activity, so
                            // this run only finishes the splash.
                            if (mInterstialRunning) {
                                mInterstialRunning = false;
                                AdvHandler.getInstance().setAdvListener(null);
                                // Drops any delayed run still queued by onShow, so it can't fire
                                // after the activity has been started.
                                handleAdv.removeCallbacksAndMessages(null);

                                // Open the current section activity
                                Intent i = new Intent(SplashActivity.this, SportmediasetApp.getInstance().classCurrent);
                                // clear the activities above it
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                            }
                            // Runs on both branches, so the splash never stays on the back stack.
                            finish();
                        }
                    };

                    @Override
                    public void onAdvConfigLoaded(InputStream is) {
                        // Ignores a repeated ad-configuration callback, so no second interstitial
                        // is requested.
                        if (!mInterstialRunning) {
                            mInterstialRunning = true;
                            try {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        AdvHandler.getInstance().showAdvBySection(
                                                SplashActivity.this,
                                                "splash",
                                                R.id.ad,
                                                new AdvHandler.AdEventListener() {

                                                    @Override
                                                    public void onShow() {
                                                        // postDelayed takes milliseconds, so a configured
                                                        // 3000 keeps the ad on screen for three seconds
                                                        // before moving on.
                                                        handleAdv.postDelayed(runFirstActivity, SportmediasetApp.getInstance().getConfiguration().getInt("splashscreen.duration"));
                                                    }

                                                    @Override
                                                    public void onClose() {
                                                        AdvHandler.getInstance().setAdvListener(null);
                                                        // Cancels the pending delayed run and posts it to
                                                        // run right away, so closing the ad moves on without
                                                        // waiting out the duration.
                                                        handleAdv.removeCallbacks(runFirstActivity);
                                                        handleAdv.post(runFirstActivity);
                                                    }
                                                });

                                    }
                                });

                            } catch (Exception ex) {
                                Log.e("Sportmediaset HD",  getClass().getSimpleName() + " - " + ex.getMessage(), ex);
                            }
                        }
                    }
                };

                // Registered before init so the ad-configuration callback has a listener to reach.
                AdvHandler.getInstance().setAdvConfigListener(advConfigListener);
                AdvHandler.getInstance().init();
            }
        };
        // The returned value is discarded; the chain goes on only through notifyMenuLoaded.
        MenuHandler.getInstance(notifyMenuLoaded);
    }

	/**
	 * Reads shinystat.debug and the user, app, server and script strings of the shinystat object,
	 * then opens a session; a missing key or any failure is logged, not rethrown, so the caller
	 * still goes on to navigation.
	 */
	public void initShinystatAndOpenSession() {
		try {
			boolean debug = SportmediasetApp.getInstance().getConfiguration().getBoolean("shinystat.debug") ;
			JSONObject jsonObjectShinyStat = SportmediasetApp.getInstance().getConfiguration().getJSONObject("shinystat");
			ShinyStat.getShinyStat_open_session(this, jsonObjectShinyStat.getString("shinystat_user"), jsonObjectShinyStat.getString("shinystat_app"), jsonObjectShinyStat.getString("shinystat_server"), jsonObjectShinyStat.getString("shinystat_script"), debug);
			Log.d("ShinyStat_open_session", "http" + " - " + "ShinyStat_open_session");
		} catch (Exception ex) {
			Log.e("Sportmediaset HD", this.getClass().getSimpleName() + " - " + ex.getMessage(), ex);
		}
	}

}
