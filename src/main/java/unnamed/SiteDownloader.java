package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This class is the central engine for downloading websites.
 * It contains the main loop and hosts all state information.
 */

public abstract class SiteDownloader extends Thread
{
	/** Initial download site. */
	String source;

	/** Log Window. */
	public JFrame frame;

	/** State for formatting the logging text area. */
	private int lastStyle = -1;

	/** End offset for the logging text area. */
	private int textEnd = 0;
	/** Logging text area. */
	private JTextPane textPane = null;

	/**
	 * Wraps textPane; its viewport background is set to white in the constructor.
	 */
	private JScrollPane scrollPane;

	/** Logging text attributes. */
	private SimpleAttributeSet attributes;

	/** Text document model used by the logging text area. */
	private Document document;

	/** Authentication active? */
	protected boolean authPending = false;

	/**
	 * Set only when netConfig.forceReload is true. When non-null, sendRequest asks it for each
	 * URL's endpoint.
	 */
	private ProxyScriptEvaluator proxyOverride = null;

	/** Logging color for 'info' messages. */
	private static final Color infoColor = new Color(31, 181, 59);

	/** Full logging enabled? */
	protected boolean verbose = false;

	/** Start offset of the current log line. */
	private int lineStart = 0;

	/** Inline mode enabled? */
	private boolean inline = false;

	/** Referring URL. */
	public String referer;

	/** Main application object. */
	public SetupFrame app;

	/** Stop/resume button. */
	protected JButton retryButton;

	/** Current download state: running/pausing/finished. */
	protected int state = 0;

	/** Checkbox for following the log output. */
	protected JCheckBox checkBox;

	/** Skip/defer button. */
	protected JButton skipButton;

	/** Skip in progress? */
	boolean skipPending = false;

	/** Waiting for user choices? */
	boolean waiting = false;

	/** Filter with matching rule. */
	protected UrlRule currentFilter = null;

	/** Default 'run' type. */
	protected int defaultAction = 1;

	/** Settings for this download. */
	public SurfSettings config;

	/** Download start time. */
	private long startTime;

	/** Cutoff for HTML documents. */
	protected long htmlCutoff,

	/** Cutoff for non-HTML documents. */
	otherCutoff,

	/** Cutoff for documents for which there was no content-type. */
	noTypeCutoff;

	/** Task results of current download. */
	public TaskResults resultSet;

	/** Network configuration. */
	protected Profile netConfig;

	/** Connection object for reuse. */
	protected FtpConnection connection;

	/** Cache header object. */
	protected CacheTracker cacheStore = new CacheTracker();

	/** Authentication table. */
	private Authenticator authenticator = Authenticator.instance;

	/** Cookie manager. */
	private CookieJar cookieJar = CookieJar.instance;

	/** Current HTTP request object. */
	protected HttpRequest request;

	/** Current HTTP response object. */
	protected HttpResponse response;

	/** Current URL object. */
	protected Url currentUrl;

	/** Current download task. */
	protected FetchRequest currentTask;

	/** Main cache file. */
	protected File cacheFile;

	/** Main cache file stream. */
	public OutputStream cacheStream = null;

	/** Error/temp file name. */
	protected File tempFile;

	/** Error/temp file stream. */
	protected OutputStream tempStream = null;

	/** Sort order for task keys. */
	protected static final Comparator keyComparator = new KeyComparator();

	/** Completed tasks (maps keys to task objects). */
	protected Map completed = new TreeMap(keyComparator);

	/** Queued tasks (maps keys to queue entry objects). */
	protected Map queued = new TreeMap(keyComparator);

	/** Visited tasks. */
	protected Set visited = new HashSet();

	/** Failed tasks (maps keys to URL strings). */
	protected Map failed = new TreeMap();

	/** Deferred tasks; failed for this attempt; maps keys to URL strings. */
	private Map deferred = new HashMap();

	/** Current depth. */
	protected int depth = 1;

	/** Successful downloads. */
	protected int okCount = 0;

	/** Unsuccessful downloads. */
	protected int errorCount = 0;

	/** Fetched downloads. */
	protected int fetchedCount = 0;

	/** Written to cache downloads. */
	protected int writtenCount = 0;

	/** Failed downloads. */
	protected int failedCount = 0;

	/** Global configuration settings. */
	protected static final Config2 globals = Config2.instance;

	/** URl encoder. */
	private UriEncoder urlResolver = new DefaultUriEncoder();

	/** User agent string. */
	private String userAgent;

	/** Header names used when writing request headers to the error file. */
	private static final String[] extraHeaders = { "Content-Length", "Referer", "Content-Type" };

	/**
	 * Constructor.
	 * 
	 * @param app
	 *            Main application window.
	 * @param config
	 *            Configuration object for the current download.
	 * @param source
	 *            Source URL.
	 */
	public SiteDownloader(SetupFrame app, SurfSettings config, String source)
	{
		super();

		this.frame = new JFrame(Messages.get(176));
		this.frame.setIconImages(AppIcons.iconImages);

		this.source = source;
		this.app = app;
		this.config = config;
		this.verbose = (config.log == 1);
		this.inline = config.isFilterLog;

		// create de-facto profile
		this.netConfig = Config2.instance.output.getProfile(Config2.instance.output.indexOfName(config.profileName));
		// A name that is not valid gives "Mozilla/5.0 (compatible)". sortMode 1 gives appName
		// alone. Otherwise appName is appended: "X" gives "Mozilla/5.0 (compatible) X".
		this.userAgent = !netConfig.nameValid ? "Mozilla/5.0 (compatible)" : (netConfig.sortMode == 1) ? netConfig.appName : new StringBuilder(120).append("Mozilla/5.0 (compatible) ").append(netConfig.appName).toString();
		// set up proxy evaluator
		if (this.netConfig.forceReload)
		{
			// Without forceReload no script is compiled, and sendRequest uses the fixed
			// per-protocol endpoints.
			this.proxyOverride = this.netConfig.compilePac();
		}

		SiteDownloader self = this;

		// layout:
		// scrollPane (log)
		// button panel/sub-pane (buttons and checkbox)

		self.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Closing the window does nothing by itself; WindowCloseListener handles it.
		self.frame.addWindowListener(new LogWindowListener(self));

		self.textPane = new LogPane();
		self.textPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		self.textPane.setText("");
		self.document = self.textPane.getDocument();
		self.attributes = new SimpleAttributeSet();

		self.scrollPane = new JScrollPane(self.textPane);
		self.scrollPane.setBorder(BorderFactory.createEmptyBorder());

		// set log area style
		self.scrollPane.getViewport().setBackground(Color.WHITE);

		self.retryButton = new JButton();
		self.retryButton.addActionListener(new RetryListener(self));

		self.checkBox = new JCheckBox(Messages.get(173), self.app.profile.reportAutoScroll);
		self.checkBox.addActionListener(new SkipToggleListener(self));
		self.skipButton = new JButton(Messages.get(172));
		self.skipButton.setToolTipText(Messages.get(171));
		self.skipButton.addActionListener(new SkipListener(self));

		CellConstraints constraints = new CellConstraints();
		// Columns: margin, retry (2), growing gap, skip (4), gap, checkbox (6), margin.
		FormLayout tenDluFormLayout = new FormLayout("10dlu, p, f:p:g, p, 10dlu, p, 10dlu", "p");
		JPanel tenDluJPanel = new JPanel(tenDluFormLayout);
		tenDluJPanel.add(self.retryButton, constraints.xy(2, 1));
		tenDluJPanel.add(self.skipButton, constraints.xy(4, 1));
		tenDluJPanel.add(self.checkBox, constraints.xy(6, 1));

		Container contentPane = self.frame.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(self.scrollPane, BorderLayout.CENTER);
		contentPane.add(tenDluJPanel, BorderLayout.SOUTH);
		self.frame.pack();

		// set size and position
		self.frame.setLocation(self.app.profile.frameReport.x, self.app.profile.frameReport.y);
		// The saved bounds override the packed size.
		self.frame.setSize(self.app.profile.frameReport.width, self.app.profile.frameReport.height);

		// add non-blocked auth entries to cache
		for (AuthEntry entry : (List<AuthEntry>) config.authentications)
		{
			if (!entry.isIgnored())
			{
				// Entry types other than 0 and 1 are ignored.
				switch (entry.login)
				{
					case 0: // user credentials
						{
							// A null user with a password yields ":password".
							StringBuilder sb = new StringBuilder(20);
							if (entry.user != null)
								sb.append(entry.user);
							if (entry.password != null)
								sb.append(':').append(entry.password);
							try
							{
								// An entry whose encoding fails is skipped silently.
								this.authenticator.put(new Url(entry.url), "Basic " + new String(Base64Codec.encode(sb.toString().getBytes("ISO-8859-1")), "US-ASCII"));
							} catch (Exception x)
							{
							}
						}
						break;

					case 1: // rejected URL
						this.authenticator.reject(new Url(entry.url));
						break;
				}
			}
		}

		// --- set up data members ---
		// calculate auto-fetch cutoff times
		this.startTime = System.currentTimeMillis();
		// The cutoffs are fixed here, so entry ages are measured from the download start.
		this.htmlCutoff = this.startTime - this.netConfig.ttlPrimary;
		this.otherCutoff = this.startTime - this.netConfig.ttlSecondary;
		this.noTypeCutoff = this.startTime - this.netConfig.ttl;

		this.resultSet = new TaskResults();
	}

