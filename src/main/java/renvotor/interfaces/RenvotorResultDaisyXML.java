/*
 * One page of Daisy works as the library server sends it, with the paging fields of
 * RenvotorResultXML. JAXB binds it to the root element renvotor_result_daisy; each list entry is an
 * element named trefferliste.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ergebnis einer Suche im Daisy-Katalog.
 */
@XmlRootElement(name = "renvotor_result_daisy")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultDaisyXML extends RenvotorResultXML {

    //--- Attribute
    /**
     * Starts as an empty list, so an answer without entries gives an empty list, not null.
     */
    private ArrayList<RenvotorWerkDaisyXML> trefferliste = new ArrayList<RenvotorWerkDaisyXML>();

    //--- get/set

    /**
     * @return the trefferliste
     */
    public ArrayList<RenvotorWerkDaisyXML> getTrefferliste() {
        return trefferliste;
    }

    /**
     * @param trefferliste the trefferliste to set
     */
    public void setTrefferliste(ArrayList<RenvotorWerkDaisyXML> trefferliste) {
        this.trefferliste = trefferliste;
    }
}
