package ch.beldador.compos.validation;

import ch.beldador.compos.MessageDialog;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Prüft, ob eine Maske vollständig ausgefüllt ist: jedes Pflichtfeld hat einen Wert, und in
 * jeder Gruppe hat mindestens ein Feld einen Wert. Fehlende Eingaben werden gelb markiert.
 */
public class FormValidator
{
	/** Pflichtfelder */
	public Validatable[] fields;
	/** Gruppen, von denen je mindestens ein Feld ausgefüllt sein muss */
	public Validatable[][] groups;
	/** Gruppen, deren übrige Felder ausgefüllt sein müssen, wenn das erste Feld einen Wert hat (gewählt ist) */
	public Validatable[][] conditionalGroups = new Validatable[0][];
	/** fehlende Eingaben gelb markieren */
	public boolean highlight = true;
	/** die Markierung vollständiger Eingaben entfernen */
	public boolean markGood = true;
	/** fehlende Eingaben mit einer Meldung melden */
	public boolean showErrors = false;
	/** das erste fehlende Feld erhält den Fokus */
	public boolean focusFirstError = false;

	/**
	 * Nimmt die gelbe Markierung eines Feldes weg, sobald es ausgefüllt verlassen wird.
	 */
	public static class FocusHandler extends FocusAdapter
	{
		@Override
		public void focusLost(FocusEvent e)
		{
			if (e.getComponent() instanceof Validatable && ((Validatable) e.getComponent()).hasValue())
				((Validatable) e.getComponent()).notYellow();
		}
	}

	/** ohne Pflichtfelder; die Masken setzen {@link #fields} und {@link #groups} selbst */
	public FormValidator()
	{
		this(null, null);
	}

	/** mit einem einzigen Pflichtfeld */
	public FormValidator(Validatable field)
	{
		this(new Validatable[] {field});
	}

	public FormValidator(Validatable[] fields)
	{
		this(fields, null);
	}

	public FormValidator(Validatable[] fields, Validatable[][] groups)
	{
		this.fields = fields != null ? fields : new Validatable[0];
		this.groups = groups != null ? groups : new Validatable[0][];
	}

	public FormValidator(Validatable[] fields, Validatable[][] groups, Validatable[][] conditionalGroups)
	{
		this(fields, groups);
		if (conditionalGroups != null) this.conditionalGroups = conditionalGroups;
	}

	/** @return ob alle Pflichtfelder und Gruppen ausgefüllt sind */
	public boolean validate()
	{
		boolean ok = true;
		for (Validatable field : fields)
		{
			// ein Feld, das die Maske weggelassen hat (null), ist nicht gefragt
			if (field != null) ok &= mark(field.hasValue(), field);
		}
		for (Validatable[] group : groups)
		{
			// eine Gruppe, deren Felder die Maske weggelassen hat (null), ist nicht gefragt
			if (group == null || java.util.Arrays.stream(group).allMatch(java.util.Objects::isNull)) continue;
			boolean filled = false;
			for (Validatable field : group)
			{
				filled |= field != null && field.hasValue();
			}
			ok &= mark(filled, group);
		}
		for (Validatable[] group : conditionalGroups)
		{
			boolean active = group[0].hasValue();
			for (int i = 1; i < group.length; i++)
			{
				if (group[i] != null) ok &= mark(!active || group[i].hasValue(), group[i]);
			}
		}
		if (!ok) report();
		return ok;
	}

	/** Wie {@link #validate()}; Pflichtfelder, die nicht verlangt sind, stehen als null in der Liste. */
	public boolean isValid()
	{
		java.util.List<Validatable> required = new java.util.ArrayList<>();
		for (Validatable field : fields)
		{
			if (field != null) required.add(field);
		}
		fields = required.toArray(new Validatable[0]);
		return validate();
	}

	/** Meldet die fehlenden Eingaben und setzt den Fokus ins erste fehlende Feld. */
	private void report()
	{
		Validatable first = null;
		for (Validatable field : fields)
		{
			if (first == null && field != null && !field.hasValue()) first = field;
		}
		for (Validatable[] group : groups)
		{
			boolean filled = false;
			if (group == null) continue;
			for (Validatable field : group) filled |= field != null && field.hasValue();
			if (first == null && !filled && group.length > 0) first = group[0];
		}
		Component component = first instanceof Component ? (Component) first : null;
		if (focusFirstError && component != null) component.requestFocusInWindow();
		if (showErrors) MessageDialog.showNotice(component, "Bitte gelb markierte Felder ergänzen.");
	}

	/** Erstes Feld einer bedingten Gruppe: die Gruppe gilt, wenn die Bedingung erfüllt ist. */
	public static Validatable conditional(final boolean condition)
	{
		return new Condition(condition);
	}

	/**
	 * Bedingung als erstes Feld einer bedingten Gruppe: erfüllt, wenn sie mit true angelegt wurde; eine
	 * Unterklasse kann sie laufend neu beurteilen ({@link #hasValue()}, {@link #isClear()}).
	 */
	public static class Condition implements Validatable
	{
		private final boolean condition;

		public Condition(boolean condition)
		{
			this.condition = condition;
		}

		@Override public boolean hasValue() { return condition; }
		@Override public boolean isClear() { return !condition; }
		@Override public void clearValue() { }
		@Override public void makeYellow() { }
		@Override public void notYellow() { }
		@Override public String getText() { return ""; }
		@Override public String getName() { return ""; }
		@Override public void setName(String name) { }
	}

	private boolean mark(boolean good, Validatable... marked)
	{
		for (Validatable field : marked)
		{
			if (field == null) continue;
			if (!good && highlight) field.makeYellow();
			if (good && markGood) field.notYellow();
		}
		return good;
	}
}
