/*
 * Two style ids, of which only CmgWebDialog is assigned in the static block.
 */
package pl.privozo.dysk.play.resources;

public final class StyleIds {
    public static final int CmgDialog = 2131296271;
    public static final int CmgWebDialog;

    static {
        CmgWebDialog = 2131296303;
    }
}
