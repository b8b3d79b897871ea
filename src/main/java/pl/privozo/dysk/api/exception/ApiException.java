/*
 * Abstract base for the API's checked exceptions, with the same constructors as Exception. Callers
 * must throw a concrete subclass.
 */
package pl.privozo.dysk.api.exception;

public abstract class ApiException extends Exception {

  private static final long serialVersionUID = 10000001L;

  public ApiException(String message) {
    super(message);
  }

  public ApiException(String message, Throwable cause) {
    super(message, cause);
  }

  protected ApiException(Throwable cause) {
    super(cause);
  }

  public ApiException() {
    super();
  }

}
