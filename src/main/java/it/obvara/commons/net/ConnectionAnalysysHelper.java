package it.obvara.commons.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * This class handles connection and its type.
 * Provides the current connection type.
 * 
 *
 */
public class ConnectionAnalysysHelper {
	
	/**
	 * Retrieves the current type of the connection.
	 * @param ctx The context needed to access connectivity state.
	 * @return the {@link NetworkType} of the active connection, or Disconnected if there is none.
	 */
	public static NetworkType getNetworkType(Context ctx)
	{
		ConnectivityManager mConnectivity = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = mConnectivity.getActiveNetworkInfo();
		NetworkType conn = NetworkType.Disconnected;
		
		// When the background data setting is off, this reports Disconnected even if a network is
		// up.
		if(info!= null && info.isConnected() && mConnectivity.getBackgroundDataSetting())
		{
			int netType = info.getType();
			int netSubtype = info.getSubtype();
			
			// Mobile subtypes not listed here, and any other network type, end up as Unknown.
			if (netType == ConnectivityManager.TYPE_WIFI) 
				conn = NetworkType.WiFi;
			else if (netType == ConnectivityManager.TYPE_MOBILE && (netSubtype == TelephonyManager.NETWORK_TYPE_UMTS || //3G networks
					netSubtype == TelephonyManager.NETWORK_TYPE_HSDPA        ||
					netSubtype == TelephonyManager.NETWORK_TYPE_HSPA         ||
					netSubtype == TelephonyManager.NETWORK_TYPE_HSPAP        ||
					netSubtype == TelephonyManager.NETWORK_TYPE_HSUPA))
			{
				conn = NetworkType.Cellular_3G;
			}
			else if (netType == ConnectivityManager.TYPE_MOBILE && (netSubtype == TelephonyManager.NETWORK_TYPE_EDGE || //2G Networks
					netSubtype == TelephonyManager.NETWORK_TYPE_GPRS))
				conn = NetworkType.Cellular_2G;
			else if (netType == ConnectivityManager.TYPE_MOBILE && netSubtype == TelephonyManager.NETWORK_TYPE_LTE )
				conn = NetworkType.Cellular_4G;
			else
				conn = NetworkType.Unknown;
		}
		else
			conn = NetworkType.Disconnected;
		
		
		return conn;
	}

	
	/**
	 * Disconnected covers three cases: no active network, a network that is not connected, or
	 * background data turned off.
	 */
	public enum NetworkType
	{
		WiFi,
		Cellular_4G,
		Cellular_3G,
		Cellular_2G,
		Disconnected,
		Unknown
	}
	
}
