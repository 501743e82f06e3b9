/*
 * Tracks a license state for a ZK application and drops events aimed at Docpad components once
 * that state lapses. init1 looks for a license directory and hands it to the license manager; when
 * nothing gets scheduled, it falls back to an evaluation state built by Init2, and refresh feeds
 * license contents into the same path. Init2 holds the chosen license fields, which the single
 * shared Init1 reads on each processed event to decide whether to raise an alert. Init is
 * registered as a configuration listener and on each desktop, and it forwards every ZK callback
 * through Init0 to that shared Init1.
 */
package io.ixdano.rt;

import io.obrifen.doc.ui.Docpad;
import io.ixdano.license.LicenseContent;
import io.ixdano.util.ObfuscatedString;

import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.zkoss.lang.Library;
import org.zkoss.util.Dates;
import org.zkoss.util.resource.Locator;
import org.zkoss.util.resource.Locators;
import org.zkoss.zk.au.out.AuAlert;
import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.WebApp;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.util.DesktopCleanup;
import org.zkoss.zk.ui.util.DesktopInit;
import org.zkoss.zk.ui.util.EventInterceptor;
import org.zkoss.zk.ui.util.ExecutionInit;

public final class DocumentRuntime extends Runtime {

	/**
	 * Message that DocumentWebAppInit logs when Runtime.init returns false.
	 */
	public static final String 
		WARNING_EVALUATION = new ObfuscatedString(new long[]{-1389119026487455272L,9131752314957408038L,8338537987390204203L,2361790775223484951L,3803443771705665778L,8641807871260227L,2567427691121877503L,-8372318018774695304L,1256906032403255365L,-6358669418247073178L,4952059767975870851L,-9102088098839924863L,7280705810995269541L,6461397657924230501L,4894735901564209009L,3234179268518302836L,741300154245106894L,5103392515074142687L,-6580036368448948275L,-2673315108213669769L,6608211288913522705L,7542864840394481811L,5066418386303024411L,-3406383931890407623L,-6024924537204224474L,5591829462416032667L,-184605192810089014L,-880768179984281950L,4230496551116481626L,8829146280231134545L,-376339102599280745L,3541492921063360047L,-5047440554926601056L,1347389642496013634L,-3374752985811083925L}).toString();
	/**
	 * Used both in the evaluation notice and as an extra subject accepted by isTargetSubject.
	 */
	private static final String OBRIFEN_DOCUMENT =             new ObfuscatedString(new long[]{-8036514539383214885L,1594962736698805374L,1544233177077133803L}).toString();

	//internal variable//
	private static WebApp _wapp;
	/**
	 * Resolves the default license directory when no library property names one.
	 */
	private static final Locator LOCATOR = Locators.getDefault();
	/**
	 * One instance serves every desktop, so the stop flags and counter in Init1 are shared across
	 * the whole application.
	 */
	private static final Init1 _init1 = new Init1();

	/**
	 * Keeps any existing ZK_NOTICE text, closes that HTML comment and opens a new one carrying the
	 * product name, build string, "PE" and EVAL_ONLY.
	 */
	protected String getEvalNotice(WebApp webApp) {
		final StringBuffer sb = new StringBuffer();
		final Object o = webApp.getAttribute(ZK_NOTICE);
		if (o != null)
			sb.append(o);
		sb.append(" -->\n")
			.append("<!-- ").append(OBRIFEN_DOCUMENT).append(" ")
			.append("7.0.0.FL.20250124").append(" PE ");
		sb.append(EVAL_ONLY);
		return sb.toString();
	}

	protected Class getInitClass() {
		return Init.class;
	}

	/**
	 * Stores wapp in the static field that Init2 reads for the machine activation code, so this
	 * must run before any refresh.
	 */
	protected boolean init1(WebApp wapp) throws Exception {
		_wapp = wapp;

		// Lets ZK instantiate Init for desktop, execution and event callbacks.
		wapp.getConfiguration().addListener(Init.class);

		boolean isScheduled = false;
		// A configured library property takes priority over the default directory found through
		// LOCATOR; if neither yields a URL, nothing is installed and the evaluation path runs.
		final String dir = Library.getProperty(LICENSE_DIRECTORY_PROPERTY);
		final URL url = dir != null ? getURLFromString(dir) : LOCATOR.getResource(DEFAULT_LICENSE_DIRECTORY);
		final RuntimeLicenseManager licenseManager = getLicenseManager();
		if (url != null) {
			isScheduled = licenseManager.install(url);
		}

		// A scheduled install hands the web app to the manager, starts its scheduler and returns
		// true; otherwise init2(null) builds the evaluation state and false is returned.
		if (isScheduled) {
			licenseManager.setWapp(wapp);
			licenseManager.startScheduler();
			return true;
		} else {
			init1().init2(null);
			return false;
		}
	}

