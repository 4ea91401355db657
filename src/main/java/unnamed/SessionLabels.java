package unnamed;

/**
 * The edit dialog of the session filter sets; also holds the texts of the session rule kinds
 * (ProxyRule.code: 0 disabled, 1 to 3 session marks, 4 other host names).
 */
public final class SessionLabels extends EditDialog {
	public static final String[] names = {Messages.get(892), Messages.get(864), Messages.get(865), Messages.get(866), Messages.get(872)};

	public SessionLabels(final AppContext context, final SortedListPanel page) {
		super(context, page);
	}

	/** Ends an edit when the table loses the focus and repaints the table when a kind changes. */
	@Override
	final void install() {
		this.table.addFocusListener(new EditorFocusHandler(this));
		this.table.getModel().addTableModelListener(new TableRepaintListener(this));
	}
}
