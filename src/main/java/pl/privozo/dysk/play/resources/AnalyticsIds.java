/*
 * Holds one int id, assigned in a static initializer rather than inline.
 */
package pl.privozo.dysk.play.resources;

public final class AnalyticsIds {

    public static final int cmg_analytics;

    static {
        cmg_analytics = 2131034112;
    }
}
