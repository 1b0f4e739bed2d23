/*
 * Holds a popup's content URL and tag, both set once in the constructor, in a Serializable object.
 */
package com.norleria.icontrazioni;

import java.io.Serializable;
import java.net.URL;

public class PopupInfo implements Serializable {
	private String tag;
	private URL url;
	
	public PopupInfo(URL url, String tag) {
		this.url = url;
		this.tag = tag;
	}
	
	public URL getUrl() {
		return url;
	}
	
	public String getTag() {
		return tag;
	}
}
