/*
 * Keeps objects by string key in one shared Hashtable, reached through a singleton created on the
 * first getInstance call; Hashtable rejects null keys and values with NullPointerException.
 */
package it.obvara.android.sportmediaset.utils;

import java.util.Hashtable;

public class Cache {

	private static Cache cache = null;
	private Hashtable<String, Object> hstCache = null;

	private Cache() {
		hstCache = new Hashtable<String, Object>();
	}

	public static Cache getInstance() {
		if (cache == null) {
			cache = new Cache();
		}
		return cache;
	}

	public void addObject(String key, Object object) {
		hstCache.put(key, object);
	}
	
	public void removeObject(String key) {
		hstCache.remove(key);
	}

	public Object getObject(String key){
		return hstCache.get(key);
	}

}
