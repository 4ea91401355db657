package unnamed;

import java.io.File;

/**
 * A collection of the settings for a search.
 * All members are public.
 */
public final class SearchSettings {
	/**
	 * Stays null until chosen; SearchIndexer refuses to run while it is null.
	 */
	public File    directory = null;
	/** Order of the domains in the index: 0 ascending, 1 descending. */
	public int     order     = 0;
	public int	   depth	 = 2;
	public boolean active	 = false;
	public FrameRect type	 = null;
}
