package ch.beldador.compos.validation;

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
	/** fehlende Eingaben gelb markieren */
	public boolean highlight = true;
	/** die Markierung vollständiger Eingaben entfernen */
	public boolean markGood = true;

	public FormValidator(Validatable[] fields, Validatable[][] groups)
	{
		this.fields = fields != null ? fields : new Validatable[0];
		this.groups = groups != null ? groups : new Validatable[0][];
	}

	/** @return ob alle Pflichtfelder und Gruppen ausgefüllt sind */
	public boolean validate()
	{
		boolean ok = true;
		for (Validatable field : fields)
		{
			ok &= mark(field.hasValue(), field);
		}
		for (Validatable[] group : groups)
		{
			boolean filled = false;
			for (Validatable field : group)
			{
				filled |= field != null && field.hasValue();
			}
			ok &= mark(filled, group);
		}
		return ok;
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
