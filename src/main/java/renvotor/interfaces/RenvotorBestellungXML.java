/*
 * Holds one order record as a plain data carrier that JAXB reads from and writes to a root element
 * named bestellung. Because access is set to FIELD, JAXB binds every non-static field directly, so
 * each field becomes a child element with the same name. The getters and setters serve only Java
 * callers. No method checks, converts or derives anything: each accessor reads or writes exactly
 * one field.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein Bestellsatz.
 */
@XmlRootElement(name = "bestellung")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorBestellungXML {
    /**
     * Fields missing from an incoming document keep their Java defaults after unmarshalling: 0 for
     * the numbers, false for extra and null for the strings. A caller therefore cannot tell a
     * missing bestNr from an explicit 0.
     */
    private int bestNr;

    private int typWerkNr;
    private int profLiNr;
    /**
     * katalogNr is a long here and in RenvotorWerkXML, while RenvotorResultDownloadXML holds it as an
     * int. Passing this value there needs a cast, which wraps any value above 2147483647.
     */
    private long katalogNr;
    /**
     * Date values are stored as plain strings, and nothing here parses or checks their format, so
     * the text from the document is passed on unchanged.
     */
    private String bestDatum;
    private String bestZusatz;
    private int bestPrioNr;
    /**
     * bestStatus and bestStatusNr are independent fields; setting one never updates the other, so
     * callers must keep the text and the number consistent themselves.
     */
    private String bestStatus;
    private int bestStatusNr;
    private boolean extra;
    private String ausleihDatum;
    private String mahnDatum;
    private String name1;
    private String name1Funktion;
    private String titel;
    private long famNr;
    private int famFolgeNr;
    /**
     * spielzeit and anzBaende are plain ints with no range check, so zero or negative values are
     * stored exactly as given.
     */
    private int spielzeit;
    private int anzBaende;

    /**
     * Being static, these constants are skipped by field-based JAXB binding and never appear in
     * the XML. They are fixed numbers available only to Java code, and no method in this class
     * compares bestStatusNr against them.
     */
    static public final int bestStatusAusgeliehen = 20;
    static public final int bestStatusBestellt = 50;
    static public final int bestStatusWartet = 90;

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
     * @return the bestDatum
     */
    public String getBestDatum() {
        return bestDatum;
    }
    /**
     * @param bestDatum the bestDatum to set
     */
    public void setBestDatum(String bestDatum) {
        this.bestDatum = bestDatum;
    }
    /**
     * @return the bestZusatz
     */
    public String getBestZusatz() {
        return bestZusatz;
    }
    /**
     * @param bestZusatz the bestZusatz to set
     */
    public void setBestZusatz(String bestZusatz) {
        this.bestZusatz = bestZusatz;
    }
    /**
     * @return the bestPrioNr
     */
    public int getBestPrioNr() {
        return bestPrioNr;
    }
    /**
     * @param bestPrioNr the bestPrioNr to set
     */
    public void setBestPrioNr(int bestPrioNr) {
        this.bestPrioNr = bestPrioNr;
    }
    /**
     * @return the bestStatus
     */
    public String getBestStatus() {
        return bestStatus;
    }
    /**
     * @param bestStatus the bestStatus to set
     */
    public void setBestStatus(String bestStatus) {
        this.bestStatus = bestStatus;
    }
    /**
     * @return the bestStatusNr
     */
    public int getBestStatusNr() {
        return bestStatusNr;
    }
    /**
     * @param bestStatusNr the bestStatusNr to set
     */
    public void setBestStatusNr(int bestStatusNr) {
        this.bestStatusNr = bestStatusNr;
    }
    /**
     * @return the extra
     */
    public boolean getExtra() {
        // This boolean getter uses a get prefix, whereas RenvotorWerkXML uses ist. With FIELD access
        // the accessor name has no effect on the XML, where the element stays extra.
        return extra;
    }
    /**
     * @param extra the extra to set
     */
    public void setExtra(boolean extra) {
        this.extra = extra;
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
     * @return the mahnDatum
     */
    public String getMahnDatum() {
        return mahnDatum;
    }
    /**
     * @param mahnDatum the mahnDatum to set
     */
    public void setMahnDatum(String mahnDatum) {
        this.mahnDatum = mahnDatum;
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
     * @return the name1Funktion
     */
    public String getName1Funktion() {
        return name1Funktion;
    }
    /**
     * @param name1Funktion the name1Funktion to set
     */
    public void setName1Funktion(String name1Funktion) {
        this.name1Funktion = name1Funktion;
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
}
