/*
 * Tests NumField. Verified values are grouped with apostrophes and rounded to the set number of
 * decimals, and typed characters are filtered down to digits, plus a leading minus once the field
 * is signed. Values beyond max or min and malformed text are refused with messages, and
 * CostDeductionVerifier writes costs minus deduction into a result field.
 */
package ch.beldador.compos.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;

class NumFieldTest {

	@Test
	void acceptedAmountsAreGrouped() {
		NumField field = new NumField();
		field.setText("1234567");
		// Leaving the field formats 1234567 as 1'234'567, while getValue keeps the plain number.
		assertTrue(field.getInputVerifier().shouldYieldFocus(field));
		assertEquals("1'234'567", field.getText());
		assertEquals(1234567, field.getValue());

		// With two decimals, 12.345 rounds to 12.35.
		field.setDecimals(2);
		field.setText("12.345");
		assertTrue(field.getInputVerifier().verify(field));
		assertEquals("12.35", field.getText());
	}

	@Test
	void typedCharactersAreLimitedToNumbers() {
		NumField field = new NumField();
		field.selectAll();
		// replaceSelection goes through the input filter, so while the field is unsigned the 'a'
		// and the '-' are dropped and '12a-3' becomes '123'.
		field.replaceSelection("12a-3");
		assertEquals("123", field.getText());
		field.setSigned(true);
		field.selectAll();
		field.replaceSelection("-45");
		assertEquals("-45", field.getText());
	}

	@Test
	void valuesOutsideTheLimitsAreRejected() throws Exception {
		NumField field = new NumField();
		field.setMax(1000);
		field.setText("5000");
		assertEquals("Der Wert darf nicht grösser als 1'000 sein.", DialogAnswer.rejectedInput(field));

		field.setMinValue(-100);
		field.setText("-500");
		assertEquals("Der Wert darf nicht kleiner als -100 sein.", DialogAnswer.rejectedInput(field));

		// '1-2' passes the signed filter but is not a number, so the general message appears
		// instead of a limit message.
		field.setText("1-2");
		assertEquals("Der eingegebene Wert ist ungültig.", DialogAnswer.rejectedInput(field));
	}

	@Test
	void deductionMayNotExceedCosts() throws Exception {
		// Costs 800 and deduction 300 give a result of 500; a deduction of 900, above the costs,
		// is refused with a question.
		NumField costs = new NumField(), deduction = new NumField(), result = new NumField();
		NumField.CostDeductionVerifier verifier = new NumField.CostDeductionVerifier(costs, deduction, result);
		costs.setValue(800);
		deduction.setValue(300);
		assertTrue(verifier.shouldYieldFocus(deduction));
		assertEquals(500, result.getValue());

		deduction.setValue(900);
		assertEquals("Der Abzug darf nicht grösser sein als die Kosten.\nWelchen Betrag möchten Sie ändern?", DialogAnswer.rejecting(() -> verifier.shouldYieldFocus(deduction)));
	}
}
