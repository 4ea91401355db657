package unnamed;

/**
 * The links of the link chooser: the link and the outcome of the filter rules for it.
 */
final class BookmarkTableModel extends BaseTableModel {

    @Override
    public final int getColumnCount() {
        return 2;
    }

    @Override
    public final String getColumnName(final int column) {
        return Messages.get(132 + column);
    }
}
