package style;

/**
 * A tally from StyleSheet.getCounts, tied to the sheet it counted.
 */
public final class StyleCounts {
    public int enabledCount;
    public int disabledCount;
    final StyleSheet owner;
    public StyleCounts(StyleSheet owner) {
        this.owner = owner;
    }
}
