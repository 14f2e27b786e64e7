/*
 * Combines a postal code field and a place field into one input that reports filled, clear and
 * highlighted states as a whole. It can also look up a canton for the entered postal code in a
 * list of places set from outside. Each validation call goes to both inner fields. The panel
 * counts as filled only when both fields have a value, and as clear only when both are clear.
 */
package ch.beldador.et.lib.fields;

import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.AddressPlaces;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * Eingabe von Postleitzahl und Ort nebeneinander; ausgefüllt ist sie, wenn beide Felder es sind.
 */
public class CityField extends JPanel implements Validatable {

	private static final long serialVersionUID = 1L;

	/** Postleitzahl */
	public final TextField zipField = new TextField(4);
	/** Ort */
	public final TextField cityField = new TextField(30);

	public CityField() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		add(zipField, c);
		c = new GridBagConstraints();
		// Only the place field stretches into spare width; the postal code field keeps its
		// preferred width, and the 2-pixel left inset keeps the two apart.
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(0, 2, 0, 0);
		add(cityField, c);
	}

	@Override
	public boolean hasValue() {
		return zipField.hasValue() && cityField.hasValue();
	}

	@Override
	public boolean isClear() {
		return zipField.isClear() && cityField.isClear();
	}

	@Override
	public void clearValue() {
		zipField.clearValue();
		cityField.clearValue();
	}

	@Override
	public void makeYellow() {
		// Only an empty field is highlighted, so a filled postal code stays plain while a missing
		// place is marked.
		if (!zipField.hasValue()) zipField.makeYellow();
		if (!cityField.hasValue()) cityField.makeYellow();
	}

	@Override
	public void notYellow() {
		zipField.notYellow();
		cityField.notYellow();
	}

	@Override
	public String getText() {
		// The trim removes the separating space when one side is empty: postal code "8000" with no
		// place gives "8000", and both empty give "".
		return (zipField.getText() + " " + cityField.getText()).trim();
	}

	public String getZip() {
		return zipField.getText();
	}

	public void setZip(String zip) {
		zipField.setText(zip);
	}

	public String getCity() {
		return cityField.getText();
	}

	public void setCity(String city) {
		cityField.setText(city);
	}

	/** Orte, in denen der Kanton zur Postleitzahl gesucht wird */
	private List<AddressPlaces.Place> places = Collections.emptyList();

	public void setPlaces(List<AddressPlaces.Place> places) {
		this.places = places;
	}

	/** @return Kanton der eingegebenen Postleitzahl, leer wenn sie in den Orten fehlt */
	public String getCantonByPostalCode() {
		for (AddressPlaces.Place place : places) {
			// Only the entered code is trimmed. The first matching place wins; with no places set,
			// the list is empty and the result is "".
			if (place.zip.equals(getZip().trim())) return place.canton;
		}
		return "";
	}
}
