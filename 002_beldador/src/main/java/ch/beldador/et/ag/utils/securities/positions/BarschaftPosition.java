package ch.beldador.et.ag.utils.securities.positions;

import ch.beldador.et.ag.utils.data.securities.positions.metals.MetalType;

/**
 * Bargeld (auch Edelmetall) im Wertschriftenverzeichnis. Werte: 0 Betrag in der Währung.
 */
public class BarschaftPosition extends Security {

	private static final long serialVersionUID = 1L;

	/** @return Betrag in Franken */
	public double getAmount() {
		return values[0] * getPriceFactor();
	}

	@Override
	public double getTaxValue() {
		return getAmount();
	}

	/** Art der Barschaft: 1 Bargeld, 2 Edelmetall (eigenes Feld neben der Art der Position) */
	public byte type = 1;
	private String description = "";
	private MetalType metalType;
	/** Code der Einheit ({@code MetalCatalog.MetalUnit}) */
	private String unitText = "";
	/** Gewicht (kg) bzw. Anzahl Stück */
	private double weight;
	/** Steuerwert je kg bzw. Stück */
	private double pricePerPiece;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** @return Wert (Betrag bzw. Steuerwert des Edelmetalls) */
	public double getValue() {
		return values[0];
	}

	public void setValue(double value) {
		values[0] = value;
	}

	public MetalType getMetalType() {
		return metalType;
	}

	public void setMetalType(MetalType metalType) {
		this.metalType = metalType;
	}

	public String getUnitText() {
		return unitText;
	}

	public void setUnitText(String unitText) {
		this.unitText = unitText;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public double getPricePerPiece() {
		return pricePerPiece;
	}

	public void setPricePerPiece(double pricePerPiece) {
		this.pricePerPiece = pricePerPiece;
	}
}
