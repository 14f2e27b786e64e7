/*
 * Tests the verifier of DateField. Short entries are completed to TT.MM.JJJJ using the default
 * year, impossible or out-of-range dates are refused with the messages shown, and
 * DateRangeVerifier keeps the focus on a start date that lies after its end date.
 */
package ch.beldador.compos.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ch.beldador.compos.DialogAnswer;

class DateFieldTest {

	/**
	 * Builds a field limited to 2019 with input style 20 and default year 2019, then puts in the
	 * raw text unverified.
	 */
	private static DateField field(String text) {
		DateField field = new DateField("01.01.2019", "31.12.2019", 20);
		field.setDefaultYear(2019);
		field.setText(text);
		return field;
	}

	@Test
	void shortDatesAreCompleted() {
		DateField field = field("1.2.19");
		assertTrue(field.getInputVerifier().verify(field));
		assertEquals("01.02.2019", field.getText());
		assertTrue(field.hasValue());

		// '5-3' shows that a dash works as a separator and that the missing year is taken from the
		// default year.
		field = field("5-3");
		assertTrue(field.getInputVerifier().verify(field));
		assertEquals("05.03.2019", field.getText());

		// With no bounds and no default year set, the two-digit year 21 is completed to 1921 in
		// this field.
		field = new DateField();
		field.setInputStyle(20);
		field.setText("7.8.21");
		assertTrue(field.getInputVerifier().verify(field));
		assertEquals("07.08.1921", field.getText());
	}

	@Test
	void invalidDatesAreRejected() throws Exception {
		DateField field = field("30.02.2019");
		assertEquals("Datum bitte im Format TT.MM.JJJJ eingeben.", DialogAnswer.rejectedInput(field));

		field = field("15.06.2020");
		assertEquals("Das Datum muss zwischen 01.01.2019 und 31.12.2019 liegen.", DialogAnswer.rejectedInput(field));

		// With only an upper bound (the start is null), the message names just that bound.
		field = new DateField(null, "31.12.2019");
		field.setText("01.01.2020");
		assertEquals("Das Datum muss vor 31.12.2019 liegen.", DialogAnswer.rejectedInput(field));
	}

	@Test
	void startMayNotFollowEnd() throws Exception {
		DateField start = field("01.07.2019"), end = field("30.06.2019");
		DateField.DateRangeVerifier range = new DateField.DateRangeVerifier(start, end);
		// The conflict opens a question; even after it is answered with 'Bis', shouldYieldFocus
		// returns false and the focus stays on the start field.
		DialogAnswer answer = DialogAnswer.clicking("Bis");
		assertFalse(range.shouldYieldFocus(start));
		assertEquals("Das Von-Datum darf nicht nach dem Bis-Datum sein.\nWelches Datum möchten Sie ändern?", answer.message());

		// Once the end date lies after the start date, the focus may leave without a question.
		end.setText("31.07.2019");
		assertTrue(range.shouldYieldFocus(start));
	}
}
