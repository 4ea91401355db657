/*
 * Orders scored entries by domain in descending string order, then like HitComparator by matched
 * length and matched percentage, both descending.
 */
package unnamed;

import java.util.Comparator;

final class PathHitComparator implements Comparator {


    public PathHitComparator() {
        super();
    } // PathHitComparator


    @Override
    public final int compare(Object obj1, Object obj2) {
        ScoredEntry z1 = (ScoredEntry) obj1;
        ScoredEntry z2 = (ScoredEntry) obj2;
        // The arguments are swapped here just as in the score steps, so domain "b.org" sorts ahead
        // of "a.org".
        int domain = z2.url.domain.compareTo(z1.url.domain);

        if (domain != 0) {
            return domain;
        } // if

        int score = z2.matchedLength - z1.matchedLength;

        if (score != 0) {
            return score;
        } // if

        return (int) (100.0 * z2.matchedLength / z2.textLength) - (int) (100.0 * z1.matchedLength / z1.textLength);
    } // compare


} // class PathHitComparator
