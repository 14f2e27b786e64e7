// Stand-in for the eSteuerauszug barcode reader (not served): the electronic tax statement (eSteuerauszug) of a
// bank depot read from the barcodes, an XML document that JAXB reads:
// <taxStatement id=".." taxPeriod="2019" minorVersion="3">
//   <institution name=".." location=".."/>
//   <depot depotNumber=".." totalTaxValueA=".." totalGrossRevenueA=".." totalTaxValueB=".." totalGrossRevenueB=".."
//     totalTaxValueDA1=".." totalGrossRevenueDA1=".." totalNonRecoverableTax=".." totalTaxValueRUS=".."
//     totalGrossRevenueRUS=".." totalAdditionalWithHoldingTaxUSA=".." totalGrossRevenueConversion=".."
//     totalGrossRevenueLending=".." totalGrossRevenueIUP=".."/>
// </taxStatement>
package taxstatement.barcode.pdf417.reader;

import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "taxStatement")
@XmlAccessorType(XmlAccessType.FIELD)
public class TaxDocument {

    @XmlAttribute(name = "id")
    private String estaId;
    @XmlAttribute(name = "taxPeriod")
    private int taxYear;
    @XmlAttribute(name = "minorVersion")
    private int dataVersion;
    @XmlElement
    private Institution institution = new Institution();
    @XmlElement
    private Depot depot = new Depot();

    /** the bank that issued the statement */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Institution {
        @XmlAttribute
        String name;
        @XmlAttribute
        String location;
    }

    /** the depot's totals per section of the securities register */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Depot {
        @XmlAttribute
        String depotNumber;
        @XmlAttribute
        double totalTaxValueA, totalGrossRevenueA, totalTaxValueB, totalGrossRevenueB;
        @XmlAttribute
        double totalTaxValueDA1, totalGrossRevenueDA1, totalNonRecoverableTax;
        @XmlAttribute
        double totalTaxValueRUS, totalGrossRevenueRUS, totalAdditionalWithHoldingTaxUSA;
        @XmlAttribute
        double totalGrossRevenueConversion, totalGrossRevenueLending, totalGrossRevenueIUP;
    }

    /** reads the statement's XML */
    public static TaxDocument parse(InputStream in) throws JAXBException {
        return (TaxDocument) JAXBContext.newInstance(TaxDocument.class).createUnmarshaller().unmarshal(in);
    }

    public String getEstaId() {
        return estaId;
    }

    public int getTaxYear() {
        return taxYear;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    /** @return whom to ask about the statement: the bank that issued it */
    public String getSupportContact() {
        return institution.name;
    }

    public String getDepotNr() {
        return depot.depotNumber;
    }

    public String getBankName() {
        return institution.name;
    }

    public String getBankLocation() {
        return institution.location;
    }

    public double getTaxValueA() {
        return depot.totalTaxValueA;
    }

    public double getIncomeA() {
        return depot.totalGrossRevenueA;
    }

    public double getTaxValueB() {
        return depot.totalTaxValueB;
    }

    public double getIncomeB() {
        return depot.totalGrossRevenueB;
    }

    public double getTaxValueDA1() {
        return depot.totalTaxValueDA1;
    }

    public double getIncomeDA1() {
        return depot.totalGrossRevenueDA1;
    }

    public double getNonRecDA1() {
        return depot.totalNonRecoverableTax;
    }

    public double getTaxValueRUS() {
        return depot.totalTaxValueRUS;
    }

    public double getIncomeRUS() {
        return depot.totalGrossRevenueRUS;
    }

    public double getNonRecRUS() {
        return depot.totalAdditionalWithHoldingTaxUSA;
    }

    public double getCompensation() {
        return depot.totalGrossRevenueConversion;
    }

    public double getSecuritiesLending() {
        return depot.totalGrossRevenueLending;
    }

    public double getIupResult() {
        return depot.totalGrossRevenueIUP;
    }
}
