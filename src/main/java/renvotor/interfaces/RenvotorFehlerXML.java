/*
 * The error description the library server sends with a 4xx status: the status number again
 * and a text for the user. JAXB binds it to the root element renvotor_fehler.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Fehlerbeschreibung des Servers.
 */
@XmlRootElement(name = "renvotor_fehler")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorFehlerXML {

    //--- Attribute
    private int statusNr;
    private String fehlertext;

    //--- get/set

    /**
     * @return the statusNr
     */
    public int getStatusNr() {
        return statusNr;
    }

    /**
     * @param statusNr the statusNr to set
     */
    public void setStatusNr(int statusNr) {
        this.statusNr = statusNr;
    }

    /**
     * @return the fehlertext
     */
    public String getFehlertext() {
        return fehlertext;
    }

    /**
     * @param fehlertext the fehlertext to set
     */
    public void setFehlertext(String fehlertext) {
        this.fehlertext = fehlertext;
    }
}