	/**
	 * Main loop.
	 */
	@Override
	public void run()
	{
		SiteDownloader self = this;

		// process each start URL separately
		if (self.config.isLinear)
		{
			// Each seed runs with fresh visited, completed and queued sets, and state 3 stops
			// before the next seed. Blocked seeds are skipped and leave state unchanged.
			for (int i = 0; self.config.urls != null && i < self.config.urls.length && self.state != 3; i++)
			{
				String line = self.config.urls[i];
				Url url = SetupFrame.parseUrl(line.startsWith("+") ? line.substring(1) : line);

				FetchRequest ft = new FetchRequest(url, self.netConfig.directories, self.netConfig.pacScripts, self.netConfig.proxyRules, self.netConfig.ruleMode == 0 ? 1 : self.netConfig.ruleMode, self.netConfig.ruleGroups);
				ft.resolve();

				if (!ft.isExcluded())
				{
					ft.mapToFile();
					ft.checkCache();
					FetchTask entry = new FetchTask(self.config.filter.match(ft), ft);
					// A leading "+" gives state 12, otherwise 4. Both select the unfiltered branch
					// of checkRules.
					entry.state = line.startsWith("+") ? 12 : 4;

					self.visited.clear();
					self.completed.clear();
					self.queued.clear();
					self.queued.put(ft.key, entry);
					self.depth = 1;
					self.state = 1;

					self.processQueue();
				}
			}
		}

		// process all start URLs at once
		else
		{
			self.queued.clear();
			// state is 1 before seeding, even if every seed turns out blocked.
			self.state = 1;

			for (int i = 0; self.config.urls != null && i < self.config.urls.length; i++)
			{
				String line = self.config.urls[i];
				Url url = SetupFrame.parseUrl(line.startsWith("+") ? line.substring(1) : line);

				FetchRequest ft = new FetchRequest(url, self.netConfig.directories, self.netConfig.pacScripts, self.netConfig.proxyRules, self.netConfig.ruleMode == 0 ? 1 : self.netConfig.ruleMode, self.netConfig.ruleGroups);
				ft.resolve();

				if (!ft.isExcluded())
				{
					ft.mapToFile();
					ft.checkCache();
					FetchTask entry = new FetchTask(self.config.filter.match(ft), ft);
					entry.state = line.startsWith("+") ? 12 : 4;
					self.queued.put(ft.key, entry);
				}
			}

			self.depth = 1;
			self.processQueue();
		}

		// finishDownload runs in both modes, also after a stop.
		self.finishDownload();
		setButtonEnabled(self.skipButton, false);
		setButtonEnabled(self.checkBox, false);
	}

	/**
	 * Process queue.
	 */
	protected abstract void processQueue();

	/**
	 * Finish up download.
	 */
	protected abstract void finishDownload();

	/**
	 * Process a batch of tasks and collect new links.
	 * 
	 * @return true, if new downloads were collected.
	 */
	protected final boolean processBatch()
	{
		// the page whose links these are; it is the current task again afterwards
		final FetchRequest page = this.currentTask;
		// New tasks are fetched for their links first, so links found now join the same download
		// batch as the pending tasks.
		Map newTasks = new TreeMap(keyComparator);

		// collect unknown new tasks
		for (Iterator it = resultSet.newTasks.iterator(); it.hasNext();)
		{
			FetchRequest task = (FetchRequest) it.next();
			String key = task.key;

			if (!isKnown(key))
			{
				newTasks.put(key, task);
			}
		}

		// remember whether there were new tasks
		boolean weighted = !newTasks.isEmpty();

		// collect candidate links
		Map collectedTasks = fetchAndCollect(newTasks);

		// process task list; add all non-duplicates and non-failed tasks to [collectedTasks]
		for (Iterator it = ((CacheWriter) resultSet).pendingTasks.iterator(); it.hasNext();)
		{
			// The cast requires resultSet to hold a CacheWriter by this point.
			FetchRequest task = (FetchRequest) it.next();
			String key = task.key;

			if (!isKnown(key))
			{
				collectedTasks.put(key, task);
			}
		}

		// actual download; return result
		boolean result = fetchTasks(collectedTasks);
		this.currentUrl = (this.currentTask = page).url;

		// A blank line separates batches only when something was processed.
		if (verbose && (weighted || !collectedTasks.isEmpty()))
		{
			appendLog(2, "\r\n");
		}

		return result;
	}

	/**
	 * Download a batch of tasks.
	 * 
	 * @param taskMap
	 *            Tasks to download.
	 * @return true, if new files were downloaded.
	 */
	private boolean fetchTasks(Map taskMap)
	{
		// get total number of tasks
		int count = taskMap.size();

		// return if there's nothing to do
		if (count == 0)
		{
			return false;
		}

		boolean result = false;

		// fetch tasks
		for (Iterator it = taskMap.values().iterator(); it.hasNext();)
		{
			FetchRequest task = (FetchRequest) it.next();

			try
			{
				this.currentUrl = (this.currentTask = task).url;

				// Repeats while a handler leaves currentTask set, so a redirect target or a
				// credential retry is fetched in the same loop. Every other outcome clears it.
				do
				{
					// display log mesage
					if (this.verbose)
					{
						logRequest(count, "    ");
					}

					// perform check against cache, update currentTask
					this.fetchWithCache(this.verbose, false);

					// mark visited
					this.visited.add(this.currentTask.key);

					// handle response
					switch (response.statusCode)
					{
						// OK
						case HttpURLConnection.HTTP_OK:

							// Only new content is stored and counts toward the result. Cached hits
							// still count as fetched.
							if (!this.currentTask.cached)
							{
								storeResponse();

								result = true;
							}

							++this.fetchedCount;
							this.currentTask = null;
							break;

						// REDIRECT
						case HttpURLConnection.HTTP_MOVED_TEMP:

							handleRedirect(this.verbose);
							break;

						// HTTP AUTH
						case HttpURLConnection.HTTP_UNAUTHORIZED:

							handleUnauthorized(this.verbose);
							break;

						// PROXY AUTH
						case HttpURLConnection.HTTP_PROXY_AUTH:

							handleProxyAuth(this.verbose);
							break;

						default:

							writeErrorResponse(this.verbose, null);
							this.currentTask = null;
							break;
					}
				} while (this.currentTask != null);
			} catch (Exception x)
			{
				// An exception ends this task only; the batch continues.
				writeErrorResponse(this.verbose, x);
			}

			// count is the number of tasks left, shown by logRequest.
			--count;
		}

		// discard current reference objects
		this.currentTask = null;
		this.currentUrl = null;
		this.request = null;
		this.response = null;

		return result;
	}

	/**
	 * Get contents of current response object and write to cache/file.
	 * 
	 * @return Response body.
	 */
	protected abstract MessageBody readResponseBody();

	/**
	 * Write current response object to cache/file.
	 */
	protected abstract void storeResponse();

	/**
	 * Download batch of tasks and collect links.
	 * 
	 * @param taskList
	 *            Tasks to download.
	 * @return Found downloads.
	 */
	private Map fetchAndCollect(Map taskList)
	{
		// get total number of tasks
		int count = taskList.size();

		// stop if there's noting to do
		if (count == 0)
		{
			// The empty input map is returned itself. It is a keyComparator TreeMap like the
			// normal result, so processBatch can add to it.
			return taskList;
		}

		// create new task map for collected links
		Map collectedTasks = new TreeMap(keyComparator);

		// assemble result list
		for (Iterator it = taskList.values().iterator(); it.hasNext();)
		{
			FetchRequest task = (FetchRequest) it.next();

			try
			{
				this.currentUrl = (this.currentTask = task).url;

				do
				{
					// display log mesage
					if (this.verbose)
					{
						logRequest(count, "    ");
					}

					// perform check against cache, update currentTask
					this.fetchWithCache(this.verbose, false);

					// mark visited
					this.visited.add(this.currentTask.key);

					// handle response
					switch (response.statusCode)
					{
						// OK
						case HttpURLConnection.HTTP_OK:
							// Cached hits are parsed from the cache tracker, fresh ones from the
							// response body.
							MessageBody body = this.currentTask.cached ? this.cacheStore.currentBody() : readResponseBody();
							if (body != null)
							{
								extractLinks(body.toString(), collectedTasks);
							}

							++this.fetchedCount;
							this.currentTask = null;
							break;

						// REDIRECT
						case HttpURLConnection.HTTP_MOVED_TEMP:

							handleRedirect(this.verbose);
							break;

						// HTTP AUTH
						case HttpURLConnection.HTTP_UNAUTHORIZED:

							handleUnauthorized(this.verbose);
							break;

						// PROXY AUTH
						case HttpURLConnection.HTTP_PROXY_AUTH:

							handleProxyAuth(this.verbose);
							break;

						default:

							writeErrorResponse(this.verbose, null);
							this.currentTask = null;
							break;
					}
				} while (this.currentTask != null);
			} catch (Exception x)
			{
				writeErrorResponse(this.verbose, x);
			}

			--count;
		}

		// discard current reference objects
		this.currentTask = null;
		this.currentUrl = null;
		this.request = null;
		this.response = null;

		return collectedTasks;
	}

