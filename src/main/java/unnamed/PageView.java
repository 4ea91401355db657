/*
 * Holds two public mutable values: columns, which defaults to 2, and offset, which defaults to 0.
 */
package unnamed;

public final class PageView
{
    // **********************************************************************************************
    // MEMBERS
    // **********************************************************************************************

    public int columns = 2;

    public int offset = 0;
}
