package app.seasons;

/**
 * One entry of a series' season picker: the season number as the guide gives it, how many
 * episodes it holds, and whether it is the season on show. The season providers (app.series) list
 * them; SortComparator orders them by season number, newest first.
 */
public class SeasonItem {
    public final String seasonNumber;
    public final int count;
    public boolean selected;

    public SeasonItem(String seasonNumber, int count, boolean selected) {
        this.seasonNumber = seasonNumber;
        this.count = count;
        this.selected = selected;
    }

    /** A season is its number: the season lists of a series' searches and recordings merge by it (contains). */
    @Override
    public boolean equals(Object other) {
        return other instanceof SeasonItem && java.util.Objects.equals(seasonNumber, ((SeasonItem) other).seasonNumber);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(seasonNumber);
    }
}