	/**
	 * Extract url(...) references from document text.
	 * 
	 * @param text
	 *            Document text.
	 * @param newTaskMap
	 *            Map of new tasks.
	 * @throws MalformedURLException
	 */
	protected final void extractLinks(String text, Map newTaskMap) throws MalformedURLException
	{
		// Only references whose nearest preceding delimiter among : @ ; { } ( ) is ':' are taken,
		// as in "background: url(a.png)". "@import url(a.png)" is skipped. References resolve
		// against the current URL, and a malformed current URL throws out of this method.
		URL url = new URL(this.currentUrl.spec);
		int pos = 0, end = text.length();

		// loop to find/process all context url specs
		while ((pos = text.indexOf("url", pos)) != -1)
		{
			// scan to previous tag border
			int start = pos;
			char c = ' ';

			while (start > 0)
			{
				start--;
				c = text.charAt(start);
				if (c == ':' // :
						|| c == '@' // @
						|| c == ';' // ;
						|| c == '{' // {
						|| c == '}' // }
						|| c == '(' // (
						|| c == ')' // )
				)
				{
					break;
				}
			}

			// Always moves past "url", so indexOf makes progress even when this match is rejected.
			pos += 3;

			// check if it's a tag
			if (c == ':')
			{
				// skip spaces after 'url'
				int scan = pos;
				for (c = ' '; scan < end && (c = text.charAt(scan++)) <= ' ';)
					;

				if (c == '(')
				{
					// scan to url start
					for (pos = scan, c = ' '; pos < end && (c = text.charAt(pos++)) <= ' ';)
						;

					// check for matching end quote/bracket
					char endChar = ')';

					// pos is one past the first non-space character after '('. After a quote it
					// moves one further, so pos - 1 is the first character inside the quotes.
					if (c == '"' || c == '\'')
					{
						endChar = c;
						++pos;
					}

					// scan to specified end character
					int scanEnd = pos;

					// The spec is text[pos - 1, scanEnd - 1). Both "url('a.png')" and "url(a.png)"
					// give "a.png". Without a closing character, scanEnd stops at the end of the
					// text.
					while (scanEnd < end && text.charAt(scanEnd++) != endChar)
					{
						// skip
					}

					// try parsing url
					try
					{
						// resolve against document address
						URL contextUrl = new URL(url, text.substring(pos - 1, scanEnd - 1).trim());
						String proto = contextUrl.getProtocol();

						// Only http, https and ftp references become tasks. Other schemes are
						// ignored.
						if ("http".equals(proto) || "ftp".equals(proto) || "https".equals(proto))
						{
							FetchRequest fr = new FetchRequest(new Url(this.urlResolver.encode(contextUrl.toString())), this.netConfig.directories, this.netConfig.pacScripts, this.netConfig.proxyRules, this.netConfig.ruleMode == 0 ? 1 : this.netConfig.ruleMode, this.netConfig.ruleGroups);
							fr.resolve();

							if (!fr.isExcluded())
							{
								fr.mapToFile();
								fr.checkCache();

								// add task only if complete caching is enabled or if it's already cached
								if (this.cacheStream != null || fr.cached)
								{
									// ignore if already completed or pending
									String key = fr.key;

									// Known keys are dropped. A key already in newTaskMap is
									// overwritten by the newer request.
									if (!isKnown(key))
									{
										newTaskMap.put(key, fr);
									}
								}
							}
						}

						// update position
						pos = scanEnd;
					} catch (Exception x)
					{
						// skip this tag
					}
				}
			}

			if (pos >= end)
			{
				break;
			}
		}
	}

	/**
	 * Queue newly found tasks, optionally after asking the user for the download mode.
	 * 
	 * @param taskMap
	 *            Newly found tasks.
	 * @param stopped
	 *            If set, the selection dialog is shown.
	 * @param filter
	 *            Filter passed to the selection dialog.
	 */
	protected final void queueSelected(Map taskMap, boolean stopped, LogFilter filter)
	{
		// A pending skip opens the dialog even when nothing new was found.
		if (taskMap.isEmpty() && !skipPending)
		{
			return;
		}

		// check run mode
		int action = this.config.link;
		Collection queueTasks = taskMap.values();

		// open browser tree
		if (action == 0 || skipPending)
		{
			// Without a stop or skip, the action from the last dialog is reused.
			if (!stopped && !skipPending)
			{
				// use reusable 'run action'
				action = defaultAction;
			}
			else
			{
				// store newly added links in private tasks structure
				resultSet.store(taskMap);

				BookmarkTreeFrame btf = new BookmarkTreeFrame(this, filter, queueTasks);
				waiting = true;

				// set size and position
				btf.setSize(btf.settings.frameQuestion.width, btf.settings.frameQuestion.height);
				btf.setLocation(btf.settings.frameQuestion.x, btf.settings.frameQuestion.y);

				if (btf.settings.splitTree > 0 && btf.settings.splitTree < btf.settings.frameQuestion.width)
				{
					btf.treeSplit.setDividerLocation(btf.settings.splitTree);
				}

				if (btf.settings.splitFilter > 0 && btf.settings.splitFilter < btf.settings.frameQuestion.height)
				{
					btf.mainSplit.setDividerLocation(btf.settings.splitFilter);
				}

				btf.setVisible(true);

				// Hold up until user selects download option
				synchronized (this)
				{
					// Blocks this download thread until another thread clears waiting and notifies
					// on this object. The loop guards against early wake-ups.
					while (waiting)
					{
						try
						{
							wait();
						} catch (Exception x)
						{
						}
					}
				}

				// -1 stops the whole download.
				if ((action = btf.selectedIndex) == -1)
				{
					// stop everything
					this.state = 3;
					return;
				}
				else if ((action & 4) == 4)
				{
					// Bit 4 stores the choice: selectedIndex 5 stores displayMode 1 and acts as 1.
					// A nonzero stored mode keeps later batches from opening the dialog unless a
					// skip is pending.
					config.link = action &= ~4;
				}

				// remember action mode
				defaultAction = action;
			}
		}

		// reset skip checkbox if selected
		if (skipPending)
		{
			setButtonEnabled(skipButton, true);
			skipPending = false;
		}

		for (Iterator iterator = queueTasks.iterator(); iterator.hasNext();)
		{
			FetchTask entry = (FetchTask) iterator.next();

			// queue links that haven't already failed too often
			// skip if already completed or queued
			if (entry.attempts < 2 && entry.state != 4 && !completed.containsKey(entry.request.key) && !queued.containsKey(entry.request.key))
			{
				// Black- or whitelisted entries, and all entries when action is 1, get state 1;
				// the rest take the chosen action. Entries with two or more attempts, with state
				// 4, or already completed or queued are left out.
				int state = (action == 1 || entry.isBlacklisted() || entry.isWhitelisted()) ? 1 : action;
				entry.state = state;
				queued.put(entry.request.key, entry);
			}
		}
	}

	/**
	 * Add remaining tasks from the result set to the queue.
	 */
	protected final void queueRemaining()
	{
		for (Iterator iterator = resultSet.skipped.iterator(); iterator.hasNext();)
		{
			FetchRequest fr = (FetchRequest) iterator.next();
			// skip if it's already completed or queued
			String key = fr.key;

			if (!isKnown(key))
			{
				// A null filter works here because state 4 selects the branch of checkRules that
				// never reads the filter.
				FetchTask entry = new FetchTask(null, fr);
				entry.state = 4;
				queued.put(key, entry);
			}
		}
	}

