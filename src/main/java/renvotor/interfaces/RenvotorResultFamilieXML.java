/*
 * One page of families as the library server sends it, with the paging fields of
 * RenvotorResultXML. JAXB binds it to the root element renvotor_result_familie; each list entry is an
 * element named trefferliste.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Familien (Reihen) ab einer Familiennummer.
 */
@XmlRootElement(name = "renvotor_result_familie")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultFamilieXML extends RenvotorResultXML {

    //--- Attribute
    /**
     * Starts as an empty list, so an answer without entries gives an empty list, not null.
     */
    private ArrayList<RenvotorFamilieXML> trefferliste = new ArrayList<RenvotorFamilieXML>();

    //--- get/set

    /**
     * @return the trefferliste
     */
    public ArrayList<RenvotorFamilieXML> getTrefferliste() {
        return trefferliste;
    }

    /**
     * @param trefferliste the trefferliste to set
     */
    public void setTrefferliste(ArrayList<RenvotorFamilieXML> trefferliste) {
        this.trefferliste = trefferliste;
    }
}
