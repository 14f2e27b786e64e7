package ch.beldador.verana.xml.v002;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Verana-Schnittstelle (e-tax XML) v002: LeibrenteType.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LeibrenteType", propOrder = {  })
public class LeibrenteType {
}
