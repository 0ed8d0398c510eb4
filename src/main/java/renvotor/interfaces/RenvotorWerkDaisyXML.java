/*
 * Extends the general work record with the data of a Daisy audio book: publisher, place and year
 * of the printed book, the producing studio, the reader, the recording date and the playing time.
 * JAXB binds it to the root element werk_daisy, in a search answer and in a catalogue file alike.
 * getItem builds the row of the online hit list from these fields and the inherited ones.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein Werk vom Typ Daisy (Hoerbuch).
 */
@XmlRootElement(name = "werk_daisy")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkDaisyXML extends RenvotorWerkXML {

    //--- Attribute
    private String verlag;
    private String ortErsch;
    private int jahrErsch;
    private int seitenzahl;
    private String produktionsort;
    private String instKurz;
    /**
     * dd.MM.yyyy as text; may be missing.
     */
    private String aufsprachedatum;
    private String sprecher;
    /**
     * Playing time in minutes.
     */
    private int spielzeit;

    //--- get/set

    /**
     * @return the verlag
     */
    public String getVerlag() {
        return verlag;
    }

    /**
     * @param verlag the verlag to set
     */
    public void setVerlag(String verlag) {
        this.verlag = verlag;
    }

    /**
     * @return the ortErsch
     */
    public String getOrtErsch() {
        return ortErsch;
    }

    /**
     * @param ortErsch the ortErsch to set
     */
    public void setOrtErsch(String ortErsch) {
        this.ortErsch = ortErsch;
    }

    /**
     * @return the jahrErsch
     */
    public int getJahrErsch() {
        return jahrErsch;
    }

    /**
     * @param jahrErsch the jahrErsch to set
     */
    public void setJahrErsch(int jahrErsch) {
        this.jahrErsch = jahrErsch;
    }

    /**
     * @return the seitenzahl
     */
    public int getSeitenzahl() {
        return seitenzahl;
    }

    /**
     * @param seitenzahl the seitenzahl to set
     */
    public void setSeitenzahl(int seitenzahl) {
        this.seitenzahl = seitenzahl;
    }

    /**
     * @return the produktionsort
     */
    public String getProduktionsort() {
        return produktionsort;
    }

    /**
     * @param produktionsort the produktionsort to set
     */
    public void setProduktionsort(String produktionsort) {
        this.produktionsort = produktionsort;
    }

    /**
     * @return the instKurz
     */
    public String getInstKurz() {
        return instKurz;
    }

    /**
     * @param instKurz the instKurz to set
     */
    public void setInstKurz(String instKurz) {
        this.instKurz = instKurz;
    }

    /**
     * @return the aufsprachedatum
     */
    public String getAufsprachedatum() {
        return aufsprachedatum;
    }

    /**
     * @param aufsprachedatum the aufsprachedatum to set
     */
    public void setAufsprachedatum(String aufsprachedatum) {
        this.aufsprachedatum = aufsprachedatum;
    }

    /**
     * @return the sprecher
     */
    public String getSprecher() {
        return sprecher;
    }

    /**
     * @param sprecher the sprecher to set
     */
    public void setSprecher(String sprecher) {
        this.sprecher = sprecher;
    }

    /**
     * @return the spielzeit
     */
    public int getSpielzeit() {
        return spielzeit;
    }

    /**
     * @param spielzeit the spielzeit to set
     */
    public void setSpielzeit(int spielzeit) {
        this.spielzeit = spielzeit;
    }

    /**
     * Zeile fuer die Trefferliste: Name, Titel, Systematik, Katalognummer, Sprecher, Spielzeit
     * und Notiz zum Status, in der Spaltenfolge von BMaskenFelder.createWerkTableDaisy.
     */
    public String[] getItem() throws Exception {
        String[] lItem;

        // Erster Name der Namensliste; ohne Namen bleibt die Spalte leer.
        String lName1 = "";
        if (namenFunktion != null && namenFunktion.length > 0) {
            lName1 = namenFunktion[0].getName();
        }

        StringBuffer lNotiz = new StringBuffer();
        String lTrenner = "";
        if (istAusgeliehen() == true) {
            lNotiz.append("Ausleihe");
            lTrenner = ", ";
        }
        if (this.istBestellt() == true) {
            lNotiz.append(lTrenner + "Bestellt");
            lTrenner = ", ";
        }
        if (this.istImArchiv() == true) {
            lNotiz.append(lTrenner + "Archiv");
        }
        lItem = new String[]{lName1, titel, systematikName, katalogNr + "", sprecher, spielzeit + "",
            lNotiz.toString()};

        return lItem;
    }
}
