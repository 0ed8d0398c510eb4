/*
 * Extends the general work record with the data of a Braille book: publisher, place and year of
 * the printed original, place and year of the Braille print, the font (Vollschrift, Kurzschrift)
 * and the number of volumes. JAXB binds it to the root element werk_braille. getItem builds the
 * row of the online hit list.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein Werk vom Typ Braille (Punktschrift).
 */
@XmlRootElement(name = "werk_braille")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkBrailleXML extends RenvotorWerkXML {

    //--- Attribute
    private String verlag;
    private String ortErsch;
    private int jahrErsch;
    private int seitenzahl;
    private String druckort;
    private int druckjahr;
    private String schriftart;
    private int anzBaende;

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
     * @return the druckort
     */
    public String getDruckort() {
        return druckort;
    }

    /**
     * @param druckort the druckort to set
     */
    public void setDruckort(String druckort) {
        this.druckort = druckort;
    }

    /**
     * @return the druckjahr
     */
    public int getDruckjahr() {
        return druckjahr;
    }

    /**
     * @param druckjahr the druckjahr to set
     */
    public void setDruckjahr(int druckjahr) {
        this.druckjahr = druckjahr;
    }

    /**
     * @return the schriftart
     */
    public String getSchriftart() {
        return schriftart;
    }

    /**
     * @param schriftart the schriftart to set
     */
    public void setSchriftart(String schriftart) {
        this.schriftart = schriftart;
    }

    /**
     * @return the anzBaende
     */
    public int getAnzBaende() {
        return anzBaende;
    }

    /**
     * @param anzBaende the anzBaende to set
     */
    public void setAnzBaende(int anzBaende) {
        this.anzBaende = anzBaende;
    }

    /**
     * Zeile fuer die Trefferliste: Name, Titel, Systematik, Katalognummer, Schrift, Druckort,
     * Anzahl Baende und Notiz zum Status, in der Spaltenfolge von
     * BMaskenFelder.createWerkTableBraille.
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
        lItem = new String[]{lName1, titel, systematikName, katalogNr + "", schriftart, druckort,
            anzBaende + "", lNotiz.toString()};

        return lItem;
    }
}
