/*
 * Describes a catalogued work with the fields shared by all work types, such as catalogue number,
 * titles, contributor list and status flags, and is bound by JAXB to the root element werk. The
 * fields are protected so that subclasses can read them directly; RenvotorWerkFilmXML.getItem does
 * this with titel, katalogNr and namenFunktion. With FIELD access JAXB maps the fields by name,
 * and the accessors serve only Java callers. No method validates, converts or derives a value.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein Werk, Basis fuer die typbezogenen Werk-Klassen.
 */
@XmlRootElement(name = "werk")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorWerkXML {

    //--- Attribute
    protected int typWerkNr;
    /**
     * katalogNr is a long, while RenvotorResultDownloadXML holds it as an int, so copying there needs
     * a narrowing cast.
     */
    protected long katalogNr;
    /**
     * RenvotorWerkFilmXML.getItem reads element 0, so a list used for display needs at least one
     * entry. The setter stores the caller's array itself, so later changes to it are visible here.
     */
    protected RenvotorNameFunktionXML[] namenFunktion;
    /**
     * sortierTitel and titel are separate fields with no link between them; setting one leaves the
     * other unchanged.
     */
    protected String sortierTitel;
    protected String titel;
    protected long famNr;
    protected int famFolgeNr;
    protected String annotation;
    /**
     * Held as a String, so leading zeros and a trailing X check character survive as given; no
     * check digit is verified.
     */
    protected String isbnNr;

    protected String systematikName;
    /**
     * The four status flags are independent booleans that default to false. Nothing here prevents
     * combinations such as ausgeliehen and imArchiv both true, and RenvotorWerkFilmXML lists every
     * true flag in its note.
     */
    protected boolean ausleihbar;
    protected boolean ausgeliehen;
    protected boolean bestellt;
    protected boolean imArchiv;
    /**
     * Kept as free text with no date parsing, and null until set or read from a document.
     */
    protected String ausleihbarSeit;

    //--- get/set methoden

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
     * @return the namenFunktion
     */
    public RenvotorNameFunktionXML[] getNamenFunktion() {
        return namenFunktion;
    }

    /**
     * @param pNamenFunktion the namenFunktion to set
     */
    public void setNamenFunktion(RenvotorNameFunktionXML[] pNamenFunktion) {
        namenFunktion = pNamenFunktion;
    }

    /**
     * @return the sortierTitel
     */
    public String getSortierTitel() {
        return sortierTitel;
    }

    /**
     * @param pSortierTitel the sortierTitel to set
     */
    public void setSortierTitel(String pSortierTitel) {
        sortierTitel = pSortierTitel;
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
     * @return the famNr
     */
    public long getFamNr() {
        return famNr;
    }

    /**
     * @param famNr the famNr to set
     */
    public void setFamNr(long famNr) {
        this.famNr = famNr;
    }

    /**
     * @return the famFolgeNr
     */
    public int getFamFolgeNr() {
        return famFolgeNr;
    }

    /**
     * @param famFolgeNr the famFolgeNr to set
     */
    public void setFamFolgeNr(int famFolgeNr) {
        this.famFolgeNr = famFolgeNr;
    }

    /**
     * @return the annotation
     */
    public String getAnnotation() {
        return annotation;
    }

    /**
     * @param annotation the annotation to set
     */
    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    /**
     * @return the isbnNr
     */
    public String getIsbnNr() {
        return isbnNr;
    }

    /**
     * @param isbnNr the isbnNr to set
     */
    public void setIsbnNr(String isbnNr) {
        this.isbnNr = isbnNr;
    }

    /**
     * @return the systematikName
     */
    public String getSystematikName() {
        return systematikName;
    }

    /**
     * @param systematikName the systematikName to set
     */
    public void setSystematikName(String systematikName) {
        this.systematikName = systematikName;
    }

    /**
     * @return the ausleihbar
     */
    public boolean istAusleihbar() {
        // Boolean getters use the ist prefix instead of is or get. Since JAXB binds fields here,
        // the XML still uses the field names such as ausleihbar.
        return ausleihbar;
    }

    /**
     * @param ausleihbar the ausleihbar to set
     */
    public void setAusleihbar(boolean ausleihbar) {
        this.ausleihbar = ausleihbar;
    }

    /**
     * @return the ausgeliehen
     */
    public boolean istAusgeliehen() {
        return ausgeliehen;
    }

    /**
     * @param ausgeliehen the ausgeliehen to set
     */
    public void setAusgeliehen(boolean ausgeliehen) {
        this.ausgeliehen = ausgeliehen;
    }

    /**
     * @return the bestellt
     */
    public boolean istBestellt() {
        return bestellt;
    }

    /**
     * @param bestellt the bestellt to set
     */
    public void setBestellt(boolean bestellt) {
        this.bestellt = bestellt;
    }

    /**
     * @return the imArchiv
     */
    public boolean istImArchiv() {
        return imArchiv;
    }

    /**
     * @param imArchiv the imArchiv to set
     */
    public void setImArchiv(boolean imArchiv) {
        this.imArchiv = imArchiv;
    }

    /**
     * @param ausleihbarSeit the ausleihbarSeit to set
     */
    public void setAusleihbarSeit(String ausleihbarSeit) {
        // This setter precedes its getter, the reverse of the other pairs; the order has no effect
        // on binding or behaviour.
        this.ausleihbarSeit = ausleihbarSeit;
    }

    /**
     * @return the ausleihbarSeit
     */
    public String getAusleihbarSeit() {
        return ausleihbarSeit;
    }
}
