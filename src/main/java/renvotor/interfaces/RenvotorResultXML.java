/*
 * Base of every answer of the library server that carries a list: how many hits there are in all,
 * which page this answer holds and how many pages the whole result has. JAXB binds it to the root
 * element renvotor_result; the subclasses add their list and their own root element. With FIELD
 * access the fields below are written into every subclass's XML as well.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Basis eines Server-Ergebnisses mit Seitenangaben.
 */
@XmlRootElement(name = "renvotor_result")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultXML {

    //--- Attribute
    /**
     * Number of hits of the whole search, not of this page.
     */
    private int anzTreffer;
    /**
     * Page held by this answer, counted from 1. The hit list screen also sets it to ask
     * RenvotorRestClient.sucheBlaettern for another page.
     */
    private int aktSeiteNr;
    /**
     * Number of pages; 0 when there is no hit.
     */
    private int anzSeiten;

    //--- get/set

    /**
     * @return the anzTreffer
     */
    public int getAnzTreffer() {
        return anzTreffer;
    }

    /**
     * @param anzTreffer the anzTreffer to set
     */
    public void setAnzTreffer(int anzTreffer) {
        this.anzTreffer = anzTreffer;
    }

    /**
     * @return the aktSeiteNr
     */
    public int getAktSeiteNr() {
        return aktSeiteNr;
    }

    /**
     * @param aktSeiteNr the aktSeiteNr to set
     */
    public void setAktSeiteNr(int aktSeiteNr) {
        this.aktSeiteNr = aktSeiteNr;
    }

    /**
     * @return the anzSeiten
     */
    public int getAnzSeiten() {
        return anzSeiten;
    }

    /**
     * @param anzSeiten the anzSeiten to set
     */
    public void setAnzSeiten(int anzSeiten) {
        this.anzSeiten = anzSeiten;
    }
}
