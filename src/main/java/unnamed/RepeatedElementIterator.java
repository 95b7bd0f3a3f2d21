/*
 * Expands a stream of RepeatedElement entries into a flat sequence, yielding each entry's element
 * count() times before pulling the next entry; for example an entry of x with count 3 yields x, x,
 * x.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;

public final class RepeatedElementIterator extends BaseIterator {
    public final Iterator source;
    public Object current;
    public int remaining;

    public RepeatedElementIterator(final BaseIterator source) {
        super(0);
        this.source = source;
    }

    @Override
    public final boolean hasNext() {
        // True while the current entry still has repeats left or the source has more entries.
        return this.remaining > 0 || this.source.hasNext();
    }

    @Override
    public final Object next() {
        if (this.remaining <= 0) {
            final RepeatedElement repeatedElement = (RepeatedElement) this.source.next();
            this.current = repeatedElement.element;
            this.remaining = repeatedElement.count();
        }
        --this.remaining;
        return Objects.requireNonNull(this.current);
    }
}
