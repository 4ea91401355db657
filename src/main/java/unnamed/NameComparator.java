/*
 * Orders FileEntry items by the string form of their name through KeyComparator. DirectoryPage
 * uses it directly and also as the tie-breaker in its date and size comparators.
 */
package unnamed;

final class NameComparator implements java.util.Comparator
{
    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    private KeyComparator keyComparator;

    // **********************************************************************************************
    // CONSTRUCTORS
    // **********************************************************************************************

    /**
     * Default constructor.
     */
    public NameComparator()
    {
        // Each instance builds one KeyComparator, reused across comparisons.
        keyComparator = new KeyComparator();
    }

    // **********************************************************************************************
    // ACCESSORS
    // **********************************************************************************************

    @Override
    public final int compare(final Object o0, final Object o1)
    {
        // name is converted with toString on every call, so a null name throws
        // NullPointerException.
        return keyComparator.compareKeys(((FileEntry) o0).name.toString(), ((FileEntry) o1).name.toString());
    }
}
