/*
 * Extends the general work record with film data such as running time, original title and first
 * broadcast year, and is bound by JAXB to the root element werk_film. Besides plain accessors,
 * getItem builds one display row from fields inherited from RenvotorWerkXML and its own spielzeit.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein Werk vom Typ Film.
 */
@XmlRootElement(name = "werk_film")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkFilmXML extends RenvotorWerkXML {

    //--- Attribute
    protected int spielzeit;
    protected String instKurz;

    /**
     * The XML element takes the field name originalTitel, while the Java accessors are spelled
     * getOriginaltitel and setOriginaltitel.
     */
    private String originalTitel;
    private int erstsendejahr;
    private int fskNr;
    private String filmCode;

    //--- get/set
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
     * @return the originaltitel
     */
    public String getOriginaltitel() {
        return originalTitel;
    }

    /**
     * @param originaltitel the originaltitel to set
     */
    public void setOriginaltitel(String originaltitel) {
        this.originalTitel = originaltitel;
    }

    /**
     * @return the erstsendejahr
     */
    public int getErstsendejahr() {
        return erstsendejahr;
    }

    /**
     * @param erstsendejahr the erstsendejahr to set
     */
    public void setErstsendejahr(int erstsendejahr) {
        this.erstsendejahr = erstsendejahr;
    }

    /**
     * @return the fskNr
     */
    public int getFskNr() {
        return fskNr;
    }

    /**
     * @param fskNr the fskNr to set
     */
    public void setFskNr(int fskNr) {
        this.fskNr = fskNr;
    }

    /**
     * @return the filmCode
     */
    public String getFilmCode() {
        return filmCode;
    }

    /**
     * @param filmCode the filmCode to set
     */
    public void setFilmCode(String filmCode) {
        this.filmCode = filmCode;
    }

    /**
     * Zeile fuer eine Liste: Titel, erster Name, Katalognummer, Spielzeit und Notiz zum Status.
     */
    public String[] getItem() throws Exception {
        String[] lItem;

        // namenFunktion must be non-null and non-empty. A null array throws NullPointerException
        // and an empty one throws ArrayIndexOutOfBoundsException; a null first entry throws
        // NullPointerException on getName.
        RenvotorNameFunktionXML lName = namenFunktion[0];
        String lName1 = lName.getName();

        StringBuffer lNotiz = new StringBuffer();
        // lTrenner starts empty and becomes a comma after the first flag is added, so flags join
        // without a leading separator. For example, ausgeliehen and imArchiv true with bestellt
        // false give "Ausleihe, Archiv", and no flags give an empty string.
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
        // String concatenation turns the long katalogNr and the int spielzeit into decimal text,
        // while a null titel or name stays a null array element. The row order is title, first
        // name, catalogue number, running time, note.
        lItem = new String[]{titel, lName1, katalogNr + "", spielzeit + "", lNotiz.toString()};

        return lItem;
    }
}
