package com.evrotia.bookv4.been;

/**
 * An installed reader plug-in, known by its package name.
 */
public class PluginBean {
	private String pakageName;

	public PluginBean(String pakageName) {
		this.pakageName = pakageName;
	}

	public String getPakageName() {
		return pakageName;
	}
}
