/*
 * Declares an empty final class with no fields or methods.
 */
package pl.privozo.dysk.play.launcher;

public final class LauncherResourceStub {
}
