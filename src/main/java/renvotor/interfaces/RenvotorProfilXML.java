/*
 * One profile (order list) of a user for one work type, such as 36 for Daisy-Online or 24 for
 * the Christmas list, with the counts shown in the profile table. JAXB binds it to the root
 * element profil.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein Profil (Bestellliste) des Nutzers.
 */
@XmlRootElement(name = "profil")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorProfilXML {

    //--- Attribute
    private int typWerkNr;
    private int profLiNr;
    private String profLiName;
    /**
     * How many works the user wants to have at a time.
     */
    private int bedarf;
    /**
     * bedarf less the works lent now; the server computes it, nothing here does.
     */
    private int bedarfOffen;
    private int anzAusgeliehen;
    private int anzBestellungen;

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
     * @return the profLiNr
     */
    public int getProfLiNr() {
        return profLiNr;
    }

    /**
     * @param profLiNr the profLiNr to set
     */
    public void setProfLiNr(int profLiNr) {
        this.profLiNr = profLiNr;
    }

    /**
     * @return the profLiName
     */
    public String getProfLiName() {
        return profLiName;
    }

    /**
     * @param profLiName the profLiName to set
     */
    public void setProfLiName(String profLiName) {
        this.profLiName = profLiName;
    }

    /**
     * @return the bedarf
     */
    public int getBedarf() {
        return bedarf;
    }

    /**
     * @param bedarf the bedarf to set
     */
    public void setBedarf(int bedarf) {
        this.bedarf = bedarf;
    }

    /**
     * @return the bedarfOffen
     */
    public int getBedarfOffen() {
        return bedarfOffen;
    }

    /**
     * @param bedarfOffen the bedarfOffen to set
     */
    public void setBedarfOffen(int bedarfOffen) {
        this.bedarfOffen = bedarfOffen;
    }

    /**
     * @return the anzAusgeliehen
     */
    public int getAnzAusgeliehen() {
        return anzAusgeliehen;
    }

    /**
     * @param anzAusgeliehen the anzAusgeliehen to set
     */
    public void setAnzAusgeliehen(int anzAusgeliehen) {
        this.anzAusgeliehen = anzAusgeliehen;
    }

    /**
     * @return the anzBestellungen
     */
    public int getAnzBestellungen() {
        return anzBestellungen;
    }

    /**
     * @param anzBestellungen the anzBestellungen to set
     */
    public void setAnzBestellungen(int anzBestellungen) {
        this.anzBestellungen = anzBestellungen;
    }
}
