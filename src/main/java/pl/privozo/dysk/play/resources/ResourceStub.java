/*
 * An empty final class with no fields or methods.
 */
package pl.privozo.dysk.play.resources;

public final class ResourceStub {
}
