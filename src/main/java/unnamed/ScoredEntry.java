/*
 * Result entry carrying the match statistics that the ranking comparators read; textLength starts
 * at 1 so their percentage stays finite.
 */
package unnamed;

import java.io.File;

public final class ScoredEntry extends ResultEntry{
    public int textLength = 1;
    public int matchedLength = 0;
    public File file;


    public ScoredEntry(LongValue entry) {
        super(entry);
    } // ScoredEntry


} // class ScoredEntry