	/**
	 * Handle redirect.
	 * 
	 * @param logLevel
	 *            Logging level.
	 */
	protected final void handleRedirect(boolean logLevel)
	{
		// Only 302 responses reach here. Location is resolved against the task URL and used as
		// given if that fails. A missing header ends the task.
		String location = this.response.getHeader("Location");

		// resolve relative URLs
		try
		{
			location = new URL(new URL(this.currentTask.url.spec), location).toString();
		} catch (Exception x)
		{
		}

		if (location != null)
		{
			if (logLevel)
			{
				appendLog(3, " > ");
				appendLog(2, location);
			}

			this.currentUrl = new Url(location);
			FetchRequest redir = new FetchRequest(this.currentUrl, this.netConfig.directories, this.netConfig.pacScripts, this.netConfig.proxyRules, netConfig.ruleMode == 0 ? 1 : netConfig.ruleMode, this.netConfig.ruleGroups);
			redir.resolve();

			if (!redir.isExcluded() && redir.hasCharset())
			{
				redir.mapToFile();
				redir.checkCache();

				// Same key under a different URL: the request is retried under the new URL without
				// writing a redirect record.
				if (this.currentTask.key.equals(redir.key) && !this.currentTask.url.equals(redir.url))
				{
					this.currentTask = redir;
					return;
				}

				// if complete caching is enabled and the redirect isn't cached, store redirect request
				if (this.request != null && !this.currentTask.cached)
				{
					// clumsy way to catch directories
					if (!location.equals(new StringBuilder(150).append(this.currentTask.url.spec).append('/').toString()))
					{
						if (globals.enabled || !this.currentTask.key.equalsIgnoreCase(redir.key))
						{
							try
							{
								// Write failures are ignored; the redirect is still followed.
								OutputStream stream = new FileOutputStream(this.currentTask.getTempFile());

								try
								{
									stream.write(HttpRequest.encodeHeaders(new StringBuilder(100).append("302\nLocation:").append(location).append("\n\n*/\n--!<")));
									stream.write(this.request.toBytes());

									stream.flush();
								} finally
								{
									stream.close();
								}
							} catch (Exception x)
							{
							}
						}
					}
				}

				// store redirected task if it hasn't already been added
				this.currentTask = this.isKnown(redir.key) ? null : redir;
				// The redirect target, when not yet known, becomes currentTask, so the fetch loop
				// requests it next. A known target ends the loop.
				return;
			}
		}

		// abort with regular error message if any of the tests fails
		this.currentTask = null;
	}

	/**
	 * Transfer auth entries to the configuration, if enabled.
	 */
	protected final void onFinishedSafe()
	{
		// save credentials?
		if (this.config.isAddNewAuthentication)
		{
			// transfer entries
			this.authenticator.addEntries(this.config.authentications);

			// The follow-up runs later on the event dispatch thread.
			SwingUtilities.invokeLater(new FinishedTask(this));
		}
	}

	/**
	 * Print cookies.
	 */
	protected final void printCookies()
	{
		if (this.config.isCookieLog)
		{
			CookieJar jar = this.cookieJar;
			StringBuilder sb = new StringBuilder(500);
			Cookie[] cookieList = new Cookie[jar.cookies.size()];
			jar.cookies.toArray(cookieList);
			Arrays.sort(cookieList);

			int i = cookieList.length;

			// Cookies print in reverse of the sorted order.
			while (i-- > 0)
			{
				cookieList[i].appendTo(sb);
			}

			String cookies = sb.toString();

			if (cookies.length() > 0)
			{
				appendLog(0, Messages.get(160));
				appendLog(2, cookies);
			}
		}
	}

	/**
	 * Print skipped downloads.
	 */
	protected final void printSkipped()
	{
		// Moves never-visited deferred keys into failed, so a later printSummary counts them too.
		for (Iterator iterator = this.deferred.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iterator.next();
			String key = (String) entry.getKey();

			// check if not visited and not failed
			if (!this.visited.contains(key) && !this.failed.containsKey(key))
			{
				this.failed.put(key, entry.getValue());
			}
		}

		// print list
		if (this.config.logExclude == 1 && !this.failed.isEmpty())
		{
			appendLog(0, Messages.get(161));

			// failed sorts by key, so URLs are listed in key order.
			for (Iterator iterator = this.failed.values().iterator(); iterator.hasNext();)
			{
				appendLog(2, urlDecode((String) iterator.next()) + "\n");
			}
		}
	}

	/**
	 * Print a short summary.
	 */
	protected final void printSummary()
	{
		appendLog(0, Messages.get(159));
		// The first value is okCount + errorCount.
		appendLog(2, Messages.get(158, new String[] { Integer.toString(this.okCount + this.errorCount), Integer.toString(this.okCount), Integer.toString(this.errorCount), Integer.toString(this.fetchedCount), Integer.toString(this.failed.size()) }));
	}

	/**
	 * Handle "401" (unauthorized) response.
	 * 
	 * @param logLevel
	 *            Logging level.
	 */
	protected final void handleUnauthorized(boolean logLevel)
	{
		// if authentication has already been rejected, there's no point in retrying
		if (this.authenticator.isRejected(this.currentUrl))
		{
			if (logLevel)
			{
				appendLog(3, Messages.get(163));
			}

			// Clearing currentTask ends the fetch loop for this URL. Leaving it set retries the
			// URL with the new credentials.
			this.authPending = false;
			this.currentTask = null;
			return;
		}

		// check if there's already a pending authentication attempt for this URL
		String pendingAuth;
		String authHeader;

		// The first 401 with pending credentials retries once with them, since authPending makes
		// sendRequest send them. A second 401 falls through to the dialog.
		if (!this.authPending && (pendingAuth = this.authenticator.getPendingAuth(this.currentUrl)) != null)
		{
			this.authPending = true;

			if (logLevel)
			{
				appendLog(3, Messages.get(165));
			}
		}
		else
		{
			// assume that a new auth attempt is needed
			this.authPending = false;

			// get old auth header value, if any
			pendingAuth = this.authenticator.getAuthHeader(this.currentUrl);

			// if no session auth information was found, check if there's a pending auth to reuse
			if (pendingAuth == null)
			{
				pendingAuth = this.authenticator.getPendingAuth(this.currentUrl);
			}

			// do auth dialog
			AuthDialog authDialog = new AuthDialog(this.frame, this.currentUrl.toString(), this.response.getHeader("WWW-Authenticate"), pendingAuth, 100);

			if ((authHeader = authDialog.authHeader) != null)
			{
				// abort immediately if no more auth retries should be performed
				if (authDialog.skipCheckBox.isSelected())
				{
					if (logLevel)
					{
						appendLog(3, Messages.get(163));
					}

					// reject the whole authority
					StringBuilder sb = new StringBuilder(200);
					// The rejection covers the whole authority, so later URLs there are refused
					// without asking.
					this.currentUrl.buildAuthority(sb);

					this.authenticator.reject(new Url(sb.toString()));

					// abort
					this.currentTask = null;
					return;
				}

				// update auth settings
				if (logLevel)
				{
					appendLog(3, Messages.get(165));
				}

				// The task stays set, so the fetch loop retries with this header.
				this.authenticator.put(this.currentUrl, authHeader);
			}
			else // no auth info -> skip downloading this file
			{
				if (logLevel)
				{
					appendLog(3, Messages.get(164));
				}

				// clear session auth entry
				this.authenticator.forget(this.currentUrl);

				this.currentTask = null;
			}
		}
	}