	private static Init1 init1() {
		return _init1;
	}

	/**
	 * Re-runs license selection in Init2 with the given contents, which also updates _pass.
	 */
	protected void refresh(List contents) {
		init1().init2(contents);
	}

	/**
	 * Accepts every subject the base class accepts, plus OBRIFEN_DOCUMENT.
	 */
	@Override
	public boolean isTargetSubject(String subject) {
		return super.isTargetSubject(subject)
				|| OBRIFEN_DOCUMENT.equals(subject);
	}

	
	/** Init1 checks the license state on desktop and event callbacks */
	private static final class Init1 {
		private static final Init2 _init2 = new Init2();
		private static final String UPTIME_EXP = new ObfuscatedString(new long[]{-4293378014864983854L,-3103480772416414863L,-669829065550230761L,8621437062220798079L,-6475848753964365826L,-1689972928343838940L,2578977671568169052L,2135199706560379821L}).toString();
		private static final String TRIAL_EXP =  new ObfuscatedString(new long[]{5785893743851046618L,-1038386247842605644L,-1587647629413799593L,-4139549328795795680L,-5140457065968663888L,4811674114121141330L,6358176554697626341L}).toString();
		private static final String EVAL_NOTICE =   new ObfuscatedString(new long[]{-5420636701539265502L,7076357681677543342L,-4371239697477747486L,-1007401330690845244L,4506816676574350748L}).toString();
		/**
		 * Used as a bit mask: (_inModal & 3) == 0 holds on every fourth increment, such as counts
		 * 4, 8 and 12.
		 */
		private static final int FREQ = 3;
	
		/**
		 * Once set, these flags are never cleared in this class, so every later Docpad event is
		 * dropped.
		 */
		private boolean _stoplicense;
		private boolean _stopuptime;
		/**
		 * Incremented by each complaint and by each failed validation after an event.
		 */
		private int _inModal;
		/**
		 * The uptime window is measured from when this shared instance is created, not from a
		 * desktop's start.
		 */
		private final long _uptime = new Date().getTime();
	
		/**
		 * After Init2 picks a license or the evaluation state, _pass records whether any keys were
		 * kept.
		 */
		private void init2(List contents) {
			_init2.init2(contents);
			_pass.set(!_init2._keys.isEmpty());
		}
	
		/**
		 * The parent execution is ignored; token0 receives exec as both arguments.
		 */
		private void init2(Execution exec, Execution parent) {
			token0(exec, exec);
		}

		/**
		 * validate returns true on failure, so a failed check adds a second increment on top of
		 * the one made by the complain method it triggered.
		 */
		private void afterProcessEvent0(Event event) {
			if (!validate(event)) {
				++_inModal;
			}
		}
	
		private Event beforePostEvent0(Event event) {
			return event;
		}
	
		/**
		 * Only Docpad targets are checked; returning null drops the event, and the uptime stop is
		 * tested before the license stop.
		 */
		private Event beforeProcessEvent0(Event event) {
			final Component comp = event.getTarget();
			if (comp instanceof Docpad) {
				if (_stopuptime) {
					complainUptime(event);
					return null;
				} else if (_stoplicense) {
					complainLicense(event);
					return null;
				}
			}
			return event;
		}
	
		private Event beforeSendEvent0(Event event) {
			return event;
		}
	
		/**
		 * Stores a fresh Init under the desktop key from token1 and registers it; cleanup0 looks
		 * it up under the same key, so token1 must give the same key for the desktop's lifetime.
		 */
		private void init0(Desktop desktop, Object request) {
			initToken(desktop);
	
			final Init init = new Init();
			desktop.setAttribute(token1(desktop), init);
			desktop.addListener(init);
		}
		
