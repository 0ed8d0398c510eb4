/*
 * The content of a catalogue file katalog_<LibKurzID>.xml: a header with title, catalogue date
 * and Nachtrag date (dd.MM.yyyy text) and the work type, then the families and the works of that
 * type. JAXB binds it to the root element katalog; every list entry is an element named as its
 * field. The client loads it into the database and the server stand-in searches it.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein ganzer Katalog einer Bibliothek.
 */
@XmlRootElement(name = "katalog")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorKatalogXML {

    //--- Attribute
    private String katalogTitel;
    private String katalogDatum;
    private String nachtragDatum;
    /**
     * 1 Daisy, 2 Braille, 3 Film; only the matching work list is filled.
     */
    private int typWerkNr;
    private ArrayList<RenvotorFamilieXML> familie = new ArrayList<RenvotorFamilieXML>();
    private ArrayList<RenvotorWerkDaisyXML> werkDaisy = new ArrayList<RenvotorWerkDaisyXML>();
    private ArrayList<RenvotorWerkBrailleXML> werkBraille = new ArrayList<RenvotorWerkBrailleXML>();
    private ArrayList<RenvotorWerkFilmXML> werkFilm = new ArrayList<RenvotorWerkFilmXML>();

    //--- get/set

    /**
     * @return the katalogTitel
     */
    public String getKatalogTitel() {
        return katalogTitel;
    }

    /**
     * @param katalogTitel the katalogTitel to set
     */
    public void setKatalogTitel(String katalogTitel) {
        this.katalogTitel = katalogTitel;
    }

    /**
     * @return the katalogDatum
     */
    public String getKatalogDatum() {
        return katalogDatum;
    }

    /**
     * @param katalogDatum the katalogDatum to set
     */
    public void setKatalogDatum(String katalogDatum) {
        this.katalogDatum = katalogDatum;
    }

    /**
     * @return the nachtragDatum
     */
    public String getNachtragDatum() {
        return nachtragDatum;
    }

    /**
     * @param nachtragDatum the nachtragDatum to set
     */
    public void setNachtragDatum(String nachtragDatum) {
        this.nachtragDatum = nachtragDatum;
    }

    /**
     * @return the typWerkNr
     */
    public int getTypWerkNr() {
        return typWerkNr;
    }

    /**
     * @param typWerkNr the typWerkNr to set
     */
    public void setTypWerkNr(int typWerkNr) {
        this.typWerkNr = typWerkNr;
    }

    /**
     * @return the familie
     */
    public ArrayList<RenvotorFamilieXML> getFamilie() {
        return familie;
    }

    /**
     * @param familie the familie to set
     */
    public void setFamilie(ArrayList<RenvotorFamilieXML> familie) {
        this.familie = familie;
    }

    /**
     * @return the werkDaisy
     */
    public ArrayList<RenvotorWerkDaisyXML> getWerkDaisy() {
        return werkDaisy;
    }

    /**
     * @param werkDaisy the werkDaisy to set
     */
    public void setWerkDaisy(ArrayList<RenvotorWerkDaisyXML> werkDaisy) {
        this.werkDaisy = werkDaisy;
    }

    /**
     * @return the werkBraille
     */
    public ArrayList<RenvotorWerkBrailleXML> getWerkBraille() {
        return werkBraille;
    }

    /**
     * @param werkBraille the werkBraille to set
     */
    public void setWerkBraille(ArrayList<RenvotorWerkBrailleXML> werkBraille) {
        this.werkBraille = werkBraille;
    }

    /**
     * @return the werkFilm
     */
    public ArrayList<RenvotorWerkFilmXML> getWerkFilm() {
        return werkFilm;
    }

    /**
     * @param werkFilm the werkFilm to set
     */
    public void setWerkFilm(ArrayList<RenvotorWerkFilmXML> werkFilm) {
        this.werkFilm = werkFilm;
    }
}
