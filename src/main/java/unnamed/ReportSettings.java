package unnamed;

/**
 * The window state of the mirror or update tool and its master password (MetaSettings, the
 * tool's .meta file).
 */
public final class ReportSettings {
	/** set window and the split between set list and tabs */
	public Bounds frame = new Bounds(null, 10, 10, 850, 490);
	public int splitSet = 60;
	/** log window of a run and whether it follows the last line */
	public Bounds frameReport = new Bounds(null, 20, 20, 800, 600);
	public boolean reportAutoScroll = true;
	/** link chooser window with its dividers */
	public Bounds frameQuestion = new Bounds(null, 30, 30, 800, 600);
	public int splitTree = 300;
	public int splitFilter = 200;
	/** name of the selected set */
	public String select = "default";
	/** link chooser: 0 tree, 1 list and which links it shows */
	public int viewUrls = 1;
	public int filter;
	/** link chooser: list the sub folders */
	public boolean isSubDir;
	/** master password check value and, once entered, its key */
	public String masterPassword;
	public byte[] key;
}
