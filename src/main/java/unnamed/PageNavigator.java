/*
 * Drives a wizard-like flow of numbered pages, creating each page on first use through createPage
 * and caching it in a 40-slot array indexed by page number. advance applies routing rules on top
 * of showPage, picking the start page on the first call and redirecting requests for pages 4 and 6
 * under feature flags; showPage then either hands a BasePanel to the shared controller or calls
 * the page's own onShow. Page number 40 is not a page but the signal to close, which closes the
 * parent page and controller and refreshes the owner. One navigator is either embedded in a parent
 * page or owns a window, set by which constructor is used.
 */
package unnamed;

import java.awt.Window;

/**
 * Controls the flow of pages in a wizard-like sequence.
 */
public final class PageNavigator {
	
	/**
	 * Set only by the embedded constructor; hidden when pages 17, 19 or 28 are created and closed
	 * by close().
	 */
	private AppWindow parentPage;

	Object owner;

	Arguments history;

    Window window;

    boolean embedded;
	
	/**
	 * Set by the window constructor only.
	 */
	protected boolean ownsWindow = false;
	
	/**
	 * advance runs with currentPage still 0, so its first-call branch decides the start page and
	 * the 0 passed here is not shown.
	 */
	public PageNavigator(AppWindow parentPage, Arguments history) {
		this.parentPage = parentPage;
		
		window = null;
		embedded = true;
		
		this.history = history;
		advance(0);
	}
	
	/**
	 * owner is assigned after showPage, so if startPage is 40 the close it triggers cannot refresh
	 * the owner yet.
	 */
	public PageNavigator(Window parentFrame, int startPage, Refreshable mainWindow) {
		parentPage = null;
		
		window = parentFrame;
		embedded = false;
		ownsWindow = true;
		
		history = new Arguments();
		showPage(startPage);
		this.owner = mainWindow;
	}
	
