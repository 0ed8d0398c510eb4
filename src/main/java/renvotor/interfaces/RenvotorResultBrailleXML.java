/*
 * One page of Braille works as the library server sends it, with the paging fields of
 * RenvotorResultXML. JAXB binds it to the root element renvotor_result_braille; each list entry is an
 * element named trefferliste.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ergebnis einer Suche im Braille-Katalog.
 */
@XmlRootElement(name = "renvotor_result_braille")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultBrailleXML extends RenvotorResultXML {

    //--- Attribute
    /**
     * Starts as an empty list, so an answer without entries gives an empty list, not null.
     */
    private ArrayList<RenvotorWerkBrailleXML> trefferliste = new ArrayList<RenvotorWerkBrailleXML>();

    //--- get/set

    /**
     * @return the trefferliste
     */
    public ArrayList<RenvotorWerkBrailleXML> getTrefferliste() {
        return trefferliste;
    }

    /**
     * @param trefferliste the trefferliste to set
     */
    public void setTrefferliste(ArrayList<RenvotorWerkBrailleXML> trefferliste) {
        this.trefferliste = trefferliste;
    }
}