		private void cleanup0(Desktop desktop) {
			final Object init = desktop.getAttribute(token1(desktop));
			desktop.removeListener(init);
		}
	
		/**
		 * Short-circuits: when the uptime check fails, the license check does not run for that
		 * event.
		 */
		private boolean validate(Event event) {
			return (!validUptime(event) || !validLicense(event));
		}
	
		/**
		 * An empty key map counts as no license; otherwise the current time must lie within the
		 * inclusive range from _validbegin to _validend.
		 */
		private boolean validLicense(Event event) {
			if (_init2._keys.isEmpty()) {
				complainLicense(event);
				return false;
			}
			final long time = new Date().getTime();
			if (((Date) _init2._validbegin).getTime() <= time
					&& time <= ((Date) _init2._validend).getTime()) {
				return true;
			}
			complainLicense(event);
			return false;
		}
	
		/**
		 * Passes while now is between this instance's creation time and that time plus
		 * Init2._uptime milliseconds; for example, with 43,200,000 ms, events pass for 12 hours.
		 */
		private boolean validUptime(Event event) {
			if (_init2._keys.isEmpty() || _init2._uptime == null) {
				complainLicense(event);
				return false;
			}
			final long time = new Date().getTime();
			if (_uptime <= time && time <= _uptime + (Long) _init2._uptime) {
				return true;
			}
			complainUptime(event);
			return false;
		}
	
		/**
		 * The alert fires only when the counter reaches a multiple of four while the target is a
		 * Docpad attached to a page. Starting from 0, calls 1 to 3 stay silent and call 4 sets
		 * _stoplicense, logs the message and queues an AuAlert keyed by the message text. A
		 * non-Docpad target at count 4 defers the alert to count 8.
		 */
		private void complainLicense(Event event) {
			++_inModal;
			if (!_stoplicense && (_inModal & FREQ) == 0) {
				final Component comp = event.getTarget();
				if (comp instanceof Docpad) {
					final Page pg = comp.getPage();
					if (pg != null) {
						_stoplicense = true;
						error(TRIAL_EXP);
						final Execution current = Executions.getCurrent();
						if (current != null) {
							current.addAuResponse(
									TRIAL_EXP,
									new AuAlert(TRIAL_EXP, EVAL_NOTICE,
											"z-msgbox z-uptime"));
						}
					}
				}
			}
		}
	
		/**
		 * Same counting rule as complainLicense, but it sets _stopuptime and uses the uptime
		 * message.
		 */
		private void complainUptime(Event event) {
			++_inModal;
			if (!_stopuptime && (_inModal & FREQ) == 0) {
				final Component comp = event.getTarget();
				if (comp instanceof Docpad) {
					final Page pg = comp.getPage();
					if (pg != null) {
						_stopuptime = true;
						error(UPTIME_EXP);
						final Execution current = Executions.getCurrent();
						if (current != null) {
							current.addAuResponse(
									UPTIME_EXP,
									new AuAlert(UPTIME_EXP, EVAL_NOTICE,
											"z-msgbox z-uptime"));
						}
					}
				}
			}
		}
	}

	private static final class Init2 {
		private static final BigInteger _pkey = new BigInteger("123");
		private static final String EVAL_LIC_ID =      new ObfuscatedString(new long[]{-2799362229550136139L,-8991339801923478651L,2054766831045471090L}).toString();
		private static final String EVAL_LIC_VER =     new ObfuscatedString(new long[]{4515837249784318634L,-483965117545718936L}).toString();
		private static final String EVAL_USER_NAME =   new ObfuscatedString(new long[]{6700787382705499563L,2359114071391082446L,1949693015831576717L}).toString();
		private static final String EVAL_COMPANY_ID =  new ObfuscatedString(new long[]{8997629646135421336L,-7459597106373371040L,3324566901651534592L}).toString();
		private static final String EVAL_COMPANY_NAME = new ObfuscatedString(new long[]{-7105953592593293452L,-8116579615415252408L,-3117127378177258899L,9036340616621476990L}).toString();
		/**
		 * Used when no accepted license carries a session count.
		 */
		private static final Long EVAL_SESSION_COUNT = Long.MAX_VALUE;
	
