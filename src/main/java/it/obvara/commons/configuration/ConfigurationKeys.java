/*
 * Dotted lookup paths for the ConfigurationHelper getters; each dot steps into a nested JSON
 * object.
 */
package it.obvara.commons.configuration;

public abstract class ConfigurationKeys {

	public static final String PUSHBOX_ENABLED = "push_box.enable";
	public static final String PUSHBOX_ISBLOCKING = "push_box.is_blocking";
	public static final String PUSHBOX_LINK = "push_box.link";
	public static final String PUSHBOX_MESSAGE = "push_box.message";

	public static final String HOST_BASEPATH = "host_basepath";

	public static final String DEBUG = "debug";

}
