/*
 * One archive entry: a work the user has had, with the dates of loan and return as dd.MM.yyyy
 * text. JAXB binds it to the root element archiv.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein Archiveintrag (frueher ausgeliehenes Werk).
 */
@XmlRootElement(name = "archiv")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorArchivXML {

    //--- Attribute
    private int typWerkNr;
    private long katalogNr;
    private String name1;
    private String titel;
    private String ausleihDatum;
    private String rueckgabeDatum;

    //--- get/set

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
     * @return the katalogNr
     */
    public long getKatalogNr() {
        return katalogNr;
    }

    /**
     * @param katalogNr the katalogNr to set
     */
    public void setKatalogNr(long katalogNr) {
        this.katalogNr = katalogNr;
    }

    /**
     * @return the name1
     */
    public String getName1() {
        return name1;
    }

    /**
     * @param name1 the name1 to set
     */
    public void setName1(String name1) {
        this.name1 = name1;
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

    /**
     * @return the ausleihDatum
     */
    public String getAusleihDatum() {
        return ausleihDatum;
    }

    /**
     * @param ausleihDatum the ausleihDatum to set
     */
    public void setAusleihDatum(String ausleihDatum) {
        this.ausleihDatum = ausleihDatum;
    }

    /**
     * @return the rueckgabeDatum
     */
    public String getRueckgabeDatum() {
        return rueckgabeDatum;
    }

    /**
     * @param rueckgabeDatum the rueckgabeDatum to set
     */
    public void setRueckgabeDatum(String rueckgabeDatum) {
        this.rueckgabeDatum = rueckgabeDatum;
    }
}