	/**
	 * Handle "407" (proxy auth required) response.
	 * 
	 * @param logLevel
	 *            Logging level.
	 */
	protected final void handleProxyAuth(boolean logLevel)
	{
		if (logLevel)
		{
			appendLog(3, Messages.get(165));
		}

		// Reset so the retry sends stored rather than pending origin credentials.
		this.authPending = false;

		if (this.currentUrl.isProtocol(0))
		{
			AuthDialog authDialog = new AuthDialog(this.frame, this.netConfig.httpHost + ':' + this.netConfig.httpPort, this.response.getHeader("Proxy-Authenticate"), this.netConfig.httpEndpoint.basicAuthorization, 99);

			// Accepting keeps currentTask, so the request is retried with the updated proxy
			// settings. Cancelling turns proxy auth off and gives up this file.
			if (authDialog.authHeader != null) // use authentication
			{
				this.netConfig.setEndpointDetails(0, true, authDialog.getUser(), authDialog.getPassword(), false, null, null, null, null);
			}
			else // no authentication (deactivate)
			{
				this.netConfig.setEndpointDetails(0, false, authDialog.getUser(), authDialog.getPassword(), false, null, null, null, null);

				// stop trying
				this.currentTask = null;
			}
		}
		else if (this.currentUrl.isProtocol(1))
		{
			AuthDialog authDialog = new AuthDialog(this.frame, this.netConfig.httpsHost + ':' + this.netConfig.httpsPort, this.response.getHeader("Proxy-Authenticate"), this.netConfig.httpsEndpoint.basicAuthorization, 97);

			if (authDialog.authHeader != null) // use authentication
			{
				this.netConfig.setEndpointDetails(1, true, authDialog.getUser(), authDialog.getPassword(), false, null, null, null, null);
			}
			else // no authentication (deactivate)
			{
				this.netConfig.setEndpointDetails(1, false, authDialog.getUser(), authDialog.getPassword(), false, null, null, null, null);

				// stop trying
				this.currentTask = null;
			}
		}
		else if (this.currentUrl.isProtocol(2))
		{
			AuthDialog authDialog = new AuthDialog(this.frame, this.netConfig.ftpHost + ':' + this.netConfig.ftpPort, this.response.getHeader("Proxy-Authenticate"), this.netConfig.ftpEndpoint.basicAuthorization, 98);

			if (authDialog.authHeader != null) // use authentication
			{
				this.netConfig.setEndpointDetails(2, true, authDialog.getUser(), authDialog.getPassword(), false, null, null, null, null);
			}
			else // no authentication (deactivate)
			{
				this.netConfig.setEndpointDetails(2, false, authDialog.getUser(), authDialog.getPassword(), false, null, null, null, null);

				// stop trying
				this.currentTask = null;
			}

			// For FTP, the connection is dropped either way, so the next request opens a new one.
			this.connection.release();
			this.connection = null;
		}
		else // other protocols
		{
			String authType = "";
			String authHeader = this.response.getHeader("Proxy-Authenticate");

			if (authHeader != null)
			{
				authHeader = authHeader.trim();

				if (!authHeader.isEmpty())
				{
					int start = 0, len = authHeader.length();

					for (start = 0; start < len && authHeader.charAt(start) > ' '; ++start)
					{
						// skip
					}

					// The scheme is the first word of the header: "Basic realm=x" gives "Basic".
					// An absent or blank header leaves it empty.
					authType = authHeader.substring(0, start);
				}
			}

			// proxy authentication, but no dialog implemented; inform user
			JOptionPane.showMessageDialog(this.frame, Messages.get(85, new String[] { this.currentUrl.protocol, authType }), Messages.get(86), JOptionPane.ERROR_MESSAGE);
			this.currentTask = null;
		}
	}

	/**
	 * Evaluate rules.
	 * 
	 * @param entry
	 *            Queue entry for pre-rules.
	 * @return Result code.
	 */
	protected final int checkRules(FetchTask entry)
	{
		// Only the low three bits select the mode. Seeds marked "+" get 12, and 12 & 7 = 4, the
		// same branch as 4.
		switch (entry.state & 7)
		{
			case 1:
				// find rule
				this.currentFilter = entry.matchRule();

				// Result codes: 5 rule found, 6 whitelisted, 10 black-rule match, 9 white-rule match, 16
				// unfiltered, 32 undecided. recheckRules branches on these values.
				return (this.currentFilter != null) ? 5 : 0;

			case 2:
				// find matching rule
				this.currentFilter = entry.matchRule();
				if (this.currentFilter != null)
				{
					return 5;
				}

				// This mode reads entry.filter, so entries here need a non-null filter. A null
				// rule array counts as no match.
				if (entry.isWhitelisted())
				{
					return 6;
				}

				// check the filter's rules
				FetchTask entry2 = entry;
				LogFilter filter = entry.filter;
				FetchRequest task = entry2.request;
				LogFilter filter1 = filter;

				boolean pass = false;

				if (filter.blackRules != null)
				{
					// Any match sets pass, so scan order does not change the result. The content
					// type is not known yet, so matchesDefaults stands in for it until
					// recheckRules.
					for (int i = filter1.blackRules.length; i-- > 0;)
					{
						UrlRule rule = filter1.blackRules[i];

						if ((rule.matchesUrl(task.url) && rule.matchesProtocol(task.protocol) && rule.matchesFileName(task.fileName) && rule.matchesDefaults() && rule.matchesQuery(task.query)))
						{
							pass = true;
							break;
						}
					}
				}

				if (pass)
				{
					return 10;
				}

				// check the filter's white rules
				FetchTask entry3 = entry;
				LogFilter filter2 = entry.filter;
				FetchRequest task2 = entry3.request;
				LogFilter filter3 = filter2;

				pass = false;

				if (filter2.whiteRules != null)
				{
					for (int i = filter3.whiteRules.length; i-- > 0;)
					{
						UrlRule rule = filter3.whiteRules[i];

						if ((rule.matchesUrl(task2.url) && rule.matchesProtocol(task2.protocol) && rule.matchesFileName(task2.fileName) && rule.matchesDefaults() && rule.matchesQuery(task2.query)))
						{
							pass = true;
							break;
						}
					}
				}

				if (pass)
				{
					return 9;
				}

				break;

			case 4:
				// not filtered
				return 16;
		}

		return 32;
	}

	/**
	 * Recheck rules after response.
	 * 
	 * @param entry
	 *            Queue entry for post-rules.
	 * @param code
	 *            Result code from check-rules method.
	 * @return Result code.
	 */
	protected final int recheckRules(FetchTask entry, int code)
	{
		// 16 from checkRules is final.
		if (code == 16)
		{
			return code;
		}

		switch (entry.state & 7)
		{
			case 1:

				// match content type
				this.currentFilter = entry.matchContentType(this.response.contentType);

				// In mode 1, a content-type match gives 10, otherwise 16.
				return (this.currentFilter != null) ? 10 : 16;

			case 2:

				// The assignment in the condition updates currentFilter only for codes 10 and 6.
				if ((10 == code || 6 == code) && (this.currentFilter = entry.matchContentType(this.response.contentType)) != null)
				{
					return 10;
				}

				// Whitelisted without a content-type match ends as 16.
				if (6 == code)
				{
					return 16;
				}

				// check white rules including the content type
				if (9 == code)
				{
					String ctype = this.response.contentType;
					FetchTask entry2 = entry;
					LogFilter filter = entry.filter;
					FetchRequest task = entry2.request;
					FetchRequest task1 = task;
					LogFilter filter1 = filter;

					boolean match = false;

					if (filter.whiteRules != null)
					{
						for (int i = filter1.whiteRules.length; i-- > 0;)
						{
							UrlRule rule = filter1.whiteRules[i];

							// These are the same white rules as in checkRules, with the response
							// content type in place of matchesDefaults.
							if ((rule.matchesUrl(task1.url) && rule.matchesProtocol(task1.protocol) && rule.matchesFileName(task1.fileName) && rule.matchesContentType(ctype) && rule.matchesQuery(task1.query)))
							{
								match = true;
								break;
							}
						}
					}

					if (match)
					{
						return 16;
					}
				}

				break;

			default:
				break;
		}

		// 32 covers every other combination, including modes other than 1 and 2.
		return 32;
	}

	/**
	 * Add task to list of skipped tasks and display message in log area.
	 */
	protected final void recordSkip()
	{
		// isKnown consults failed, so a skipped key is not fetched again in this run.
		this.failed.put(this.currentTask.key, this.currentUrl.spec);

		if (!this.inline)
		{
			// delete line from logging panel
			try
			{
				// Non-inline mode erases the request line instead of annotating it.
				this.document.remove(this.lineStart, this.textEnd - this.lineStart);
				this.textEnd = this.lineStart;
			} catch (Exception x)
			{
			}
		}
		else
		{
			// describe the matching rule
			UrlRule rule = this.currentFilter;
			// Inline mode requires currentFilter to be set.
			StringBuilder sb = new StringBuilder(100);

			// add protocol, host and file path
			rule.appendProtocol(sb);
			rule.appendHost(sb);
			rule.appendFilePart(sb);

			// extract host suffix
			if (rule.hostPart instanceof DomainPattern)
			{
				sb.append('.');
				rule.hostPart.appendTo(sb);
			}
			else // just use wildcard
			{
				sb.append("*.");
			}

			// add qualifying query terms
			if (rule.queryParts != null)
			{
				sb.append('?');
				// Query parts are written last to first: parts [p0, p1] give "?p1&p0".
				int i = rule.queryParts.length;

				while (i-- > 0)
				{
					rule.queryParts[i].appendTo(sb);

					if (i != 0)
					{
						sb.append('&');
					}
				}
			}

			if (rule.hostPart instanceof PathPattern)
			{
				sb.append(' ');
				rule.hostPart.appendTo(sb);
			}

			appendLog(3, Messages.get(167, sb.toString()));
		}

		// discard task
		this.currentTask = null;
	}

	/**
	 * Delay task and display an error message in the log area.
	 */
	protected final void recordFailure()
	{
		// isKnown ignores deferred, so the key can still be fetched later. printSkipped reports it
		// only if it was never visited.
		this.deferred.put(this.currentTask.key, this.currentUrl.spec);

		if (!this.inline)
		{
			// delete line from logging panel
			try
			{
				this.document.remove(this.lineStart, this.textEnd - this.lineStart);
				this.textEnd = this.lineStart;
			} catch (Exception x)
			{
			}
		}
		else
		{
			appendLog(3, Messages.get(166));
		}

		// discard task
		this.currentTask = null;
	}

