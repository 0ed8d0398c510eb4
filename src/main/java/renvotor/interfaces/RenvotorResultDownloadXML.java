/*
 * Holds the answer to a download request, adding order, size and file details to what
 * RenvotorResultXML carries. JAXB binds it to the root element renvotor_result_download. With FIELD
 * access the private fields declared here are mapped directly by their names.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ergebnis einer Download-Anfrage.
 */
@XmlRootElement(name = "renvotor_result_download")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorResultDownloadXML extends RenvotorResultXML {

    /**
     * Unlike the long katalogNr in RenvotorWerkXML and RenvotorBestellungXML, this one is an int, so
     * values copied in from there must fit the int range.
     */
    private int katalogNr;
    private int bestNr;
    /**
     * anzMB and anzBytes are stored separately and never derived from each other, so a sender must
     * fill both for them to agree.
     */
    private int anzMB;
    private long anzBytes;
    private int anzDateien;
    private String token;
    /**
     * The setter keeps the caller's array reference rather than a copy, so later changes to that
     * array show up here. If the setter is never called, the field stays null.
     */
    private RenvotorTransferDateiXML[] transferDateien;

    /**
     * @return the katalogNr
     */
    public int getKatalogNr() {
        return katalogNr;
    }

    /**
     * @param katalogNr the katalogNr to set
     */
    public void setKatalogNr(int katalogNr) {
        this.katalogNr = katalogNr;
    }

    /**
     * @return the bestNr
     */
    public int getBestNr() {
        return bestNr;
    }

    /**
     * @param bestNr the bestNr to set
     */
    public void setBestNr(int bestNr) {
        this.bestNr = bestNr;
    }

    /**
     * @return the anzMB
     */
    public int getAnzMB() {
        return anzMB;
    }

    /**
     * @param anzMB the anzMB to set
     */
    public void setAnzMB(int anzMB) {
        this.anzMB = anzMB;
    }

    /**
     * @return the anzBytes
     */
    public long getAnzBytes() {
        return anzBytes;
    }

    /**
     * @param anzBytes the anzBytes to set
     */
    public void setAnzBytes(long anzBytes) {
        this.anzBytes = anzBytes;
    }

    /**
     * @return the anzDateien
     */
    public int getAnzDateien() {
        return anzDateien;
    }

    /**
     * @param anzDateien the anzDateien to set
     */
    public void setAnzDateien(int anzDateien) {
        this.anzDateien = anzDateien;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the transferDateien
     */
    public RenvotorTransferDateiXML[] getTransferDateien() {
        return transferDateien;
    }

    /**
     * @param pDateien the transferDateien to set
     */
    public void setTransferDateien(RenvotorTransferDateiXML[] pDateien) {
        transferDateien = pDateien;
    }
}
