/*
 * One page of films as the library server sends it, with the paging fields of
 * RenvotorResultXML. JAXB binds it to the root element renvotor_result_film; each list entry is an
 * element named trefferliste.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ergebnis einer Suche im Film-Katalog.
 */
@XmlRootElement(name = "renvotor_result_film")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultFilmXML extends RenvotorResultXML {

    //--- Attribute
    /**
     * Starts as an empty list, so an answer without entries gives an empty list, not null.
     */
    private ArrayList<RenvotorWerkFilmXML> trefferliste = new ArrayList<RenvotorWerkFilmXML>();

    //--- get/set

    /**
     * @return the trefferliste
     */
    public ArrayList<RenvotorWerkFilmXML> getTrefferliste() {
        return trefferliste;
    }

    /**
     * @param trefferliste the trefferliste to set
     */
    public void setTrefferliste(ArrayList<RenvotorWerkFilmXML> trefferliste) {
        this.trefferliste = trefferliste;
    }
}