	/**
	 * Discard task if it has already been seen.
	 * 
	 * @param key
	 *            Key for checking.
	 * @return true, if the task has already been seen.
	 */
	protected final boolean isKnown(String key)
	{
		// return if task has already been either visited, completed, or failed

		if (this.failed.containsKey(key) || this.visited.contains(key) || this.completed.containsKey(key))
		{
			return true;
		}

		return false;
	}

	/**
	 * Perform network request, use readily available file if caching is enabled.
	 * 
	 * @param logLevel
	 *            Logging level.
	 * @param reuse
	 *            If true, refresh even if the cached copy is recent.
	 * @throws IOException
	 *             On network errors.
	 * @throws AuthenticationException
	 *             On authentication errors.
	 */
	protected final void fetchWithCache(boolean logLevel, boolean reuse) throws IOException, AuthenticationException
	{
		// set stale flag
		if (!this.currentTask.cached)
		{
			this.currentTask.checkCache();
		}

		// return server response if no file is cached
		if (!this.currentTask.cached)
		{
			try
			{
				// reset reusable cacheStore
				this.cacheStore.release();

				sendRequest(null);
			} catch (Exception x)
			{
				// disconnect on error
				if (this.connection != null)
				{
					this.connection.release();
				}

				throw x;
			}

			return;
		}

		// --- part 1: check cache ---

		File cacheFile = this.currentTask.cacheFile;
		HttpResponse oldResponse;
		String cacheDate = null;
		long lastMod = 0;

		try
		{
			this.response = cacheStore.lookup(this.currentTask.cacheFile, "keep-alive");
			this.request = cacheStore.lastRequest();
			cacheDate = this.response.getHeader("Last-Modified");
			// If loading fails, lastMod stays 0 and response is null. The cutoff then becomes
			// startTime, so such an entry is always refetched. A file written after startTime was
			// fetched in this run and is reused as is.
			lastMod = cacheFile.lastModified();
		} catch (Exception x)
		{
			this.cacheStore.release();

			this.response = null;
		}

		// check if cached file has been modified after start time
		if (lastMod > this.startTime)
		{
			// already fetched; return cached content
			return;
		}

		// check for auto-refresh
		long cutoff = (this.response == null) ? this.startTime : (this.response.contentType == null) ? this.noTypeCutoff : "text/html".equals(this.response.contentType) ? this.htmlCutoff : this.otherCutoff;

		// Entry age is checked per content type. With ttlPrimary at 86,400,000, an HTML entry
		// modified within the day before the start is served from cache. reuse forces the
		// conditional request anyway.
		if (lastMod >= cutoff && !reuse)
		{
			// return cached content
			return;
		}

		// save cached response
		oldResponse = this.response;

		// check if cached entry is out of date
		try
		{
			// Sends If-Modified-Since with the cached Last-Modified value, or none when the cache
			// had none. When neither early exit below applies, the task is marked uncached so
			// callers read the new body rather than the cache.
			this.sendRequest(cacheDate);
		} catch (Exception x)
		{
			// A network failure keeps the cached copy when one loaded. Otherwise the exception
			// propagates, since there is nothing to fall back on.
			if (oldResponse != null)
			{
				if (logLevel)
				{
					logException(null, x);
				}

				// revert to old response
				this.response = oldResponse;

				return;
			}

			// don't fall through and attempt parsing of old data
			throw x;
		}

		// handle NOT MODIFIED
		if (this.response.hasStatusCode(HttpURLConnection.HTTP_NOT_MODIFIED))
		{
			// Refreshing the file time makes later checks in this run see it as newer than
			// startTime and skip the network.
			touchCacheFile();

			// abort if the server responded 304 (Not Modified) to the 'If-Modified-Since' header
			this.response = oldResponse;

			return;
		}
		// check timestamp on response header as well (ignore if null)
		else if (cacheDate != null)
		{
			String newDate = this.response.getHeader("Last-Modified");

			if (cacheDate.equals(newDate))
			{
				// The same Last-Modified as the cached copy counts as unmodified. The connection
				// is dropped because the new response is replaced by the old one.
				touchCacheFile();

				// abort if the server ignores the 'If-Modified-Since' header
				// but responds with the same timestamp it provided with the request
				this.connection.release();
				this.response = oldResponse;

				return;
			}
		}

		// make sure full data is read
		this.currentTask.cached = false;
	}

	/**
	 * Prepare and send request, open connection/tunnel if necessary.
	 * 
	 * @param lastModified
	 *            Value for the 'If-Modified-Since' header, or null.
	 * @throws IOException
	 *             On network errors or unknown protocols.
	 * @throws AuthenticationException
	 *             On authentication errors.
	 */
	private void sendRequest(String lastModified) throws IOException, AuthenticationException
	{
		// check if new user/password was passed embedded
		if (this.currentUrl.username != null)
		{
			// Credentials embedded in the URL go into the authenticator before the headers are
			// built. A password alone is ignored without a user name. "a:b" encodes to "Basic
			// YTpi".
			StringBuilder sb = new StringBuilder().append(this.currentUrl.username);

			if (this.currentUrl.password != null)
			{
				sb.append(':').append(this.currentUrl.password);
			}

			try
			{
				this.authenticator.put(this.currentUrl, "Basic " + new String(Base64Codec.encode(sb.toString().getBytes("ISO-8859-1")), "US-ASCII"));
			} catch (Exception x)
			{
			}
		}

		// build request headers
		if (this.currentUrl.hasContent())
		{
			// A URL with content is sent with a form-encoded body.
			this.request = new HttpRequest(2, this.currentUrl);
			this.request.setHeader("Content-Type", (Object) "application/x-www-form-urlencoded");
			this.request.setBody(this.currentUrl.getContent(), true);
		}
		else
		{
			this.request = new HttpRequest(1, this.currentUrl);
		}

		if (lastModified != null)
		{
			this.request.addHeader("If-Modified-Since", lastModified);
		}

		this.request.setHeader("Accept", (Object) "*/*");
		this.request.setHeader("Accept-Language", (Object) Config2.instance.getAcceptLanguage());
		this.request.setHeader("Host", (Object) this.currentUrl.authority);
		this.request.setConnection("keep-alive");

		switch (this.currentUrl.protocolType)
		{
			case 0: // HTTP
				if (this.netConfig.httpEnabled)
				{
					this.request.setHeader("Proxy-Connection", (Object) "keep-alive");

					// add proxy auth header if used and configured
					if (this.netConfig.httpAuth)
					{
						this.request.setHeader("Proxy-Authorization", (Object) this.netConfig.httpEndpoint.basicAuthorization);
					}
				}
				break;

			case 1: // HTTPS
				if (this.netConfig.httpsEnabled)
				{
					this.request.setHeader("Proxy-Connection", (Object) "keep-alive");
				}
				break;

			case 2: // FTP
				if (this.netConfig.ftpEnabled)
				{
					this.request.setHeader("Proxy-Connection", (Object) "keep-alive");

					// add proxy auth header if used and configured
					if (this.netConfig.ftpAuth)
					{
						this.request.setHeader("Proxy-Authorization", (Object) this.netConfig.ftpEndpoint.basicAuthorization);
					}
				}
				break;
		}

		// add referer, if we have one
		if (this.referer != null)
		{
			this.request.setHeader("Referer", (Object) this.referer);
		}

		// add cookies
		String cookies = this.cookieJar.getCookieHeader(this.currentUrl);
		if (cookies.length() > 0)
		{
			this.request.setHeader("Cookie", (Object) cookies);
		}

		// add auth header, if we have saved one
		String authHeader = authPending ? this.authenticator.getPendingAuth(this.currentUrl) : this.authenticator.getAuthHeader(this.currentUrl);
		// While authPending is set, the pending credentials replace the stored header.
		if (authHeader != null)
		{
			this.request.setHeader("Authorization", (Object) authHeader);
		}

		this.request.setHeader("User-Agent", (Object) this.userAgent);

		// set fresh reply endpoint object
		ProxyEndpoint endpoint;

		switch (this.currentUrl.protocolType)
		{
			case 0: // HTTP
				// A compiled proxy script, when present, picks the endpoint for each URL. An
				// existing connection is kept only if it supports the kind needed; otherwise it is
				// closed and replaced.
				endpoint = (this.proxyOverride != null) ? this.proxyOverride.findProxy(this.currentUrl) : this.netConfig.httpEndpoint;

				// handle connection object
				if (this.connection != null && !this.connection.isSupported(0))
				{
					this.connection.release();
					this.connection = null;
				}

				if (this.connection == null)
				{
					this.connection = new PlainConnection(this.config.connectTimeout, this.config.timeOut);
				}
				break;

			// A non-null endpoint means a tunnel through the proxy; null means a direct SSL
			// connection.
			case 1: // HTTPS
				// handle SSL connection and proxy tunneling
				endpoint = (this.proxyOverride != null) ? this.proxyOverride.findProxy(this.currentUrl) : this.netConfig.httpsEndpoint;

				// tunneling enabled
				if (endpoint != null)
				{
					// handle connection object
					if (this.connection != null && !this.connection.isSupported(10))
					{
						this.connection.release();
						this.connection = null;
					}

					if (this.connection == null)
					{
						this.connection = new TunnelSslConnection();
					}
				}
				else // plain SSL connection
				{
					// handle connection object
					if (this.connection != null && !this.connection.isSupported(1))
					{
						this.connection.release();
						this.connection = null;
					}

					if (this.connection == null)
					{
						this.connection = new DefaultSslConnection();
					}
				}
				break;

			case 2: // FTP
				endpoint = (this.proxyOverride != null) ? this.proxyOverride.findProxy(this.currentUrl) : this.netConfig.ftpEndpoint;

				// handle FTP connection and proxy tunneling
				if (endpoint != null) // proxy GET/POST request
				{
					// handle connection object
					if (this.connection != null && !this.connection.isSupported(0))
					{
						this.connection.release();
						this.connection = null;
					}

					if (this.connection == null)
					{
						this.connection = new PlainConnection(this.config.connectTimeout, this.config.timeOut);
					}
				}
				else // direct FTP connection
				{
					// handle connection object
					if (this.connection != null && !this.connection.isSupported(2))
					{
						this.connection.release();
						this.connection = null;
					}

					if (this.connection == null)
					{
						this.connection = new FtpClient();
					}
				}
				break;

			default:
				throw new IOException("unknown protocol");
		}

		// Every request goes through the one reused connection, and its response replaces the
		// previous one.
		this.response = this.connection.execute(endpoint, this.request, this.netConfig);
	}

