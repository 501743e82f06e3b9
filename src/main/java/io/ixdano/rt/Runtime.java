package io.ixdano.rt;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.WebApp;

/**
 * Base of a product's license runtime: it installs the license at web-app start and, when only the
 * evaluation license is in force, adds the evaluation notice to the page comment ZK writes.
 */
public abstract class Runtime {
	private static final Logger log = LoggerFactory.getLogger(Runtime.class);

	/** The web-app attribute whose text ZK writes into every page's {@code <!-- ZK ... -->} comment. */
	public static final String ZK_NOTICE = "org.zkoss.zk.ui.notice";
	public static final String EVAL_ONLY = "Evaluation Only";
	/** The library property naming a license directory in place of the default one. */
	public static final String LICENSE_DIRECTORY_PROPERTY = "io.ixdano.license.directory";
	public static final String DEFAULT_LICENSE_DIRECTORY = "/metainfo/ixdano/license/";

	// the keys of a license's fields
	public static final String ISSUE_DATE = "Issue Date";
	public static final String EXPIRY_DATE = "Expiry Date";
	public static final String UP_TIME = "Up Time";
	public static final String ACTIVE_CODE = "Active Code";
	public static final String UNIVERSAL_ACTIVE_CODE = "Universal";
	public static final String VERSION = "Version";
	public static final String USER_NAME = "User Name";
	public static final String COMPANY_ID = "Company ID";
	public static final String COMPANY_NAME = "Company Name";
	public static final String VERIFICATION_NUMBER = "Verification Number";
	public static final String LICENSE_VERSION = "License Version";

	private static final String TOKEN = "io.ixdano.rt.token";

	/** Whether the license in force holds any key. */
	protected static final AtomicBoolean _pass = new AtomicBoolean();

	private final RuntimeLicenseManager _licenseManager = new RuntimeLicenseManager();

	/**
	 * Runs the runtime's {@link #init1}. When it answers false, the evaluation license is in force
	 * and, if {@code notice} is true, the runtime's evaluation notice goes into {@link #ZK_NOTICE}.
	 *
	 * @return init1's answer
	 */
	public static boolean init(WebApp wapp, boolean notice, Runtime runtime) throws Exception {
		final boolean licensed = runtime.init1(wapp);
		if (!licensed && notice) {
			wapp.setAttribute(ZK_NOTICE, runtime.getEvalNotice(wapp));
		}
		return licensed;
	}

	protected abstract String getEvalNotice(WebApp webApp);

	protected abstract Class getInitClass();

	/**
	 * Installs the license; true when one was installed and is kept up by the license manager,
	 * false when the evaluation license is in force.
	 */
	protected abstract boolean init1(WebApp wapp) throws Exception;

	/** Receives the license contents that the license manager read; null means none. */
	protected abstract void refresh(List contents);

	/** Whether a license of the given subject is meant for this runtime. */
	public boolean isTargetSubject(String subject) {
		return false;
	}

	protected RuntimeLicenseManager getLicenseManager() {
		return _licenseManager;
	}

	/** A URL as given, or else a file path; null when it is neither. */
	protected static URL getURLFromString(String path) {
		try {
			return new URL(path);
		} catch (MalformedURLException e) {
			try {
				return new File(path).toURI().toURL();
			} catch (MalformedURLException ex) {
				return null;
			}
		}
	}

	protected static void error(String msg) {
		log.error(msg);
	}

	/** Gives the desktop a token of its own. */
	protected static void initToken(Desktop desktop) {
		desktop.setAttribute(TOKEN, UUID.randomUUID().toString());
	}

	/** The desktop attribute name under which the desktop's listener is kept. */
	protected static String token1(Desktop desktop) {
		return TOKEN + "." + desktop.getAttribute(TOKEN);
	}

	/** Gives the execution's desktop its token if it has none yet. */
	protected static void token0(Execution exec, Execution parent) {
		final Desktop desktop = exec.getDesktop();
		if (desktop != null && desktop.getAttribute(TOKEN) == null) {
			initToken(desktop);
		}
	}

	protected static byte[] longToByteArray(long value) {
		return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
	}
}
