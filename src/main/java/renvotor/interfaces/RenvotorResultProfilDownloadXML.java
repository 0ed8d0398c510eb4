/*
 * The answer to a login and to a profile request: the user's number, whether Daisy-Online
 * downloads are allowed, and the user's profiles, orders and archive. JAXB binds it to the root
 * element renvotor_result_profil_download; anzTreffer counts the profiles. The lists are plain lists
 * of the record classes, each entry an element named as its field.
 */
package renvotor.interfaces;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Profile, Bestellungen und Archiv eines Nutzers nach dem Login.
 */
@XmlRootElement(name = "renvotor_result_profil_download")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultProfilDownloadXML extends RenvotorResultXML {

    //--- Attribute
    /**
     * Sent on every login, since a login by e-mail does not know the number.
     */
    private int nutzerNr;
    private boolean mitDownload;
    /**
     * Profiles of the work types asked for; each list starts empty.
     */
    private ArrayList<RenvotorProfilXML> profil = new ArrayList<RenvotorProfilXML>();
    /**
     * Orders of all these profiles; profLiNr and typWerkNr tell the profile.
     */
    private ArrayList<RenvotorBestellungXML> bestellung = new ArrayList<RenvotorBestellungXML>();
    private ArrayList<RenvotorArchivXML> archiv = new ArrayList<RenvotorArchivXML>();

    //--- get/set

    /**
     * @return the nutzerNr
     */
    public int getNutzerNr() {
        return nutzerNr;
    }

    /**
     * @param nutzerNr the nutzerNr to set
     */
    public void setNutzerNr(int nutzerNr) {
        this.nutzerNr = nutzerNr;
    }

    /**
     * @return the mitDownload
     */
    public boolean istMitDownload() {
        return mitDownload;
    }

    /**
     * @param mitDownload the mitDownload to set
     */
    public void setMitDownload(boolean mitDownload) {
        this.mitDownload = mitDownload;
    }

    /**
     * @return the profil
     */
    public ArrayList<RenvotorProfilXML> getProfil() {
        return profil;
    }

    /**
     * @param profil the profil to set
     */
    public void setProfil(ArrayList<RenvotorProfilXML> profil) {
        this.profil = profil;
    }

    /**
     * @return the bestellung
     */
    public ArrayList<RenvotorBestellungXML> getBestellung() {
        return bestellung;
    }

    /**
     * @param bestellung the bestellung to set
     */
    public void setBestellung(ArrayList<RenvotorBestellungXML> bestellung) {
        this.bestellung = bestellung;
    }

    /**
     * @return the archiv
     */
    public ArrayList<RenvotorArchivXML> getArchiv() {
        return archiv;
    }

    /**
     * @param archiv the archiv to set
     */
    public void setArchiv(ArrayList<RenvotorArchivXML> archiv) {
        this.archiv = archiv;
    }
}
