/*
 * One person named with a work and the part taken, such as Verfasser or Sprecher, with its
 * running number in the work's list of names. JAXB binds it to the root element name_funktion.
 */
package renvotor.interfaces;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Ein Name mit seiner Funktion zu einem Werk.
 */
@XmlRootElement(name = "name_funktion")
@XmlAccessorType(XmlAccessType.FIELD)
public class RenvotorNameFunktionXML {

    //--- Attribute
    /**
     * Written as "Nachname, Vorname".
     */
    private String name;
    private String funktion;
    /**
     * Running number from 1; stored as FOLGENR of the name.
     */
    private int lfdNr;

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
     * @return the funktion
     */
    public String getFunktion() {
        return funktion;
    }

    /**
     * @param funktion the funktion to set
     */
    public void setFunktion(String funktion) {
        this.funktion = funktion;
    }

    /**
     * @return the lfdNr
     */
    public int getLfdNr() {
        return lfdNr;
    }

    /**
     * @param lfdNr the lfdNr to set
     */
    public void setLfdNr(int lfdNr) {
        this.lfdNr = lfdNr;
    }
}
