/*
 * String ids for the walkthrough. The four step captions fill WalkthroughActivity's stepTexts by
 * page index, and launcher_anfe is the toast text shown when no app can open the market link.
 */
package pl.privozo.dysk.play.launcher;

public final class LauncherStringIds {
    public static final int launcher_phone_step4;
    public static final int launcher_phone_step3;
    public static final int launcher_phone_step1;
    public static final int launcher_anfe;
    public static final int launcher_update = 2131165394;
    public static final int launcher_phone_step2;
    public static final int launcher_welcome = 2131165396;
    public static final int launcher_begin = 2131165388;
    public static final int launcher_next = 2131165389;

    final public static int launcher_update_description_tv = 2131165395; 

    static {
        launcher_anfe = 2131165387;
        launcher_phone_step1 = 2131165390;
        launcher_phone_step2 = 2131165391;
        launcher_phone_step3 = 2131165392;
        launcher_phone_step4 = 2131165393;
    }
}