	private int currentPage = 0;
    protected AppWindow[] pages = new AppWindow[40];
    /**
     * Created lazily by createPage; pages 9 and 10 build it with the window and true, page 18 with
     * false, the rest with this navigator only.
     */
    MainWindow2 controller;
    protected final void advance(int startPage) {
    	int targetPage = startPage;
    	
		// First call: flag 1 opens page 2, else flag 26 or a missing flag 31 opens page 4, and the
		// method returns; if neither opens, it falls through to page 17.
		if (currentPage == 0) {
			boolean pageOpened = false;
			
			if (FeatureFlags.isEnabled(1)) {
				pageOpened = true;
				showPage(2);
			} else if (FeatureFlags.isEnabled(26) || !FeatureFlags.isEnabled(31)) {
				pageOpened = true;
				showPage(4);
			}
			
			if (FeatureFlags.isEnabled(16)) {
            	FeatureFlags.instance.attachFrame(controller != null ? controller.frame : null);
			}
			
			if (!pageOpened) {
				// No start page was opened, fall back to page 17
				currentPage = 17;
				targetPage = currentPage;
			} else {
				return;
			}
        }

	    // Page 4 is redirected to 17 in the full version unless flag 18 is set.
	    if (4 == targetPage) {
			if (FeatureFlags.isFullVersion() && !FeatureFlags.isEnabled(18)) {
				targetPage = 17;			
			} else {
				showPage(targetPage);
				return;
			}
		}
	    
	    // Going from page 4 to 6 schedules opening the shop address on the configured host; with
	    // flag 17 the current page stays, otherwise the flow moves to 17.
	    if (4 == currentPage && 6 == targetPage) {
	    	String offerUrl = new StringBuilder(100)
	    								.append("http://")
	    								.append(Config2.instance.getSiteHost())
	    								.append("/shop.html")
	    								.toString();
	    	MainWindow2.runLater(offerUrl);
	    	
	    	if (FeatureFlags.isEnabled(17)) {
	    		return;
	    	} else {
				targetPage = 17;
	    	}
	    }
	    
        showPage(targetPage);
    }
    
    
    /**
     * Page numbers without a case yield null, which showPage treats as leaving the current page
     * unchanged; cases that don't create controller rely on an earlier case having done so.
     */
    private AppWindow createPage(int pageNumber) {
    	AppWindow page;
		switch(pageNumber) {
			case 2: {
				if (controller == null) {
					controller = new MainWindow2(this);
				}
				page = new InstallationPage(controller);
				break;
			}
			case 3: {
				page = new AgreementPage(controller);
				break;
			}
			case 4: {
				if (controller == null) {
					controller = new MainWindow2(this);
				}
				// Tells the activation page whether page 3 has already been created and cached.
				page = new ActivationPanel(controller, pages[3] != null);
				break;
			}
			case 7: {
				page = new ProcessStep(this);
				break;
			}
			case 9: {
				if (controller == null) {
					controller = new MainWindow2(this, window, true);
				}
				page = new SettingsPanel(controller, false);
				break;
			}
			case 10: {
				if (controller == null) {
					controller = new MainWindow2(this, window, true);
				}
				page = new SettingsPanel(controller, true);
				break;
			}
			case 11: {
				page = new StatusPanel(controller);
				break;
			}
			case 12: {
				page = new ResultPanel(controller);
				break;
			}
			case 13: {
				page = new UpstreamProxyPage(controller);
				break;
			}
			case 14: {
				page = new InfoPage(controller);
				break;
			}
			case 16: {
				page = new ResultStep(this);
				break;
			}
			case 17: {
				if (parentPage != null) {
					parentPage.hide();
				}
				page = new SetupStep(this);
				break;
			}
			case 18: {
				if (controller == null) {
					controller = new MainWindow2(this, window, false);
				}
				page = new FolderPage(controller);
				break;
			}
			case 19: {
				if (parentPage != null) {
					parentPage.hide();
				}
				page = new ExtractStep(this);
				break;
			}
			case 20: {
				if (controller == null) {
					controller = new MainWindow2(this);
				}
				page = new ModeSelectPage(controller);
				break;
			}
			case 21: {
				page = new LauncherStep(this);
				break;
			}
			case 22: {
				if (controller == null) {
					controller = new MainWindow2(this);
				}
				page = new ProxyStartFailedPage(controller);
				break;
			}
			case 23: {
				page = new ProxyServerPanel(controller);
				break;
			}
			case 24: {
				page = new LaunchStep(this);
				break;
			}
			case 25: {
				if (controller == null) {
					controller = new MainWindow2(this);
				}
				page = new ChoicePanel(controller);
				break;
			}
			case 26: {
				page = new HttpsPortPage(controller);
				break;
			}
			case 27: {
				page = new ReadmePage(controller);
				break;
			}
			case 28: {
				if (parentPage != null) {
					parentPage.hide();
				}
				page = new FinishStep(this);
				break;
			}
			case 29: {
				page = new ReviewPage(controller);
				break;
			}
			case 30: {
				page = new ConfirmPanel(controller);
				break;
			}
			case 31: {
				page = new NoticePage(controller);
				break;
			}
			case 32: {
				page = new ActionPage(controller);
				break;
			}
			case 33: {
				page = new SummaryPage(controller);
				break;
			}
			case 34: {
				page = new InfoPanel(controller);
				break;
			}
			case 35: {
				page = new TermsPanel(controller);
				break;
			}
			case 36: {
				page = new ReadmeTextPage(controller);
				break;
			}
			case 37: {
				page = new LicenseStep(this);
				break;
			}
			case 38: {
				if (controller == null) {
					controller = new MainWindow2(this);
				}
				page = new OptionPage(controller);
				break;
			}
			case 39: {
				page = new CompleteStep(this);
				break;
			}
			default: {
				page = null;
			}
		}
		
		return page;
    }
    
	/**
	 * pageNumber must be from 0 to 40: 40 closes, and other values index the 40-slot cache.
	 */
	final void showPage(int pageNumber) {
		if (pageNumber == 40) {
			close();
			return;
		}
		
		// Try cache
		AppWindow page = pages[pageNumber];
		
		if (page == null) {
			// Try creation
			page = createPage(pageNumber);
		}
		if (page == null) {
			return;
		}

		// Store
		pages[pageNumber] = page;
		
		currentPage = pageNumber;
		
		// BasePanel pages are displayed through the controller, which must exist by then; other
		// pages show themselves.
		if (page instanceof BasePanel) {
			// Load panel
			controller.showPage((BasePanel) page);
		} else {
			page.onShow();
		}
    }
	
	/**
	 * Order is parent page, then controller, then a refresh of a Refreshable owner; each step is
	 * skipped when its object is absent.
	 */
	private void close() {
		if (parentPage != null) {
			parentPage.close();
		}
		if (controller != null) {
			controller.close(false);
		}
	    if (owner != null && owner instanceof Refreshable) {
	        ((Refreshable) owner).refresh();
	    }
    }

}
