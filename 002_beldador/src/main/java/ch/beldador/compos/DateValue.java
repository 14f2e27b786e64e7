/*
 * Keeps a date cell's text for display but orders cells by the parsed date.
 */
package ch.beldador.compos;

import java.util.GregorianCalendar;

import ch.beldador.et.lib.AppUtils;

/**
 * Datum (TT.MM.JJJJ) in einer Tabellenzelle: zeigt den Text, sortiert nach dem Datum.
 */
public class DateValue implements Comparable<DateValue>
{
	private final String text;

	public DateValue(String text)
	{
		this.text = text == null ? "" : text;
	}

	@Override
	public int compareTo(DateValue other)
	{
		GregorianCalendar date = AppUtils.parseGermanDate(text), otherDate = AppUtils.parseGermanDate(other.text);
		if (date == null || otherDate == null)
			return date == null ? (otherDate == null ? 0 : -1) : 1;
		return date.compareTo(otherDate);
	}

	@Override
	public String toString()
	{
		return text;
	}
}