	/**
	 * Open cache stream and store file references.
	 * 
	 * @param domain
	 *            Directory name below the report directory.
	 * @throws FileNotFoundException
	 */
	protected final void openCacheStream(String domain) throws FileNotFoundException
	{
		File dir = new File(globals.reportDir, domain);

		dir.mkdirs();

		this.cacheFile = new File(dir, config.archiveName);
		// FileOutputStream truncates an existing file. Failure propagates to the caller.
		this.cacheStream = new FileOutputStream(cacheFile);
	}

	/**
	 * Open error/temp file.
	 * 
	 * @param domain
	 *            Directory name below the report directory.
	 */
	protected final void openTempFile(String domain)
	{
		try
		{
			File dir = new File(globals.reportDir, domain);

			dir.mkdirs();

			this.tempFile = new File(dir, this.config.archiveName);
			// Deleted first so nothing from an earlier run remains.
			this.tempFile.delete();

			this.tempStream = new FileOutputStream(this.tempFile);
		} catch (Exception x)
		{
			// On failure tempStream is null, so writeErrorResponse writes and counts nothing.
			logException(Messages.get(177, domain), x);

			// fall back to 'no output on error' mode
			this.tempStream = null;
		}
	}

	/**
	 * Write HTTP 503 header and current request to error/temp file.
	 * 
	 * @param logLevel
	 *            Logging level.
	 * @param x
	 *            Exception object (can be null).
	 */
	protected final void writeErrorResponse(boolean logLevel, Exception x)
	{
		// log the error
		if (logLevel)
		{
			if (x != null)
			{
				logException(" ", x);
			}
			else if (this.response != null)
			{
				appendLog(3, Messages.get(162, Integer.toString(this.response.statusCode)));
			}
		}

		// only write if the error file is open
		if (this.tempStream != null)
		{
			// failedCount grows only while the error file is open.
			try
			{
				// increase failure count
				++this.failedCount;

				// write server response header or current request
				String header = null;

				if (x != null)
				{
					try
					{
						// Class.toString() yields "class java.net.SocketTimeoutException". The
						// part between the last '.' and the last "Exception" or "Error" becomes
						// the status text, here "HTTP/1.0 503 SocketTimeout". Names without either
						// suffix get the generic header.
						String className = x.getClass().toString();
						int protocolEnd, exceptionStart;

						if ((protocolEnd = className.lastIndexOf('.') + 1) > 0)
						{
							if ((exceptionStart = className.lastIndexOf("Exception")) == -1)
							{
								exceptionStart = className.lastIndexOf("Error");
							}

							if (protocolEnd < exceptionStart)
							{
								header = new StringBuilder(30).append("HTTP/1.0 503 ").append(className.substring(protocolEnd, exceptionStart)).append("\n\n").toString();
							}
						}
					} catch (Exception x2)
					{
					}
				}

				// fall back to general error
				if (header == null)
				{
					header = "HTTP/1.0 503 Service Unavailable\n\n";
				}

				// output header
				if (this.request != null)
				{
					// With a request, its headers come first, then the server response if any,
					// else the 503 header.
					this.request.writeHeaders(this.tempStream, extraHeaders);

					if (this.response != null)
					{
						this.response.writeTo(this.tempStream);
					}
					else
					{
						this.tempStream.write(header.getBytes());
					}
				}
				else if (this.currentUrl != null)
				{
					// Without a request, the request line is rebuilt from the URL; content means a
					// POST with Content-Length and body.
					StringBuilder sb = new StringBuilder(200);
					byte[] content;

					if ((content = this.currentUrl.getContent()) != null)
					{
						sb.append("POST ").append(this.currentUrl.spec).append("\nContent-Length:").append(content.length).append("\n\n");

						this.tempStream.write(sb.toString().getBytes());
						this.tempStream.write(content);
						this.tempStream.write(new byte[] { '\n', '\n' }, 0, 2);
						this.tempStream.write(header.getBytes());
					}
					else
					{
						sb.append("GET ").append(this.currentUrl.spec).append("\n\n").append(header);
						this.tempStream.write(sb.toString().getBytes());
					}
				}

				// make sure stream is flushed
				this.tempStream.flush();
			} catch (Exception x3)
			{
				// this shouldn't happen; print a stacktrace for debugging
				x3.printStackTrace();
			}
		}
	}

	/**
	 * Touch cache file to ensure cache remains up to date.
	 */
	private void touchCacheFile()
	{
		try
		{
			File cacheFile = this.currentTask.cacheFile;
			RandomAccessFile raf = new RandomAccessFile(cacheFile, "rw");
			// Rewriting the first byte with itself changes the modification time of a non-empty
			// file but not its content.
			int first = raf.read();

			// seek to beginning, then write first character
			raf.seek(0);
			raf.write(first);
			raf.close();
		} catch (Exception x)
		{
		}
	}

	/**
	 * Wait a random delay between minDelay and maxDelay seconds, showing a countdown.
	 */
	protected final void waitRandomDelay()
	{
		int minResult = this.config.waitMin;
		int maxResult = this.config.waitMax;

		// calculate delay time
		if (maxResult <= minResult)
		{
			// Forces a range of at least one second; with min equal to max the delay is exactly
			// min.
			maxResult = minResult + 1;
		}

		// Math.random() is in [0,1) and the cast truncates, so min 2 and max 5 give 2, 3 or 4
		// seconds.
		long delay = minResult + (long) ((maxResult - minResult) * Math.random());

		// Sets the red style directly and records it, so following appendLog(3, ...) calls skip
		// the update.
		if (3 != this.lastStyle)
		{
			StyleConstants.setFontSize(this.attributes, 12);
			StyleConstants.setForeground(this.attributes, Color.RED);
			this.lastStyle = 3;
		}

		// append delay line
		int display = this.document.getLength();
		String prefix = " " + Messages.get(230) + ' ';
		int length = prefix.length();

		try
		{
			this.document.insertString(display, prefix, this.attributes);
		} catch (Exception x)
		{
			x.printStackTrace();
		}

		String text;
		int pos = display + length;

		// At least one second is waited even for a zero delay. The countdown ends early when state
		// leaves 1.
		do
		{
			try
			{
				// insert number
				text = Long.toString(delay);
				this.document.insertString(pos, text, this.attributes);

				// wait for 1 second
				try
				{
					Thread.sleep(1000L);
				} catch (Exception x)
				{
					x.printStackTrace();
				}

				// reduce counter
				--delay;

				// remove number
				this.document.remove(pos, text.length());
			} catch (Exception x)
			{
				x.printStackTrace();
			}
		} while (this.state == 1 && delay > 0);

		try
		{
			// Removing the prefix restores the document length, so textEnd and lineStart stay
			// valid.
			this.document.remove(display, length);
		} catch (Exception x)
		{
			x.printStackTrace();
		}
	}

