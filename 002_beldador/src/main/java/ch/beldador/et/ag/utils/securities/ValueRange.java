package ch.beldador.et.ag.utils.securities;

/**
 * Bereich eines Betrags: Untergrenze und Obergrenze (z.B. beim Abzug der Schuldzinsen die geltend
 * gemachten Zinsen und der höchstens abziehbare Betrag).
 */
public class ValueRange {

	public final double untergrenze;
	public final double obergrenze;

	public ValueRange(double untergrenze, double obergrenze) {
		this.untergrenze = untergrenze;
		this.obergrenze = obergrenze;
	}
}
