/*
 * Maps the running device's model string to a marketing name through a fixed lookup table that is
 * filled once, when the class loads.
 */
package it.mediaset.archetype.rtianalytics;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Marketing names of known device models.
 */
public class Devices {

	private static final Map<String, String> NAMES = new HashMap<String, String>();
	static {
		NAMES.put("GT-P5110", "Galaxy Tab 2 10.1");
		NAMES.put("GT-N8000", "Galaxy Note 10.1");
		NAMES.put("SM-T520", "Galaxy Tab Pro 10.1");
		NAMES.put("Nexus 7", "Nexus 7");
		NAMES.put("Nexus 10", "Nexus 10");
	}

	/**
	 * The marketing name of this device's model, or null when it is unknown.
	 */
	public static String getDeviceName() {
		// The match on Build.MODEL is exact and case-sensitive, so any model outside the five keys
		// gives null and callers must handle that.
		return NAMES.get(Build.MODEL);
	}

}