	/**
	 * Enable/disable component.
	 * 
	 * @param c
	 *            Component.
	 * @param enabled
	 *            New enabled state.
	 */
	protected static void setButtonEnabled(JComponent c, boolean enabled)
	{
		// transfer focus if button is being deactivated while it has focus
		if (!enabled && c.hasFocus())
		{
			// Focus moves on first so keyboard focus does not stay on a disabled component.
			c.transferFocus();
		}

		// enable or disable button
		c.setEnabled(enabled);
	}

	/**
	 * Log exception; strip off the package and the 'Exception'/'Error' suffix of the class name.
	 * 
	 * @param prefix
	 *            Optional prefix for context information.
	 * @param x
	 *            Exception object.
	 */
	protected final void logException(String prefix, Throwable x)
	{
		String className;
		int expIndex;

		if (x != null && (expIndex = (className = x.getClass().toString()).lastIndexOf('.') + 1) > 0)
		{
			int className_idx = className.lastIndexOf("Exception");
			if (className_idx == -1)
			{
				className_idx = className.lastIndexOf("Error");
			}
			// A throwable whose simple name contains neither "Exception" nor "Error" is not logged
			// at all.
			if (expIndex < className_idx)
			{
				StringBuilder sb = new StringBuilder(100).append(' ');

				if (prefix != null)
				{
					sb.append(prefix).append(' ');
				}

				sb.append(className.substring(expIndex, className_idx));

				String message = x.getMessage();

				if (message != null)
				{
					sb.append(": ").append(message);
				}

				appendLog(3, sb.toString());
			}
		}
	}

	/**
	 * Display a REQUEST line in the log area.
	 * Line format: newline, indentation, queue size, URL.
	 * 
	 * @param queueSize
	 *            Current queue length.
	 * @param indent
	 *            Optional indentation.
	 */
	protected final void logRequest(int queueSize, String indent)
	{
		// Start of this request line. In non-inline mode, recordSkip and recordFailure delete from
		// here to textEnd.
		this.lineStart = this.document.getLength();

		StringBuilder sb = new StringBuilder("\n");

		if (indent != null)
		{
			sb.append(indent);
		}

		// Pads single digits so counts up to 99 align: 7 becomes " 7".
		if (queueSize < 10)
		{
			sb.append(' ');
		}

		// set format to general style, variable style for URL
		StyleConstants.setFontFamily(this.attributes, "Monospaced");
		// The font family is set on the shared attributes directly and persists into later
		// appends, since appendLog changes only size and colour.
		appendLog(1, sb.append(queueSize).append(' ').toString());
		StyleConstants.setFontFamily(this.attributes, "Dialog");
		appendLog(2, urlDecode(this.currentUrl.spec));
	}

	/*
	 * Decode %XX tokens while making sure e.g. %0D/%0A can't sneak in.
	 */
	private static String urlDecode(String encoded)
	{
		// Decodes %XX escapes for display in the log. Decoded values below 0x20 are dropped, so
		// "a%0Ab" becomes "ab" and an escaped CR or LF never starts a new log line. Escapes that
		// are not two hex digits, such as "%zz", are copied unchanged.
		int token = encoded.indexOf('%', 0);

		if (token == -1)
		{
			return encoded;
		}

		int length = encoded.length();
		StringBuilder sb = new StringBuilder(length);

		do
		{
			int start = 0, offset = 0;
			boolean checkSuccess = false;

			// Needs three characters from the '%' on, so a '%' in the last two positions stays as
			// text.
			while ((offset = encoded.indexOf('%', offset)) != -1 && offset + 3 <= length)
			{
				char c = encoded.charAt(++offset);
				int high = (c <= '9' && c >= '0') ? c - '0' : ((c >= 'a' && c <= 'f') ? c - 'a' + 10 : ((c >= 'A' && c <= 'F') ? c - 'A' + 10 : -1));

				if (high == -1)
				{
					// offset already points past the '%', so the search resumes there and the bad
					// escape stays in the pending chunk.
					continue;
				}

				c = encoded.charAt(++offset);
				int low = (c <= '9' && c >= '0') ? c - '0' : (c >= 'a' && c <= 'f') ? c - 'a' + 10 : (c >= 'A' && c <= 'F') ? c - 'A' + 10 : -1;

				if (low == -1)
				{
					continue;
				}

				int value = (high << 4) + low;

				// A decoded '%' triggers another pass: "%2541" gives "%41" on the first pass and
				// "A" on the second.
				if (value == '%')
				{
					checkSuccess = true;
				}

				// append previous chunk, then insert byte
				sb.append(encoded.substring(start, offset - 2));
				if (value >= 0x20)
				{
					sb.append((char) value);
				}

				// update reference point
				start = ++offset;
			}

			// return original if no %XX sequence could be confirmed
			if (start == 0)
			{
				// start stays 0 only when nothing was decoded, so the input is returned as is.
				return encoded;
			}

			// add final segment
			encoded = sb.append(encoded.substring(start)).toString();

			// decode again only if a '%' was produced
			if (!checkSuccess)
			{
				break;
			}

			length = encoded.length();
			sb.setLength(0);
		} while (true);

		return encoded;
	}

	/**
	 * Append text to log window with specific style.
	 * 
	 * @param style
	 *            Style code (0 to 3).
	 * @param text
	 *            Text to append.
	 */
	protected final void appendLog(int style, String text)
	{
		// check if style has changed
		if (this.lastStyle != style)
		{
			// attributes is mutated in place and shared by every insert. lastStyle skips the
			// update when the style is unchanged, so code that changes colour or size directly
			// must also set lastStyle, as waitRandomDelay does.
			switch (style)
			{
				case 2:
					StyleConstants.setFontSize(this.attributes, 12);
					StyleConstants.setForeground(this.attributes, Color.BLACK);
					break;

				case 3:
					StyleConstants.setFontSize(this.attributes, 12);
					StyleConstants.setForeground(this.attributes, Color.RED);
					break;

				case 1:
					StyleConstants.setFontSize(this.attributes, 12);
					StyleConstants.setForeground(this.attributes, infoColor);
					break;

				case 0:
					StyleConstants.setFontSize(this.attributes, 15);
					StyleConstants.setForeground(this.attributes, Color.BLUE);
					break;
			}

			this.lastStyle = style;
		}

		// append text
		try
		{
			// remove lines to prevent unlimited growth
			if (this.textEnd > 1000000)
			{
				try
				{
					// Past 1,000,000 characters the whole log is cleared, not trimmed.
					this.document.remove(0, this.textEnd);
					textEnd = 0;
				} catch (Exception x)
				{
				}
			}

			this.document.insertString(this.textEnd, text, this.attributes);

			int end = text.length();
			this.textEnd += end;

			if (this.app.profile.reportAutoScroll)
			{
				int index = text.lastIndexOf('\n');

				if (index >= 0)
				{
					// Moves the caret to the start of the last line just written. With textEnd at
					// 100 and text "ab\ncd", textEnd becomes 105 and the caret goes to 105 - (5 -
					// 2) + 1 = 103, the 'c'. This only happens while app.profile.ttlPrimary is
					// set, which is also the checkbox's initial state.
					this.textPane.setCaretPosition(this.textEnd - (end - index) + 1);
				}
			}
		} catch (Exception x)
		{
			// this shouldn't happen; print a stacktrace for debugging
			x.printStackTrace();
		}
	}

	/**
	 * Write HTTP request header to main cache file.
	 * 
	 * @param filePath
	 *            Request target written after the method.
	 */
	protected final void writeRequest(String filePath)
	{
		StringBuilder sb = new StringBuilder(250);
		byte[] content;

		if ((content = this.currentUrl.getContent()) != null)
		{
			sb.append("POST ").append(filePath).append('\n');

			int length;

			if ((length = content.length) > 0)
			{
				sb.append("Content-Length:").append(length);
			}
			else
			{
				// An empty POST body writes neither Content-Length nor body. A 5-byte body gives
				// "POST /a\nContent-Length:5\n\n", the bytes, then "\n\n".
				content = null;
			}

			sb.append("\n\n");
		}
		else
		{
			sb.append("GET ").append(filePath).append("\n\n");
		}

		String message = sb.toString();

		// encode message as UTF-8, else with the default charset
		byte[] sbb;

		try
		{
			sbb = message.getBytes("UTF-8");
		} catch (Exception x)
		{
			sbb = message.getBytes();
		}

		// writtenCount grows only if the writes succeed; failures are silent.
		try
		{
			// write message
			this.cacheStream.write(sbb);

			// write body
			if (content != null)
			{
				this.cacheStream.write(content);
				this.cacheStream.write(new byte[] { '\n', '\n' });
			}

			// increase counter
			++this.writtenCount;

			// flush stream
			this.cacheStream.flush();
		} catch (Exception x)
		{
		}
	}
}
