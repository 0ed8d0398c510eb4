/*
 * One page of orders as the library server sends it, with the paging fields of
 * RenvotorResultXML. JAXB binds it to the root element renvotor_result_bestellung; each list entry is an
 * element named trefferliste.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bestellungen eines Profils oder eine neue Bestellung.
 */
@XmlRootElement(name = "renvotor_result_bestellung")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultBestellungXML extends RenvotorResultXML {

    //--- Attribute
    /**
     * Starts as an empty list, so an answer without entries gives an empty list, not null.
     */
    private ArrayList<RenvotorBestellungXML> trefferliste = new ArrayList<RenvotorBestellungXML>();

    //--- get/set

    /**
     * @return the trefferliste
     */
    public ArrayList<RenvotorBestellungXML> getTrefferliste() {
        return trefferliste;
    }

    /**
     * @param trefferliste the trefferliste to set
     */
    public void setTrefferliste(ArrayList<RenvotorBestellungXML> trefferliste) {
        this.trefferliste = trefferliste;
    }
}
