/*
 * Fetches a JSON configuration over HTTP on a background thread, keeps it in a shared volatile
 * field, and answers dotted-path lookups against it. The constructors either build the request URL
 * from the app's package name and version, take the URL directly, or restore it from a parcel.
 * Only the constructors that take a URL start a download themselves; the others wait for
 * downloadConfiguration. Each download replaces the whole configuration, derives a PushBoxData
 * from its push_box entries and reports to the listener. Until something loads, every getter
 * returns its fallback value, and a parcelled helper carries its configuration and URLs as one
 * JSON string.
 */
package it.obvara.commons.configuration;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationHelper implements Parcelable {

	private final static String TAG = "ConfigurationHelper";

	/**
	 * Rebuilds a helper through the JSON-string constructor from the text that writeToParcel
	 * wrote; the listener is not carried over and no download is started.
	 */
	public static final Parcelable.Creator<ConfigurationHelper> CREATOR = new Parcelable.Creator<ConfigurationHelper>() {
        public ConfigurationHelper createFromParcel(Parcel in) {
            return new ConfigurationHelper(in.readString());
        }

        public ConfigurationHelper[] newArray(int size) {
            return new ConfigurationHelper[size];
        }
    };

	/**
	 * Called from the download thread. It is set by constructors or
	 * downloadConfiguration(listener), and cleared by dispose and stopPendingConnection.
	 */
	private ConfigurationListener listener;

	private String baseUrl = "http://config.example/config/android";
	/**
	 * Template that getInfo fills in by plain text substitution of each placeholder.
	 */
	private String format = "{BASE_URL}/{PACKAGE_NAME}/{VERSION}/{FILE_NAME}";
	private String fileName = "config.json";

	private String configurationUrl = null;
	
	private String defaultConfigurationUri = null;
	
	/**
	 * Replaced whole by each successful load and read by pathFinder from other threads; volatile
	 * so that readers see the newest object.
	 */
	private volatile JSONObject configuration = null;

	/**
	 * Utilities to download a configuration file from the web.
	 *
	 * @param context The {@code Context} to retrieve reference for the app data
	 *
	 */
	public ConfigurationHelper(Context context) {
		PackageInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			getInfo(appInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Utilities to download a configuration file from the web.
	 *
	 * @param context The {@code Context} to retrieve reference for the app data
	 * @param listener The listener for the service callback
	 *
	 */
	public ConfigurationHelper(Context context, ConfigurationListener listener) {
		PackageInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			getInfo(appInfo);
			// Kept only when the package lookup succeeds, because it sits after getInfo in the
			// same try.
			this.listener = listener;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Utilities to download a configuration file from the web.
	 *
	 * @param context The {@code Context} to retrieve reference for the app data
	 * @param baseUrl The custom base url to override the default one
	 *
	 */
	public ConfigurationHelper(Context context, String baseUrl) {
		// Must be set before getInfo, which reads baseUrl when it builds configurationUrl.
		this.baseUrl = baseUrl;
		PackageInfo appInfo = null;
		try {
			appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			getInfo(appInfo);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Loads a default configuration from a raw resource, then downloads
	 * the configuration file from the web.
	 *
	 * @param context The {@code Context} to retrieve reference for the app data
	 * @param configurationUrl The url of the remote configuration file
	 * @param resId_default_config The raw resource holding the default configuration, ignored if not positive
	 * @param listener The listener for the service callback
	 *
	 */
	public ConfigurationHelper(Context context, String configurationUrl, int resId_default_config, ConfigurationListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
		this.configurationUrl = configurationUrl;

		// The local copy becomes the configuration at once, so getters can answer before the
		// network does; a later successful download replaces it, while a failed one leaves it in
		// place.
		if (resId_default_config > 0) {
			InputStream is = context.getResources().openRawResource(resId_default_config);
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];

			try {
				Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				int n;

				while ((n = reader.read(buffer)) != -1) {
				    writer.write(buffer, 0, n);
				}

				String jsonString = writer.toString();
				configuration = new JSONObject(jsonString);
				Log.d(TAG, ">>>> LOCAL CONFIG LOADED <<<<");

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the resource stream even when reading or parsing
				// fails.
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Started after the local load, so the remote result overwrites the default and not the
		// other way round.
		new Thread(downloaderConfiguration).start();
	}


	/**
	 * Counterpart of writeToParcel: the two URL keys are read back out of the same JSON, and
	 * optString turns a missing key into an empty string. It starts no download and leaves the
	 * listener unset.
	 */
	public ConfigurationHelper(String jsonConfig) {
		try {
			configuration = new JSONObject(jsonConfig);
			defaultConfigurationUri = configuration.optString("defaultConfigurationUri");
			configurationUrl = configuration.optString("configurationUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}



	/**
	 * Utilities to download a configuration file from the web.
	 *
	 * @param configurationUrl The url of the remote configuration file
	 * @param default_url The default configuration uri, ignored if empty
	 * @param listener The listener for the service callback
	 *
	 */	
	public ConfigurationHelper(String configurationUrl, String default_url, ConfigurationListener listener) {
		if (listener != null) {
			this.listener = listener;
		}
		this.configurationUrl = configurationUrl;
		if (default_url != null && !TextUtils.isEmpty(default_url)) {
			defaultConfigurationUri = default_url;
		}
		new Thread(downloaderConfiguration).start();
	}

	private void getInfo(PackageInfo appInfo) {
		if (appInfo != null) {
			String packageName = appInfo.packageName;
			String version = appInfo.versionName;

			// Example: package com.a.b with version 1.2 gives the base URL followed by
			// /com.a.b/1.2/config.json?rnd=0.42; the random suffix makes each built URL differ.
			configurationUrl = format.replace("{BASE_URL}", baseUrl)
					.replace("{PACKAGE_NAME}", packageName)
					.replace("{VERSION}", version)
					.replace("{FILE_NAME}", fileName) + "?rnd=" + Math.random();
		}
	}


	/**
	 * Each call starts its own thread. Parallel runs each overwrite configuration, and the last
	 * one to finish wins.
	 */
	public void downloadConfiguration() {
		new Thread(downloaderConfiguration).start();
	}

	/**
	 * Download the configuration file from the configured url.
	 *
	 * @param listener The listener for the callback
	 *
	 */
	public void downloadConfiguration(ConfigurationListener listener) {
		this.listener = listener;
		new Thread(downloaderConfiguration).start();
	}

	protected HttpGet httpget;
	protected DefaultHttpClient httpclient;

	/**
	 * Runs off the calling thread, so listener callbacks arrive on that background thread. Any
	 * HTTP, IO or JSON failure leaves the previous configuration in place and reports the
	 * exception message, which may be null.
	 */
	Runnable downloaderConfiguration = new Runnable() {

		public void run() {
			// The local copy is what finally shuts down, so this run's connections close even if
			// another run reassigns the field or it is cleared meanwhile.
			DefaultHttpClient client = httpclient = new DefaultHttpClient();
			try {
				httpget = new HttpGet(configurationUrl);
				Log.d(TAG, "executing request " + httpget.getURI());

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws for status codes of 300 and above, which lands in
				// the ClientProtocolException branch.
				String responseBody = httpclient.execute(httpget, responseHandler);

				configuration = new JSONObject(responseBody);
				Log.d(TAG, ">>>> REMOTE CONFIG LOADED <<<<");

				// Read through the configuration just stored. Missing keys give false and an empty
				// string, or null for the link when push_box itself is absent.
				boolean is_blocking = getBoolean(ConfigurationKeys.PUSHBOX_ISBLOCKING);
				String link = getString(ConfigurationKeys.PUSHBOX_LINK);
				int msg_type = PushBoxData.MSG_NO_BLOCKING;

				// A link counts as absent when it is null, empty or the text null. Example: no
				// link with is_blocking true gives MSG_BLOCKING (2); a link with is_blocking false
				// gives MSG_LINK_NO_BLOCKING (3).
				if ((link == null || link.equals("") || link.equals("null")) && !is_blocking) {
					msg_type = PushBoxData.MSG_NO_BLOCKING;
				} else if ((link == null || link.equals("") || link.equals("null")) && is_blocking) {
					msg_type = PushBoxData.MSG_BLOCKING;
				} else if ((link != null && !link.equals("") && !link.equals("null")) && !is_blocking) {
					msg_type = PushBoxData.MSG_LINK_NO_BLOCKING;
				} else if ((link != null && !link.equals("") && !link.equals("null")) && is_blocking) {
					msg_type = PushBoxData.MSG_LINK_BLOCKING;
				}

				// The link is passed on as read, so it can still be empty, null or the text null.
				PushBoxData pbd = new PushBoxData(
						getBoolean(ConfigurationKeys.PUSHBOX_ENABLED),
						link,
						getString(ConfigurationKeys.PUSHBOX_MESSAGE),
						msg_type);

                // Called only after the configuration has been stored, so the listener can read it
                // through the getters.
                if (listener != null) {
                    listener.onConfigurationLoaded(pbd);
                }
			} catch (ClientProtocolException e) {
				e.printStackTrace();
                if (listener != null) {
                    listener.onConfigurationFailed(e.getMessage());
                }
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onConfigurationFailed(e.getMessage());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.onConfigurationFailed(e.getMessage());
				}
			} finally {
				// Releases this download's connections once it is over.
				client.getConnectionManager().shutdown();
			}
		}
	};

	/**
	 * Walks a dotted path through nested objects. For push_box.link, the path splits into push_box
	 * and link; the code steps into the push_box object with get, then reads link with the opt
	 * method that matches returnClass. The path must hold at least one key.
	 */
	private Object pathFinder(final String path, Class returnClass) {
		final String[] elements = TextUtils.split(path, "\\.");
		Object o = configuration;
		// Nothing loaded yet: every getter gives its default.
		if (o == null)
			return null;
		try {
			// Every key but the last must exist; a missing one throws JSONException and the lookup
			// returns null.
			for (int i = 0; i < elements.length-1; i++) {
				o = ((JSONObject) o).get(elements[i]);
			}
			// The opt readers never throw on a missing last key and give their own fallbacks
			// instead: false, NaN, 0, 0, empty string, null, null. Any other class falls through
			// to get, which throws when the key is missing.
			return returnClass.equals(Boolean.TYPE) ? ((JSONObject) o).optBoolean(elements[elements.length-1]) :
				   returnClass.equals(Double.TYPE) ? ((JSONObject) o).optDouble(elements[elements.length-1]) :
				   returnClass.equals(Integer.TYPE ) ? ((JSONObject) o).optInt(elements[elements.length-1]) :
				   returnClass.equals(Long.TYPE ) ? ((JSONObject) o).optLong(elements[elements.length-1]) :
				   returnClass.equals(String.class) ? ((JSONObject) o).optString(elements[elements.length-1]) :
				   returnClass.equals(JSONObject.class) ? ((JSONObject) o).optJSONObject(elements[elements.length-1]) :
   			       returnClass.equals(JSONArray.class) ? ((JSONObject) o).optJSONArray(elements[elements.length-1]) :
				   ((JSONObject) o).get(elements[elements.length-1]);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Returns the value for the given path.
	 *
	 * @param path The path to retrieve the wanted value
	 * @return The value for the given key if any, false otherwise
	 *
	 */
	public boolean getBoolean(final String path) {
		Boolean value = (Boolean) pathFinder(path, Boolean.TYPE);
		// A null from pathFinder, meaning nothing is loaded or a parent is missing, also becomes
		// false.
		return value != null && value;
	}

	/**
	 * Returns the value for the given path.
	 *
	 * @param path The path to retrieve the wanted value
	 * @return The value for the given key if any, NaN otherwise
	 *
	 */
	public double getDouble(final String path) {
		Double value = (Double) pathFinder( path, Double.TYPE);
		return value != null ? value : Double.NaN;
	}

	/**
	 * Returns the value for the given path.
	 *
	 * @param path The path to retrieve the wanted value
	 * @return The value for the given key if any, 0 otherwise
	 *
	 */
	public int getInt(final String path) {
		Integer value = (Integer) pathFinder( path, Integer.TYPE);
		return value != null ? value : 0;
	}

	/**
	 * Returns the value for the given path.
	 *
	 * @param path The path to retrieve the wanted value
	 * @return The value for the given key if any, 0 otherwise
	 *
	 */
	public long getLong(final String path) {
		Long value = (Long) pathFinder( path, Long.TYPE);
		return value != null ? value : 0;
	}

	/**
	 * Returns the value for the given path.
	 *
	 * @param path The path to retrieve the wanted value
	 * @return The value for the given key if any, an empty string otherwise
	 *
	 */
	public String getString(final String path) {
		// Returns an empty string when only the last key is missing, but null when nothing is
		// loaded or a parent object is missing.
		return (String) pathFinder(path, String.class);
	}

	/**
	 * Returns the value for the given path.
	 *
	 * @param path The path to retrieve the wanted value
	 * @return The value for the given key if any, null otherwise
	 *
	 */
	public JSONObject getJSONObject(final String path) {
    	return (JSONObject) pathFinder(path, JSONObject.class);
	}

	/**
	 * Returns the value for the given path.
	 *
	 * @param path The path to retrieve the wanted value
	 * @return The value for the given key if any, null otherwise
	 *
	 */
	public JSONArray getJSONArray(final String path) {    		
    	return (JSONArray) pathFinder(path, JSONArray.class);
	}

	/**
	 * Remove all the ref and object for the method cleanup
	 */	    
	public void dispose() {
		// After this every getter returns its fallback value, since pathFinder sees no
		// configuration.
		listener = null;
		configurationUrl = null;
		defaultConfigurationUri = null;
		configuration = null;
		httpget = null;
		httpclient = null;
	}

	/**
	 * Drops the listener and the references to the current connection
	 */
	public void stopPendingConnection() {
		// Unlike dispose, this keeps the loaded configuration and URLs; a download that finishes
		// afterwards skips its callbacks.
		listener = null;
		httpget = null;
		httpclient = null;
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A helper with nothing loaded yet, or disposed, is written as an empty configuration.
		JSONObject json = configuration != null ? configuration : new JSONObject();
		try {
			// Writes the URLs into the loaded configuration object itself, so they become readable
			// keys of it. org.json drops a key whose value is null, which the reading constructor
			// then sees as an empty string.
			json.put("configurationUrl", configurationUrl);
			json.put("defaultConfigurationUri",defaultConfigurationUri);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		dest.writeString(json.toString());
	}
}
