// Stand-in for a support library FragmentActivity subclass (obfuscated name w) with no members of its own.
package android.support.v4.app;

public class w extends FragmentActivity {
}
