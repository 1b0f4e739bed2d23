package com.norleria.icontrazioni;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by the attribution events the app sends.
 */
public class TrackingConstants {

	/**
	 * Event values sent with every attribution event.
	 */
	public static final Map<String, Object> EVENT_VALUE = new HashMap<String, Object>();
}
