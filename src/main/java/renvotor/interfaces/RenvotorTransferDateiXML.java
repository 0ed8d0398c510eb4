/*
 * One file of a Daisy book that the client is to download, with its size in bytes. JAXB binds
 * it to the root element transfer_datei.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Eine zu uebertragende Datei eines Daisy-Buchs.
 */
@XmlRootElement(name = "transfer_datei")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorTransferDateiXML {

    //--- Attribute
    private String name;
    private long anzahlBytes;

    //--- get/set

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the anzahlBytes
     */
    public long getAnzahlBytes() {
        return anzahlBytes;
    }

    /**
     * @param anzahlBytes the anzahlBytes to set
     */
    public void setAnzahlBytes(long anzahlBytes) {
        this.anzahlBytes = anzahlBytes;
    }
}
