/*
 * Holds the string keys under which configuration values are looked up. It adds app-specific keys
 * to those inherited from ConfigurationKeys, covering debugging, splash duration, menu and link
 * entries, video, advertising, polls and statistics debugging.
 */
package it.obvara.android.sportmediaset.configuration;

import it.obvara.commons.configuration.ConfigurationKeys;

public class ConfKeys extends ConfigurationKeys {
	
	/**
	 * Each key is a compile-time constant, so Java inlines its value into callers, and changing a
	 * value means callers must be recompiled too.
	 */
	public static final String DEBUG = "debug";
	public static final String SPLASH_DURATION = "splashscreen.duration"; 
	
	public static final String menu = "menu";
	public static final String root_path_html = "root_path_html";
	public static final String share_subfix = "share_subfix";
	public static final String link_video_android = "link_video_android";
	public static final String fotogallery_limit = "fotogallery_limit";
	public static final String link_risultati = "link_risultati";
	public static final String link_live = "link_live";
	
	public static final String video_wifi_error = "video_wifi_error";
	
	public static final String adv_active = "adv_active";
	public static final String adv_configuration = "adv_configuration";
	public static final String adv_mpo = "adv_mpo";
	public static final String adv_cid = "adv_cid";
	/**
	 * The constant name differs from its key string, and lookups use the string adv_appid.
	 */
	public static final String adv_app_id = "adv_appid";
	public static final String adv_slot_id = "adv_slot_id";
	public static final String interstitial_mpt = "interstitial_mpt";
	public static final String video_preroll_sezione_mpt = "video_preroll_sezione_mpt";
	public static final String video_preroll_url = "video_preroll_url";
	
    public static final String poll_vote_url_format = "poll_vote_url_format";

    public static final String poll_list_url_format = "poll_list_url_format";

	public static final String shinystat_debug = "shinystat.debug";

}
