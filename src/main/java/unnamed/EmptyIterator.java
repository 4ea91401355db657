/*
 * An iterator over nothing: it reports no next element, returns null and does nothing on remove.
 */
package unnamed;

import java.util.Iterator;

final class EmptyIterator implements Iterator {

    public final boolean hasNext() {
        return false;
    }

    public final Object next() {
        return null;
    }

    public final void remove() {
    }

}
