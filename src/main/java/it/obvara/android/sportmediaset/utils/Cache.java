package it.obvara.android.sportmediaset.utils;

import java.util.Hashtable;

public class Cache {

	private static Cache cache = null;
	private Hashtable<String, Object> hstCache = null;

	private Cache() {
		hstCache = new Hashtable<String, Object>();
	}

	/**
	 * Creates the single shared instance on first call, and later calls return the same object.
	 */
	public static Cache getInstance() {
		if (cache == null) {
			cache = new Cache();
		}
		return cache;
	}

	public void addObject(String nameProg, Object epg) {
		hstCache.put(nameProg, epg);
	}
	
	public void removeObject(String nameProg) {
		hstCache.remove(nameProg);
	}

	public Object getObject(String nameProg){
		return hstCache.get(nameProg);
	}

}
