/*
 * Holds a bounded position. The constructor checks the bounds and starts pos at lowerBound,
 * updatePos moves it within [lowerBound, upperBound], and atEnd tells when it has reached
 * upperBound.
 */
package app.cursor;

/**
 * A position moving through the range [lowerBound, upperBound) of a parsed string, as the URI
 * parsers step through it.
 */
public final class RangeCursor {
    public final int lowerBound;
    public final int upperBound;
    /**
     * updatePos accepts upperBound itself, one past the last index, which atEnd reads as the end.
     */
    public int pos;

    /** A cursor over [0, upperBound), at 0. */
    public RangeCursor(int upperBound) {
        this(0, upperBound);
    }

    public RangeCursor(int lowerBound, int upperBound) {
        if (lowerBound < 0) {
            throw new IndexOutOfBoundsException("Lower bound cannot be negative");
        }
        // Equal bounds give an empty range, already at its end: RangeCursor(3, 3) starts at 3 with
        // atEnd true.
        if (lowerBound > upperBound) {
            throw new IndexOutOfBoundsException("Lower bound cannot be greater than upper bound");
        }
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.pos = lowerBound;
    }

    public void updatePos(int pos) {
        if (pos < lowerBound) {
            throw new IndexOutOfBoundsException("pos: " + pos + " < lowerBound: " + lowerBound);
        }
        if (pos > upperBound) {
            throw new IndexOutOfBoundsException("pos: " + pos + " > upperBound: " + upperBound);
        }
        this.pos = pos;
    }

    public boolean atEnd() {
        return pos >= upperBound;
    }

    @Override
    public String toString() {
        // Lower bound 0, pos 4 and upper bound 10 print as [0>4>10].
        return "[" + lowerBound + '>' + pos + '>' + upperBound + ']';
    }
}
