package ch.beldador.et.lib.form;

import ch.beldador.et.lib.Pair;

import java.util.List;

/**
 * Eine Position des Steuerformulars.
 */
public interface CodeDefinition {

	String getCode();

	/**
	 * @return übergeordnete Position(en), durch ";" getrennt; ein führendes "-" zieht den Wert ab
	 */
	String getParentCode();

	SignDefinition getSign();

	/** @return abweichende Codes einzelner Jahre */
	List<Pair<Integer, String>> getYearOverrides();

	/** @return Wert der Position im Steuerjahr */
	default long amount() {
		return ValueStore.getValue(1, this);
	}
}
