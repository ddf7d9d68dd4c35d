package it.obvara.commons.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class NielsenTracker extends BroadcastReceiver {

	private static final long serialVersionUID = 8849436073306652533L;
	/**
	 * Every preference name ends with "_" plus serialVersionUID, so changing that constant makes
	 * cookies saved earlier unreachable.
	 */
	private static final String SharedPreferencesSubfix = "_" + Long.toString(serialVersionUID);
	public static final String PrefNielsen_File = "nielsen" + "PreferencesFile" + SharedPreferencesSubfix;
	public static final String PrefNielsen_IsCookieSet = "nielsen" + "CookiesSet" + SharedPreferencesSubfix;
	public static final String PrefNielsen_SavedCookies = "nielsen" + "Cookies" + SharedPreferencesSubfix;
	private static final String TAG = "NielsenTracker";
	
	private static NielsenTracker instance = new NielsenTracker();
	private String formatUrl;
	private boolean initialized = false;
	private Random randomGenerator;
	private boolean isConnected;
	private Context context;
	private boolean isNielsenCookieSet;// da salvare su sharedPreference
	private ArrayList<String> offlinePageViews;
	private Date nielsenCookieExpiryDate;
	
	public static NielsenTracker getInstance() {
		return instance;
	}
	
	/**
	 * inizializzare il modulo per uso di NielsenTracker
	 * @param formatNielsenUrl Url formattato, con "{0}" al posto della pagina tracciata
	 * @param context Contesto di cui tiene traccia il modulo
	 */
	public void initialize(String formatNielsenUrl, Context context) {
		// Can be called again. Doing so empties the offline queue and reads the network state
		// afresh.
		formatUrl = formatNielsenUrl;
		randomGenerator = new Random();
		this.context = context;

		offlinePageViews = new ArrayList<String>();
		// CHECK NETWORK STATUS
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			isConnected = activeNetInfo.isConnected();
		} else
			isConnected = false;

		initialized = true;
	}

	/**
	 * tracking tramite protocollo http di una pagina, chiamando NielsenTracker si "avverte" Nielsen che e' stata
	 * visitata una pagina; se offline la pagina viene salvata e inviata alla riconnessione
	 * @param page
	 *             path della pagina; lo "/" iniziale viene rimosso
	 * @throws ExceptionNielsenNotInitialized se initialize non e' stato ancora chiamato
	 */
	public void trackPageView(final String page) throws ExceptionNielsenNotInitialized {

		if (!initialized) {
			throw new ExceptionNielsenNotInitialized();
		}

		synchronized (this) {

			// While offline, the page is queued and sent by onReceive when the connection returns.
			if (!isConnected) {
				savePageView(page);
				return;
			}

		}

		// The HTTP call runs off the calling thread. A network failure queues the page again.
		new Thread(new Runnable() {// la chiamata http avviene in un thread secondario

					public void run() {

						String trackLink = page;
						if (trackLink.startsWith("/"))// rimuove lo "/" iniziale
							trackLink = trackLink.subSequence(1, trackLink.length()).toString();

						// random value

						long random = Math.abs(randomGenerator.nextInt());

						// trackLink syntax
						trackLink = formatUrl.replace("{0}", encodeNielsen(trackLink) + "&rnd="
								+ Long.toString(random) + "&cc=1");
						trackLink = trackLink.replaceAll(" ", "_");

						Log.d(TAG, "{Run} trackLink = " + trackLink);

						DefaultHttpClient httpclient = new DefaultHttpClient();

						String userAgent = System.getProperty("http.agent");
						String brand = android.os.Build.BRAND;
						// Inserts the brand after the last ';' of the system user agent and drops
						// its last character. Example: "A; B)" with the brand "X" gives "A; X B".
						int index = userAgent.lastIndexOf(";");
						String first_half_userAgent = userAgent.substring(0, index + 1);
						String second_half_userAgent = userAgent.substring(index + 1, userAgent.length() - 1);
						String full_userAgent = first_half_userAgent + " " + brand + second_half_userAgent; // USER_AGENT

						HttpParams httpParameters = new BasicHttpParams();
						httpParameters.setParameter("User-Agent", full_userAgent);
						httpclient.setParams(httpParameters);

						// LOAD COOKIE_STORE for DefaultHttpClient get

						// CHECK SE E' STATO GIA' SALVATO
						isNielsenCookieSet = context.getSharedPreferences(PrefNielsen_File, Context.MODE_PRIVATE).getBoolean(
								PrefNielsen_IsCookieSet, false);

						if (isNielsenCookieSet) {
							// prendi cookie dalla sharedpreferece
							String cookie_string = context.getSharedPreferences(PrefNielsen_File, Context.MODE_PRIVATE).getString(
									PrefNielsen_SavedCookies, "");

							// Parses the string form of the saved cookie list. Entries are split
							// on ", ", fields on "]", and name and value on ":". Each entry
							// overwrites the same variables, so the fields of the last entry win.
							String[] sub_string = cookie_string.split(", ");
							String version = "";
							String name = "";
							String valueString = "";
							String domain = "";
							String path = "";
							for (int i = 0; i < sub_string.length; i++) {
								String[] cookie_part = sub_string[i].split("]");
								for (int j = 0; j < cookie_part.length; j++) {
									// Expiry is handled apart because the date itself contains
									// ':'.
									if (!cookie_part[j].contains("expiry")) {
										String[] value = cookie_part[j].split(":");
										if (value[0].contains("version")) {
											version = value[1].replaceAll(" ", "");
										} else if (value[0].contains("name")) {
											name = value[1].replaceAll(" ", "");
										} else if (value[0].contains("value")) {
											valueString = value[1].replaceAll(" ", "");
										} else if (value[0].contains("domain")) {
											domain = value[1].replaceAll(" ", "");
										} else if (value[0].contains("path")) {
											path = value[1].replaceAll(" ", "");
										}
									} else {

										// SALVO LA DATA IN UNA VARIABILE DI CLASSE
										if (nielsenCookieExpiryDate == null) {
											String[] value = cookie_part[j].split("expiry:");
											// NielsenCookie da sharedPreference deve essere preso in questo formato
											SimpleDateFormat formatter = new SimpleDateFormat(
													"EEE MMM dd HH:mm:ss zzzz yyyy", Locale.US);

											String temp = value[1].trim();

											// Dots become colons before the US-locale pattern is
											// applied.
											if (temp.contains("."))
												temp = temp.replace(".", ":");

											formatter.setLenient(true);
											try {
												nielsenCookieExpiryDate = formatter.parse(temp);
											} catch (ParseException e) {
												Log.e(TAG, "{TrackPageView} " + e.getLocalizedMessage());
												e.printStackTrace();
											}
										}
									}
								}// for j
							}// for i

							BasicClientCookie cookie = new BasicClientCookie(name, valueString);
							cookie.setDomain(domain);
							cookie.setPath(path);
							cookie.setVersion(Integer.parseInt(version));
							cookie.setExpiryDate(nielsenCookieExpiryDate);

							httpclient.getCookieStore().addCookie(cookie);
						}

						HttpGet httpget = new HttpGet(trackLink);

						try {
							HttpResponse response;
							response = httpclient.execute(httpget);
							HttpEntity entity = response.getEntity();
							Log.d(TAG, "Response form get: " + String.valueOf(response.getStatusLine()));
							if (entity != null) {
								entity.consumeContent();
							}
						} catch (ClientProtocolException e) {
							// Any failure of the request queues the page for the next
							// reconnection.
							savePageView(page);
							e.printStackTrace();
						} catch (IOException e) {
							savePageView(page);
							e.printStackTrace();
						}

						// SAVE COOKIE_STORE from DefaultHttpClient get
						// controlla se e' gia' stato salvato in precedenza
						if (!isNielsenCookieSet) {
							// salva cookie
							String responseCookies = httpclient.getCookieStore().getCookies().toString();

							// Cookies are saved after a request whenever the flag is unset. The
							// flag is set only when at least one cookie came back, so an empty
							// response is saved again next time.
							context.getSharedPreferences(PrefNielsen_File, Context.MODE_PRIVATE).edit()
									.putString(PrefNielsen_SavedCookies, responseCookies).commit();

							if (httpclient.getCookieStore().getCookies().isEmpty()) {
								Log.d(TAG, "Response Cookies are empty");
							} else {
								for (int i = 0; i < httpclient.getCookieStore().getCookies().size(); i++) {
									Log.d(TAG,
											"cookie_from_httpclient - "
													+ httpclient.getCookieStore().getCookies().get(i).toString());
								}
								Log.d(TAG, "COOKIE: " + httpclient.getCookieStore().getCookies().toString());
								context.getSharedPreferences(PrefNielsen_File, Context.MODE_PRIVATE).edit()
										.putBoolean(PrefNielsen_IsCookieSet, true).commit();
							}
						}
						// When HttpClient instance is no longer needed, shut down the connection manager to ensure
						// immediate deallocation of all system resources
						httpclient.getConnectionManager().shutdown();

					}
				}).start();
	}
	
	/**
	 * Percent-encodes only : ? & # and =, turns spaces into dashes, drops quotes and folds
	 * accented vowels. Example: "l'è bello?" gives "le-bello%3F".
	 */
	private String encodeNielsen(String s) {
		return s.replace(":", "%3A").replace("?", "%3F").replace("&", "%26").replace("#", "%23").replace("=","%3D")
				.replace(" ", "-").replace("'", "").replace("\"", "")
				.replace("\u00e0", "a")
				.replace("\u00e8", "e")
				.replace("\u00e9", "e")
				.replace("\u00ec", "i")
				.replace("\u00f2", "o")
				.replace("\u00f9", "u");
				
	}

	/**
	 * 
	 * Da registrare nel manifest
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver that the system creates from the manifest hands the broadcast to the
		// singleton, which holds the queue and the connection state.
		if (this != instance) {
			instance.onReceive(context, intent);
			return;
		}

		// CHECK CONNECTION
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		if (activeNetInfo != null) {
			synchronized (this) {
				// ONLINE
				if (!isConnected && activeNetInfo.isConnected() && offlinePageViews != null) {

					// GET SAVED DATA
					String pageViewsArray[] = offlinePageViews.toArray(new String[0]);
					// Async TASK
					new AsyncOffloadSavedData().execute(pageViewsArray);
					// DELETE SAVED:
					offlinePageViews = new ArrayList<String>();
				}

				Log.d(TAG, String.format("{Network Status} Is Connected = %s", activeNetInfo.isConnected()));
				// Updated after the check above, so that the next change from offline to online is
				// still seen.
				isConnected = activeNetInfo.isConnected();
			}
		} else {
			Log.d(TAG, "{Network Status} onReceive() | NetworkInfo is NULL");
		}

	}

	private synchronized void savePageView(String page) {
		offlinePageViews.add(page);
	}

	class AsyncOffloadSavedData extends AsyncTask<String[], Void, Integer> {

		@Override
		protected Integer doInBackground(String[]... params) {

			String[] pageViews = params[0];
			// DEBUG LOG
			Log.d(TAG, "{AsyncOffloadSavedData} started");

			if (pageViews != null && pageViews.length > 0) {
				for (int i = 0; i < pageViews.length; i++) {
					String page = pageViews[i];
					try {
						// Each page goes through trackPageView again, so it is queued again if the
						// connection has dropped in the meantime.
						NielsenTracker.getInstance().trackPageView(page);
					} catch (ExceptionNielsenNotInitialized e) {
						Log.e(TAG, e.getMessage());
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}

}
