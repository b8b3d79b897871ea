package pl.privozo.dysk.api.data.error;

public enum PlayApiErrorDetails$Desc {

  BAD_REQUEST ( "BAD_REQUEST" ),
  FORBIDDEN   ( "FORBIDDEN"   ),
  HTTP_ERROR  ( "HTTP Error"  );
  
  public final String text;
  
  /**
   * BAD_REQUEST and FORBIDDEN need an exact, case-sensitive name match. Any text beginning with
   * HTTP maps to HTTP_ERROR. Unknown or null text gives null.
   */
  static PlayApiErrorDetails$Desc safeValueOf(String text) {
    PlayApiErrorDetails$Desc value = null;
    
    if ( BAD_REQUEST.name().equals(text) ) {
      value = BAD_REQUEST;
    } else if ( FORBIDDEN.name().equals(text) ) {
      value = FORBIDDEN;
    } else if ( text != null && text.startsWith("HTTP") ) {
      value = HTTP_ERROR;
    }
    return value;
  }
  
  PlayApiErrorDetails$Desc(String text) {
      this.text = text;
  }
}
