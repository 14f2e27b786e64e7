/*
 * Page for the AHV/IV/EO contributions of non-employed persons. It has input fields for both
 * persons and a read-only total, and it reads from and writes to TaxData.Abzuege. When either
 * input field loses focus, abrechnen runs: it stores the values, refreshes the total and writes
 * that total under form code 391.
 */
package ch.beldador.et.ag.pages.income;

import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxFormCodes;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Seite "AHV/IV/EO-Beiträge nicht erwerbstätiger Personen": die im Steuerjahr bezahlten Beiträge
 * beider Personen und ihr Total (Ziffer 391).
 */
public class AhvBeitraegePage extends ActionSets {

	private static final long serialVersionUID = 1L;

	final NumField selfField = new NumField();
	final NumField partnerField = new NumField();
	final NumField totalField = new NumField();

	public AhvBeitraegePage() {
		setLayout(new GridBagLayout());
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(createTitledBorder("Bezahlte AHV/IV/EO-Beiträge als Nichterwerbstätige/r (Beitragsverfügung beilegen)"));
		GridBagConstraints con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 0;
		panel.add(new JLabel(AppSettings.PERSON_TYPE_0), con);
		panel.add(selfField, con);
		con.gridy = 1;
		panel.add(new JLabel(AppSettings.PERSON_TYPE_1), con);
		panel.add(partnerField, con);
		con.gridy = 2;
		panel.add(new JLabel("Total Ziffer 391"), con);
		panel.add(totalField, con);
		totalField.setEnabled(false);
		for (NumField field : new NumField[] { selfField, partnerField, totalField })
			field.setLength(10);
		// A fresh constraint object, so the settings used for the inner grid do not carry over.
		// Weights of 1 with NORTHWEST keep the block at the top left and stretch it only across.
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.NORTHWEST;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.weightx = 1.0;
		con.weighty = 1.0;
		add(panel, con);
		// Saving on focus loss keeps the total and the stored form value current as soon as a
		// field is left, not only when the page is left.
		selfField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				abrechnen();
			}
		});
		partnerField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				abrechnen();
			}
		});
	}

	/** @return Total der Beiträge beider Personen */
	public static long getTotal() {
		// The sum is rounded once; e.g. 512.40 + 530.80 = 1043.20 gives 1043.
		return Math.round(TaxData.Abzuege.ahvBeitragErfasser + TaxData.Abzuege.ahvBeitragPartner);
	}

	@Override
	public void einrichten() {
		selfField.setValue(TaxData.Abzuege.ahvBeitragErfasser);
		// The partner field is enabled only for married persons, but its stored value is still
		// shown.
		partnerField.setEnabled(TaxData.CivilStatus.isMarried());
		partnerField.setValue(TaxData.Abzuege.ahvBeitragPartner);
		totalField.setValue(getTotal());
	}

	@Override
	public boolean abrechnen() {
		TaxData.Abzuege.ahvBeitragErfasser = selfField.getValue();
		// The partner amount is kept only when married; otherwise it is reset to 0, so an earlier
		// entry no longer counts in the total.
		TaxData.Abzuege.ahvBeitragPartner = TaxData.CivilStatus.isMarried() ? partnerField.getValue() : 0;
		totalField.setValue(getTotal());
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_391, getTotal());
		return true;
	}

	@Override
	public void setNames() {
		setName("AhvBeitraege");
		selfField.setName("AhvBeitraege.Erfasser");
		partnerField.setName("AhvBeitraege.Partner");
		totalField.setName("AhvBeitraege.Total");
	}
}