		/**
		 * Parses license dates written with the month name spelled out, then day and year, in US
		 * English.
		 */
		private final SimpleDateFormat _dateFormat = new SimpleDateFormat(
				"MMMM dd, yyyy", Locale.US);
		private final Calendar _calendar = Calendar.getInstance();
		/**
		 * Init1 treats an empty map as having no license.
		 */
		private Map _keys = new HashMap();
	
		private Object _licid;
		private Object _licversion;
		private Object _username;
		private Object _companyid;
		private Object _companyname;
		private Object _validbegin;
		private Object _validend;
		private Object _sessioncount;
		private Object _zssversion;
		private Object _uptime;
	
		/**
		 * An unparsable issue date becomes the far future, and an unparsable expiry date becomes
		 * the far past, so either one makes the entry fail the date check and be skipped.
		 */
		private Date getNotBefore(Map map) {
			try {
				return _dateFormat.parse((String) map.get(ISSUE_DATE));
			} catch (ParseException e) {
				return new Date(Long.MAX_VALUE);
			}
		}
	
		private Date getExpiryDate(Map map) {
			try {
				return _dateFormat.parse((String) map.get(EXPIRY_DATE));
			} catch (ParseException e) {
				return new Date(Long.MIN_VALUE);
			}
		}
	
		/**
		 * Only a consumer type of "Session", in any letter case, contributes its amount; any other
		 * type gives 0.
		 */
		private long getSessionCount(LicenseContent lc) {
			return "Session".equalsIgnoreCase(lc.getConsumerType()) ? lc
					.getConsumerAmount() : 0;
		}
	
		/**
		 * A missing value gives 0, which later makes init2 derive the uptime from the date span.
		 */
		private long getUpTime(Map map) {
			final Long utime = (Long) map.get(UP_TIME);
			return utime == null ? 0L : utime.longValue();
		}
	
		/**
		 * With null, only the evaluation state is installed.
		 */
		private void init2(List contents) {
			if (contents == null) {
				installEval();
				return;
			}
	
			final String zssuid = "7.0.0.FL.20250124";
			final Date today = Dates.today();
			boolean valid = false;
			Date mindate = new Date(Long.MAX_VALUE);
			Date maxdate = new Date(Long.MIN_VALUE);
			Date maxIssueDate = new Date(Long.MIN_VALUE);
			long sessionCount = 0;
			long uptime = 0;
			String machine = (String) _wapp.getAttribute(ACTIVE_CODE);
	
			// Entries with a non-map extra, or whose date range excludes today, are skipped.
			// mindate and maxdate widen across every in-date entry, not only the accepted ones.
			for (final Object content : contents) {
				final LicenseContent lc = (LicenseContent) content;
				final Object mapobj = lc.getExtra();
				if (!(mapobj instanceof Map))
					continue;
	
				final Map map = (Map) mapobj;
				final Date bdate = getNotBefore(map);
				final Date edate = getExpiryDate(map);
				if (today.before(bdate) || today.after(edate))
					continue; // incorrect date
	
				if (bdate.before(mindate))
					mindate = bdate;
				if (edate.after(maxdate))
					maxdate = edate;
	
				final String activecode = (String) map.get(ACTIVE_CODE);
				final Date issueDate = lc.getIssued();
				// An entry is accepted only if it was issued strictly later than the last accepted
				// one, so list order matters. Entries issued earlier that come after a later one
				// are ignored. Each accepted entry replaces the stored fields, adds its session
				// count and can raise the uptime.
				if (issueDate.after(maxIssueDate)
						&& (UNIVERSAL_ACTIVE_CODE.equals(activecode) || (machine != null && machine
								.equals(activecode)))) {
					valid = true;
					maxIssueDate = issueDate;
					_zssversion = map.get(VERSION);
					_username = map.get(USER_NAME);
					_companyid = map.get(COMPANY_ID);
					_companyname = map.get(COMPANY_NAME);
					_keys = map;
					_licid = map.get(VERIFICATION_NUMBER);
					_licversion = map.get(LICENSE_VERSION);
					sessionCount += getSessionCount(lc);
	
					final long utime = getUpTime(map);
					if (uptime < utime)
						uptime = utime;
				}
			}
	
			if (valid) {
				_validbegin = mindate;
				_validend = maxdate;
				// With no uptime given, the window is maxdate minus mindate plus a random amount
				// below 1,800,000 ms; for two dates one day apart, that is 86,400,000 plus up to
				// 30 minutes.
				_uptime = uptime <= 0 ?
					maxdate.getTime() - mindate.getTime()
						+ new SecureRandom(longToByteArray(new Date().getTime())).nextInt(1800000)
					: uptime;
				_sessioncount = sessionCount > 0 ? sessionCount
						: EVAL_SESSION_COUNT;
			}
			// The evaluation state is also installed when any stored field is still null, even
			// though an entry was accepted.
			if (!valid || !validateLicenseFile()) {
				installEval();
			}
		}
	
