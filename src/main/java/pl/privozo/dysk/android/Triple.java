package pl.privozo.dysk.android;

/**
 * Three values handed on together, e.g. the cached file tree, public links and recent list.
 */
public final class Triple<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Triple(final A first, final B second, final C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
