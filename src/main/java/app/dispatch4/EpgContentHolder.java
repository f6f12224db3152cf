package app.dispatch4;

import java.util.Comparator;

/**
 * Orders catch-up rows (CatchupProgramItem) by their program with the given comparator
 * (CatchupLoader sorts the rows of merged batches with it).
 */
public final class EpgContentHolder implements Comparator<CatchupProgramItem> {

    public final Comparator comparator;

    public EpgContentHolder(Comparator comparator) {
        this.comparator = comparator;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compare(CatchupProgramItem left, CatchupProgramItem right) {
        return comparator.compare(left.program, right.program);
    }
}
