package io.ixdano.rt;

import java.net.URL;

import org.zkoss.zk.ui.WebApp;

/**
 * Stand-in for the maker's license manager, whose license verification can't be had here. No
 * license key ships, so {@link #install} always refuses and the evaluation license stays in force.
 */
public class RuntimeLicenseManager {

	/** Always false: no license is ever verified, so none is installed. */
	public boolean install(URL licenseDirectory) {
		return false;
	}

	public void setWapp(WebApp wapp) {
	}

	/** Nothing to schedule, since no license is ever installed. */
	public void startScheduler() {
	}
}
