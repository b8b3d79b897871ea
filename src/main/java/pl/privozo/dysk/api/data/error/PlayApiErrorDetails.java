/*
 * Holds an error description that Simple XML reads from a "details" element. Because strict is
 * false, unknown child elements are ignored, and because desc is optional it may stay null.
 * Callers can read the raw text, map it to a Desc constant with getDescEnum, or get a one-line
 * form from asMessage.
 */
package pl.privozo.dysk.api.data.error;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Klasa reprezentująca dane o błędzie.
 */
@Root(name = "details", strict = false)
public class PlayApiErrorDetails implements ErrorDetails {
    private String desc;

    public PlayApiErrorDetails() {
    }

    public PlayApiErrorDetails(String desc) {
        this.desc = desc;
    }

    /**
     * Ustawia opis błędu
     * @param desc opis błędu
     */
    @Element(name = "desc", required = false)
    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Zwraca opis błędu
     * @return opis błędu
     */
    @Element(name = "desc", required = false)
    public String getDesc() {
        return desc;
    }

    public Desc getDescEnum() {
        return Desc.safeValueOf(desc);
    }

    @Override
    public String asMessage() {
        // When no description was parsed this gives "desc=null", because %s prints null as that
        // word.
        return String.format("desc=%s", desc);
    }

    @Override
   	public String toString() {
   		StringBuilder str = new StringBuilder();
   		String lineSeparator = System.getProperty("line.separator");

   		str.append(getClass().getName()).append(" {").append(lineSeparator);
   		str.append(" desc=\"").append(desc).append("\"").append(lineSeparator);
   		str.append("}");
   		return str.toString();
   	}

    public enum Desc {

      BAD_REQUEST ( "BAD_REQUEST" ),
      FORBIDDEN   ( "FORBIDDEN"   ),
      HTTP_ERROR  ( "HTTP Error"  );

      public final String text;

      /**
       * Matching uses the constant names, not the text field. "BAD_REQUEST" and "FORBIDDEN" must
       * match exactly, while any string starting with "HTTP", such as "HTTP 500", maps to
       * HTTP_ERROR. Anything else, including null, gives null.
       */
      static Desc safeValueOf(String text) {
        Desc value = null;

        if ( BAD_REQUEST.name().equals(text) ) {
          value = BAD_REQUEST;
        } else if ( FORBIDDEN.name().equals(text) ) {
          value = FORBIDDEN;
        } else if ( text != null && text.startsWith("HTTP") ) {
          value = HTTP_ERROR;
        }
        return value;
      }

      Desc(String text) {
          this.text = text;
      }
    }
}
