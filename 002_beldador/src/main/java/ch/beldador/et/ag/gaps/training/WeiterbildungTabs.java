/*
 * Container for the training-cost dialog with three registers: training details, travel costs and
 * meal costs. The training panel gets the training sub-object directly, while the travel and meal
 * registers get the container itself and read its data object through getData. saveTabs commits
 * all three registers. It runs on every tab switch and before abrechnen and validateData, so the
 * data object holds the latest input before the superclass settles or checks it.
 */
package ch.beldador.et.ag.gaps.training;

import ch.beldador.et.lib.dialogs.TabContainer;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hauptdialog "Weiterbildungskosten"
 * 
 * Hat drei Register und sammelt die Daten zurück in 
 * WeiterbildungAufstellung
 *
 */
public class WeiterbildungTabs extends TabContainer<WeiterbildungAufstellung> {

	protected TrainingPanel trainingTab;

	protected TravelCostTab travelTab;

	protected MealCostsPanel mealTab;

	/**
	 * Register-Container des Weiterbildungsdialogs
	 * 
	 * @param weiterbildungsabrechnung
	 *            Angabeobjekt der Gesamthauptdaten
	 */
	public WeiterbildungTabs(Object weiterbildungsabrechnung) {
		super(weiterbildungsabrechnung);

		// This check only runs when assertions are enabled, so with assertions off a wrong type is
		// not caught here.
		assert (weiterbildungsabrechnung instanceof WeiterbildungAufstellung) : "ch.beldador.et.ag.panels.erwerb.weiterbildung.PnlWeiterbildungTabContainer: übergebenes Datenobjekt ist nicht vom Typ WeiterbildungAufstellung";

		this.helpNr = 5;

		trainingTab = new TrainingPanel(getData().getTraining());
		travelTab = new TravelCostTab(this);
		mealTab = new MealCostsPanel(this);

		// Daten werden jeweils bei Register-Wechsel gespeichert
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				saveTabs();
			}
		});

	}

	@Override
	protected void buildTabs() {
		// buildTabs removes and re-adds all registers, so the selected one is remembered first and
		// reselected if it is still present.
		Component old = tabs.getSelectedComponent();
		tabs.removeAll();

		tabs.addTab("Weiterbildung", trainingTab);
		tabs.addTab("Fahrtkosten", travelTab);
		tabs.addTab("Verpflegung", mealTab);

		// Ursprünglich gesetzten Tab wieder herstellen, falls noch
		// enthalten
		if (null != old && tabs.indexOfComponent(old) > -1) {
			tabs.setSelectedComponent(old);
		}
	}
	@Override
	public final void setNames() {
		setName("Weiterbildung.Dialog");

		trainingTab.setNames();
		travelTab.setNames();
		mealTab.setNames();
	}

	@Override
	public void einrichten() {
		trainingTab.einrichten();
		travelTab.einrichten();
		mealTab.einrichten();

		super.einrichten();
	}

	@Override
	public boolean abrechnen() {

		// Commit first so the superclass settles the current input rather than stale values.
		saveTabs();

		return super.abrechnen();
	}

	@Override
	public final boolean validateData() {

		saveTabs();

		return super.validateData();
	}

	/**
	 * Die einzelnen Register einsammeln
	 */
	public void saveTabs() {

		// Each register writes its input back into the shared data object.
		trainingTab.commit();
		travelTab.commit();
		mealTab.commit();
	}

	public WeiterbildungAufstellung getData() {
		return data;
	}
}
