/*
 * One page of archive entries as the library server sends it, with the paging fields of
 * RenvotorResultXML. JAXB binds it to the root element renvotor_result_archiv; each list entry is an
 * element named trefferliste.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Archiv (frueher ausgeliehene Werke) eines Nutzers.
 */
@XmlRootElement(name = "renvotor_result_archiv")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultArchivXML extends RenvotorResultXML {

    //--- Attribute
    /**
     * Starts as an empty list, so an answer without entries gives an empty list, not null.
     */
    private ArrayList<RenvotorArchivXML> trefferliste = new ArrayList<RenvotorArchivXML>();

    //--- get/set

    /**
     * @return the trefferliste
     */
    public ArrayList<RenvotorArchivXML> getTrefferliste() {
        return trefferliste;
    }

    /**
     * @param trefferliste the trefferliste to set
     */
    public void setTrefferliste(ArrayList<RenvotorArchivXML> trefferliste) {
        this.trefferliste = trefferliste;
    }
}
