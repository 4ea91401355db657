package unnamed;

import javax.swing.table.AbstractTableModel;

/** Read-only table of the access-control ranges: first and last address of each range. */
final class AddressTableModel extends AbstractTableModel {

    private final AddressEntry[] entries;

    AddressTableModel(final AddressEntry[] entries) {
        this.entries = entries;
    }

    @Override
    public int getRowCount() {
        return this.entries.length;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(final int column) {
        return Messages.get(column == 0 ? 748 : 747);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        final int[] octets = column == 0 ? this.entries[row].getAddressOctets() : this.entries[row].getPortOctets();
        return octets[0] + "." + octets[1] + "." + octets[2] + "." + octets[3];
    }
}
