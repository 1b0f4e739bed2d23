package com.norleria.icontrazioni;

import java.util.HashMap;
import java.util.Map;

/**
 * Values shared by the attribution events the app sends.
 */
public class SharedCache {

	/**
	 * Event values sent with every attribution event.
	 */
	public static final Map<String, Object> entries = new HashMap<String, Object>();
}
