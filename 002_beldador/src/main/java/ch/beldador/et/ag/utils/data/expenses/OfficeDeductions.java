/*
 * Holds one deduction amount per person, index 0 or 1; getAmounts hands out the array itself.
 */
package ch.beldador.et.ag.utils.data.expenses;

import java.io.Serializable;

/**
 * Abzug für Behördenmitglieder je Person.
 */
public class OfficeDeductions implements Serializable {

	private static final long serialVersionUID = 1L;

	public long[] amounts = new long[2];

	public long[] getAmounts() {
		return amounts;
	}
}
