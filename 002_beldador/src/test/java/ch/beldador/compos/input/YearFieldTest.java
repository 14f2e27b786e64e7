/*
 * Tests YearField. Two-digit years are completed (19 to 2019, 99 to 1999), typing beyond four
 * digits is blocked, and years outside the set bounds or with too few digits are refused with
 * messages. YearRangeVerifier refuses a from year that lies after the to year.
 */
package ch.beldador.compos.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;

class YearFieldTest {

	@Test
	void twoDigitYearsAreCompleted() {
		YearField field = new YearField();
		field.setText("19");
		assertTrue(field.getInputVerifier().verify(field));
		assertEquals(2019, field.getYear());
		assertEquals("2019", field.getText());

		field.setText("99");
		assertTrue(field.getInputVerifier().verify(field));
		assertEquals(1999, field.getYear());

		// Inserting five more digits would go past four digits, so the filter drops them and the
		// text stays '1999'.
		field.replaceSelection("20245");
		assertEquals("1999", field.getText());
	}

	@Test
	void yearsOutsideTheBoundsAreRejected() throws Exception {
		YearField field = new YearField();
		field.setMinYear(2000);
		field.setMaxYear(2020);
		field.setText("2021");
		assertEquals("Das Jahr muss zwischen 2000 und 2020 liegen.", DialogAnswer.rejectedInput(field));

		// A three-digit year is neither completed nor accepted.
		field.setText("123");
		assertEquals("Der eingegebene Wert ist ungültig.", DialogAnswer.rejectedInput(field));
	}

	@Test
	void startYearMayNotFollowEndYear() throws Exception {
		YearField from = new YearField(), to = new YearField();
		YearField.YearRangeVerifier range = new YearField.YearRangeVerifier(from, to);
		from.setText("2019");
		to.setText("2015");
		// verify is called before any answer is set up and only reports the conflict;
		// shouldYieldFocus opens the question, and even after it is answered with 'Von' the focus
		// stays on the field.
		assertFalse(range.verify(from));
		DialogAnswer answer = DialogAnswer.clicking("Von");
		assertFalse(range.shouldYieldFocus(to));
		assertEquals("Das Von-Jahr darf nicht nach dem Bis-Jahr sein.\nWelches Datum möchten Sie ändern?", answer.message());
		to.setText("2020");
		assertTrue(range.verify(from));
	}
}