		private void installEval() {
			_username = EVAL_USER_NAME;
			_companyid = EVAL_COMPANY_ID;
			_companyname = EVAL_COMPANY_NAME;
			_validbegin = new Date();
			// 43,200,000 ms (12 hours) plus a random amount below 30 minutes. _validend adds one
			// more hour, so the date check outlasts the uptime check by that hour.
			_uptime = (long) 12*60*60*1000+ new SecureRandom(longToByteArray(new Date().getTime())).nextInt(1800000);
			_validend = new Date(((Date) _validbegin).getTime() + (Long) _uptime + (long) 60*60*1000);
			_sessioncount = EVAL_SESSION_COUNT;
	
			// The single entry keeps the map non-empty, so Init1 treats the evaluation state as
			// having keys, and _pass becomes true.
			_keys = new HashMap();
			_keys.put(COMPANY_ID, _companyid);
		}
	
		/**
		 * True only when every license field has been filled.
		 */
		private boolean validateLicenseFile() {
			return (_licid != null && _licversion != null && _username != null && _companyid != null
					&& _companyname != null && _validbegin != null
					&& _validend != null && _sessioncount != null
					&& _zssversion != null && _uptime != null);
		}
	
		private String encode(byte[] lic) {
			return new String(lic, StandardCharsets.UTF_8);
		}
	
		private byte[] decryption(byte[] lic) {
			return lic;
		}

	}

	/**
	 * The private constructor means only nested subclasses such as Init can extend this. Every
	 * callback goes to the one shared Init1, so all Init instances act on the same state.
	 */
	protected static abstract class Init0 implements ExecutionInit, DesktopInit, DesktopCleanup,
			EventInterceptor {

		private Init0() {
			init1();
		}

		private final void init0(Desktop desktop, Object request) throws Exception {
			init1().init0(desktop, request);
		}

		private final void cleanup0(Desktop desktop) throws Exception {
			init1().cleanup0(desktop);
		}

		private final void init2(Execution exec, Execution parent) throws Exception {
			init1().init2(exec, parent);
		}

		private final Init1 init1() {
			return _init1;
		}

		private final void afterProcessEvent0(Event event) {
			init1().afterProcessEvent0(event);
		}

		private final Event beforePostEvent0(Event event) {
			return init1().beforePostEvent0(event);
		}

		/**
		 * A null result from Init1 tells ZK to drop the event.
		 */
		private Event beforeProcessEvent0(Event event) {
			return init1().beforeProcessEvent0(event);
		}

		private Event beforeSendEvent0(Event event) {
			return init1().beforeSendEvent0(event);
		}
	}

	/** The initiation class for listener */
	public static final class Init extends Init0 {
		/**
		 * Called when a desktop is created; it attaches another Init to that desktop through
		 * Init1.init0.
		 */
		public void init(Desktop desktop, Object request) throws Exception {
			super.init0(desktop, request);
		}

		public void init(Execution exec, Execution parent) throws Exception {
			super.init2(exec, parent);
		}

		/**
		 * Removes the Init that init attached to this desktop.
		 */
		public void cleanup(Desktop desktop) throws Exception {
			super.cleanup0(desktop);
		}

		public void afterProcessEvent(Event event) {
			super.afterProcessEvent0(event);
		}

		public Event beforePostEvent(Event event) {
			return super.beforePostEvent0(event);
		}

		/**
		 * Returns null for Docpad events once either stop flag is set.
		 */
		public Event beforeProcessEvent(Event event) {
			return super.beforeProcessEvent0(event);
		}

		public Event beforeSendEvent(Event event) {
			return super.beforeSendEvent0(event);
		}
	}

}
