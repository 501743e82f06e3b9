/*
 * Registers a DocumentRuntime with the ZK web app at startup; when Runtime.init returns false, the
 * evaluation warning goes to the "global" SLF4J logger, or to standard error if error logging is
 * off.
 */
package io.ixdano.init;

import io.ixdano.rt.DocumentRuntime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.util.WebAppInit;

public class DocumentWebAppInit implements WebAppInit {

	public void init(WebApp wapp) throws Exception {
		if (!io.ixdano.rt.Runtime.init(wapp, true, new DocumentRuntime())) {
			final String msg = DocumentRuntime.WARNING_EVALUATION;
			final Logger log = LoggerFactory.getLogger("global");
			if (log.isErrorEnabled()) {
				log.error(msg);
			} else {
				System.err.println(msg);
			}
		}
	}
}
