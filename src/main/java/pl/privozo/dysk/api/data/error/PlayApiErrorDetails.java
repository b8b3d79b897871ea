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

    public PlayApiErrorDetails$Desc getDescEnum() {
        return PlayApiErrorDetails$Desc.safeValueOf(desc);
    }

    @Override
    public String asMessage() {
        // A null description is rendered as desc=null rather than failing.
        return String.format("desc=%s", desc);
    }

    @Override
   	public String toString() {
   		StringBuilder str = new StringBuilder();
   		// Uses the platform line separator, so the output differs between systems.
   		String lineSeparator = System.getProperty("line.separator");

   		str.append(getClass().getName()).append(" {").append(lineSeparator);
   		str.append(" desc=\"").append(desc).append("\"").append(lineSeparator);
   		str.append("}");
   		return str.toString();
   	}
}
