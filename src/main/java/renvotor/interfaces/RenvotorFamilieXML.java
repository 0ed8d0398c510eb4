/*
 * One family (series) of works: its number and title. JAXB binds it to the root element familie;
 * the same element is used for the families of a catalogue file.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Eine Familie (Reihe) von Werken.
 */
@XmlRootElement(name = "familie")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorFamilieXML {

    //--- Attribute
    /**
     * A long like RenvotorWerkXML.famNr; the callers cast it to int.
     */
    private long famNr;
    private String titel;

    //--- get/set

    /**
     * @return the famNr
     */
    public long getFamNr() {
        return famNr;
    }

    /**
     * @param famNr the famNr to set
     */
    public void setFamNr(long famNr) {
        this.famNr = famNr;
    }

    /**
     * @return the titel
     */
    public String getTitel() {
        return titel;
    }

    /**
     * @param titel the titel to set
     */
    public void setTitel(String titel) {
        this.titel = titel;
    }
}
