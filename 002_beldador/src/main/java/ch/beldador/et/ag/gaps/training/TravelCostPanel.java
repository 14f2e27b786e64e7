/*
 * Provides the input panel for one travel-cost entry. The user picks a transport mode, then gives
 * either a single cost amount or trip details: km per single leg, from and to places, trips per
 * day, training days and a school-route reason. einrichten copies the TravelCost held in data into
 * the fields, and abrechnen writes them back and validates only the fields that fit the current
 * mode. selectMode is the hinge between the two: both the mode-button listener and einrichten call
 * it. It updates data.mode, asks before discarding entries when the switch moves between cost
 * input and trip input, and shows the matching panels. The reason group writes into data on each
 * click, while every other field is stored only in abrechnen.
 */
package ch.beldador.et.ag.gaps.training;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.items.TravelCost;
import ch.beldador.et.ag.utils.data.records.TransportMode;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog zur Erfassung einer einzelnen Fahrkostenposition
 *
 */
public class TravelCostPanel extends DataPanel<TravelCost> {

	/**
	 * Holds the three school-route reason buttons; its listener stores the clicked button's value
	 * in data.reason straight away.
	 */
	private final RadioGroup reasonGroup = new RadioGroup();

	/**
	 * Km per single leg, limited to one decimal, five characters and at most 99999.0.
	 */
	private final NumField kmField;

	private final TextField fromField = new TextField(30);
	private final TextField toField = new TextField(30);

	private final ComboBoxBase<String> tripsCombo;

	private final NumField workdaysField;

	private final RadioButton timeSavingBox;
	private final RadioButton noPublicTransportBox;
	private final RadioButton medicalBox;

	private final JPanel transportPanel;
	private final RadioButton carButton = new RadioButton();
	private final RadioButton publicButton = new RadioButton();
	private final RadioButton oevButton = new RadioButton();

	private final NumField costField;
	/**
	 * Shown only when the mode is not a trip; selectMode swaps its visibility against tripPanel
	 * and schoolPanel.
	 */
	private final JPanel costPanel; // exchangable panels

	private final JPanel tripPanel;
	private final JPanel schoolPanel;
	/**
	 * Each button's value is a TransportMode code, so einrichten and selectMode can find a button
	 * by data.mode.getCode().
	 */
	private final RadioGroup modeGroup = new RadioGroup(); // verkehrsmittel
	// group

	public final static int MAX_DAYS = 999;

	public TravelCostPanel(TravelCost travelCost) {
		super(travelCost);

		GridBagLayout gridBag = new GridBagLayout();
		setLayout(gridBag);
		GridBagConstraints con;

		transportPanel = new JPanel();
		transportPanel.setBorder(createTitledBorder("Verkehrsmittel"));
		transportPanel.setLayout(new GridBagLayout());
		con = new GridBagConstraints();
		con.fill = GridBagConstraints.HORIZONTAL;
		con.anchor = GridBagConstraints.WEST;
		con.weightx = 1;
		con.gridx = 0;
		con.gridy = 0;
		add(transportPanel, con);

		oevButton.setValue(TransportMode.OEV.getCode());
		modeGroup.add(oevButton);
		// MODE_NAMES is indexed by the mode code, so the label always matches the value set on
		// this button.
		oevButton.setText(TravelCost.MODE_NAMES[TransportMode.OEV.getCode()]);

		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 0;
		con.gridx = 0;
		transportPanel.add(oevButton, con);

		publicButton.setValue(TransportMode.MOTO.getCode());
		modeGroup.add(publicButton);
		publicButton.setText(TravelCost.MODE_NAMES[TransportMode.MOTO.getCode()]);

		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.weightx = 1.0;
		con.gridy = 0;
		con.gridx = 1;
		transportPanel.add(publicButton, con);

		carButton.setValue(TransportMode.AUTO.getCode());
		modeGroup.add(carButton);
		carButton.setText(TravelCost.MODE_NAMES[TransportMode.AUTO.getCode()]);

		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 1;
		con.gridx = 0;
		transportPanel.add(carButton, con);

		modeGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Maps the clicked button's value back to a TransportMode and lets selectMode
				// decide whether the change is kept.
				selectMode(TransportMode.fromCode(((RadioButton) e.getSource()).getValue()));
			}
		});

		// Kosten *******************************************************/

		costPanel = new JPanel();
		costPanel.setLayout(new GridBagLayout());
		costPanel.setBorder(
				createTitledBorder("Fahrtkosten " + TaxData.AppSettings.getPeriod()));
		con = new GridBagConstraints();
		con.weightx = 1.0;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.gridx = 0;
		con.gridy = 1;
		add(costPanel, con);
		JLabel costLabel = new JLabel();
		costLabel.setText("Fahrtkosten des Verkehrsmittels");
		con = new GridBagConstraints();
		con.ipadx = 10;
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 0;
		con.gridx = 0;
		costPanel.add(costLabel, con);

		costField = new NumField();
		costField.setToolTipText("Fahrtkosten des Verkehrsmittels Betrag CHF "
				+ String.valueOf(TaxData.AppSettings.getPeriod()));
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.weightx = 1.0;
		con.gridy = 0;
		con.gridx = 1;
		costPanel.add(costField, con);

		// Schulweg **********************************************

		schoolPanel = new JPanel();
		schoolPanel.setBorder(createTitledBorder("Schulweg"));
		schoolPanel.setLayout(new GridBagLayout());
		con = new GridBagConstraints();
		con.fill = GridBagConstraints.HORIZONTAL;
		con.gridy = 3;
		con.gridx = 0;
		add(schoolPanel, con);
		// Takes all spare width in column 1, so the reason buttons in column 0 stay pushed to the
		// left.
		JPanel unter = new JPanel(); // anstossfeld nach links
		con = new GridBagConstraints();
		con.gridx = 1;
		con.gridy = 0;
		con.weightx = 1.0;
		schoolPanel.add(unter, con);

		timeSavingBox = new RadioButton();
		reasonGroup.add(timeSavingBox);
		// The reason values 2, 3 and 5 are what ends up in data.reason; einrichten looks buttons
		// up by these values.
		timeSavingBox.setValue((byte) 2);
		timeSavingBox.setText("Zeitersparnis von \u00fcber einer Stunde pro Tag");
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 0;
		con.gridx = 0;
		con.fill = GridBagConstraints.HORIZONTAL;
		schoolPanel.add(timeSavingBox, con);

		noPublicTransportBox = new RadioButton();
		reasonGroup.add(noPublicTransportBox);
		noPublicTransportBox.setValue((byte) 3);
		noPublicTransportBox.setText("Fehlen eines \u00f6ffentlichen Verkehrsmittels");
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 1;
		con.gridx = 0;
		schoolPanel.add(noPublicTransportBox, con);

		medicalBox = new RadioButton();
		reasonGroup.add(medicalBox);
		medicalBox.setValue((byte) 5);
		medicalBox.setText("Gesundheitliche Gründe gem\u00e4ss Arztzeugnis");
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 2;
		con.gridx = 0;
		schoolPanel.add(medicalBox, con);
		reasonGroup.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				((TravelCost) data).reason = ((RadioButton) e.getSource()).getValue();
			}
		});

		// Fahrtstreckendetails **********************************************

		tripPanel = new JPanel();
		con = new GridBagConstraints();
		con.fill = GridBagConstraints.HORIZONTAL;
		con.weightx = 1.0;
		con.gridy = 4;
		con.gridx = 0;
		add(tripPanel, con);
		tripPanel.setLayout(new GridBagLayout());
		tripPanel.setBorder(
				createTitledBorder("Fahrtkosten " + TaxData.AppSettings.getPeriod()));

		JLabel label = new JLabel();
		label.setText("Anzahl Km pro Einzelweg");
		con = new GridBagConstraints();
		con.weightx = 0.0;
		con.ipadx = 10;
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 0;
		con.gridx = 0;
		tripPanel.add(label, con);

		kmField = new NumField();
		kmField.setDecimals(1);
		kmField.setMaxLength(5);
		// With one decimal and five characters, a value such as 999.9 fits.
		kmField.setMaxValue(99999.0);
		con = new GridBagConstraints();
		con.fill = GridBagConstraints.HORIZONTAL;
		con.anchor = GridBagConstraints.WEST;
		con.weightx = 0.1;
		con.gridy = 0;
		con.gridx = 1;
		tripPanel.add(kmField, con);

		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 0;
		con.gridx = 2;
		tripPanel.add(new JLabel("   Ort von "), con);

		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.weightx = 0.1;
		con.gridy = 0;
		con.gridx = 3;
		tripPanel.add(fromField, con);
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 0;
		con.gridx = 4;
		tripPanel.add(new JLabel(" nach "), con);
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.fill = GridBagConstraints.HORIZONTAL;
		con.weightx = 0.1;
		con.gridy = 0;
		con.gridx = 5;
		tripPanel.add(toField, con);

		con = new GridBagConstraints();
		con.weightx = 1.0;
		con.gridy = 0;
		con.gridx = 6;
		// Empty panel with weightx 1 that takes the spare width, so the trip fields stay at their
		// preferred widths on the left.
		tripPanel.add(new JPanel(), con); // anstossfeld

		label = new JLabel();
		label.setText("Anzahl Fahrten pro Tag");
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 1;
		con.gridx = 0;
		tripPanel.add(label, con);

		// Only 2 or 4 trips per day are offered; abrechnen parses the chosen text back into a
		// byte.
		tripsCombo = new ComboBoxBase<String>(new String[] { "2", "4" });
		tripsCombo.setText("New HwiComboBox");
		con = new GridBagConstraints();
		con.fill = GridBagConstraints.HORIZONTAL;
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 1;
		con.gridx = 1;
		tripPanel.add(tripsCombo, con);

		label = new JLabel();
		label.setText("Weiterbildungstage");
		con = new GridBagConstraints();
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 2;
		con.gridx = 0;
		tripPanel.add(label, con);

		workdaysField = new NumField();
		// Days are capped at MAX_DAYS here and clamped to it again when einrichten loads them.
		workdaysField.setMax(MAX_DAYS);
		workdaysField.setMaxLength(5);
		con = new GridBagConstraints();
		con.fill = GridBagConstraints.HORIZONTAL;
		con.anchor = GridBagConstraints.WEST;
		con.gridy = 2;
		con.gridx = 1;
		tripPanel.add(workdaysField, con);

		// /********* Dummy as filln Die Diologseite ********************/
		JPanel fillGrid = new JPanel();
		fillGrid.setLayout(new GridBagLayout());
		con = new GridBagConstraints();
		con.weighty = 1.0;
		con.gridx = 0;
		// The large row index puts this filler below every other row; weighty 1 lets it absorb the
		// leftover vertical space, so the panels stay at the top.
		con.gridy = 82;
		add(fillGrid, con);

	}

	/**
	 * Dialog mit Daten füllen
	 */
	@Override
	public void einrichten() {

		// Number of the help entry for this dialog.
		helpNr = 5;

		try {
			// If data.mode has no matching button, the lookup throws and the catch falls back to
			// the first button. It then also writes that mode into data, so data and the display
			// agree.
			modeGroup.getButton(((TravelCost) data).mode.getCode()).setSelected(true);
		} catch (Exception ex) {
			modeGroup.getFirstButton().setSelected(true);
			((TravelCost) data).mode = TransportMode.fromCode(modeGroup.getFirstButton().getValue());
		}

		try {
			// Same fallback for the reason: an unknown value selects the first reason button and
			// stores its value.
			reasonGroup.getButton(((TravelCost) data).reason).setSelected(true);
		} catch (Exception ex) {
			reasonGroup.getFirstButton().setSelected(true);
			((TravelCost) data).reason = reasonGroup.getFirstButton().getValue();
		}

		// A reason of 1 has no button in this group. If it gets past the lookup above, clicking
		// the time-saving box selects that option as if the user had chosen it.
		if (((TravelCost) data).reason == 1)
			timeSavingBox.doClick();

		// data.mode already equals the argument here, so selectMode skips the discard check and
		// only sets panel visibility, the km tooltip and the selected button.
		selectMode(((TravelCost) data).mode);

		// A stored cost of 0 leaves the field as it is instead of showing 0.
		if (((TravelCost) data).cost > 0)
			costField.setValue(((TravelCost) data).cost);

		kmField.setValue(((TravelCost) data).km);
		fromField.setText(((TravelCost) data).from);
		toField.setText(((TravelCost) data).to);
		tripsCombo.setText(String.valueOf(((TravelCost) data).tripsPerDay));
		// Clamps a larger stored value for display, so 1200 days shows as 999.
		workdaysField.setValue(Math.min(MAX_DAYS, ((TravelCost) data).days));
		workdaysField.setMax(MAX_DAYS);

	}

	/**
	 * Daten sammeln und speichern
	 */
	@Override
	public boolean abrechnen() {

		((TravelCost) data).mode = TransportMode.fromCode(modeGroup.getSelectedButton().getValue());
		((TravelCost) data).cost = (int) costField.getValue();
		((TravelCost) data).km = kmField.getValue();
		((TravelCost) data).from = fromField.getText();
		((TravelCost) data).to = toField.getText();
		// A combo text that is not a valid byte, such as an empty one, stores 0 trips per day; "4"
		// stores 4.
		try {
			((TravelCost) data).tripsPerDay = Byte.valueOf(tripsCombo.getText());
		} catch (Exception ex) {
			((TravelCost) data).tripsPerDay = 0;
		}
		((TravelCost) data).days = (short) workdaysField.getValue();

		// Runs after data has been updated, so isTrip reflects the mode just read from the
		// buttons. Trip mode checks mode, km, trips and days; otherwise only mode and cost are
		// checked.
		FormValidator validator = new FormValidator();
		if (data.isTrip()) {
			validator.fields = new Validatable[] { modeGroup, kmField, tripsCombo,
					workdaysField };
		} else {
			validator.fields = new Validatable[] { modeGroup, costField };
		}

		return validator.validate();
	}

	/**
	 * Takes a newly chosen mode and decides whether it is kept. The confirmation is needed only
	 * when the change flips isTrip, because that hides one input set and clears the others.
	 */
	void selectMode(final TransportMode newMode) {

		TransportMode changeMode = newMode;
		TransportMode oldMode = ((TravelCost) data).mode;
		final boolean wasTrip = data.isTrip();

		// Calling it with the current mode skips the whole change block, which is how einrichten
		// refreshes the layout without side effects.
		if (((TravelCost) data).mode != changeMode) { // nur bei Wechsel
			((TravelCost) data).mode = changeMode;

			if (wasTrip != data.isTrip()) { // nur, wenn der Eingabezustand wechselt

				// Discards without asking when all three panels are empty; otherwise it discards
				// only if the user confirms.
				if (CompoLib.isAllClear(costPanel) && CompoLib.isAllClear(tripPanel)
						&& CompoLib.isAllClear(schoolPanel)
						|| MessageDialog.confirmDiscard(this)) {

					//Nichts eingegeben, oder bestätigt
					CompoLib.clearAllIn(costPanel);
					// Clearing all three panels keeps values from the hidden input set out of the
					// next abrechnen.
					CompoLib.clearAllIn(tripPanel);
					CompoLib.clearAllIn(schoolPanel);
				} else {
					// Im Grunde jetzt weiterhin im alten Zustand
					changeMode = oldMode;
					((TravelCost) data).mode = changeMode;
				}
			}
		}

		// Den Wechsel wirklich hinkriegen


		final boolean isTrip = data.isTrip();

		// The cost panel and the trip and school panels are never visible together; visibility
		// follows data.isTrip after any revert.
		costPanel.setVisible(!isTrip);
		tripPanel.setVisible(isTrip);
		schoolPanel.setVisible(isTrip);

		// The tooltip shows the two km rates from data: rate 0 up to 15000 km and rate 1 above
		// that.
		kmField.setToolTipText("bis 15000Km "
				+ data.getKmRate((byte) 0) + " Fr., darüber "
				+ data.getKmRate((byte) 1)
				+ " Fr.");

		// Re-lays out the panel after the visibility change, since the panel sets differ in size.
		smartPack();

		if (!data.isTrip()) {
			// Coming back from trip input, the cost is reset to 0 in every mode, so no stale
			// amount stays in the field.
			costField.setMax(9999);
			if (wasTrip)
			switch (TransportMode.fromCode(modeGroup.getSelectedValue())) {
			case OEV:
				costField.setValue(0.0);
				break;
			default:
				costField.setValue(0.0);
				break;
			}
		}
		costField.setPreferredSize(new Dimension(AppUtils.scaleInt(80),
				costField.getFieldHeight()));

		// Re-selects the button of the mode that was kept. After a declined discard, this moves
		// the selection back to the old mode. UNDEFINED is skipped because it has no button.
		if (changeMode != TransportMode.UNDEFINED)
			modeGroup.getButton(changeMode.getCode()).setSelected(true);

	}

	/**
	 * Called by selectMode after panels are shown or hidden; the packing itself is done by the
	 * superclass.
	 */
	@Override
	public synchronized void smartPack() {
		getSize().setSize(getPreferredSize());

		super.smartPack();
	}

	@Override
	public void setNames() {

		// Gives each input a fixed name under the WB.Fahrtkosten prefix, one per field and radio
		// button.
		setName("WB.Fahrtkosten");
		costField.setName("WB.Fahrtkosten.Kosten");
		kmField.setName("WB.Fahrtkosten.KM");
		fromField.setName("WB.Fahrtkosten.Ort.Von");
		toField.setName("WB.Fahrtkosten.Ort.Bis");
		tripsCombo.setName("WB.Fahrtkosten.ProTag");
		workdaysField.setName("WB.Fahrtkosten.Arbeitstage");
		carButton.setName("WB.Fahrtkosten.Auto");
		publicButton.setName("WB.Fahrtkosten.Töff");
		oevButton.setName("WB.Fahrtkosten.ÖV");
		noPublicTransportBox.setName("WB.Fahrtkosten.KeinÖV");
		medicalBox.setName("WB.Fahrtkosten.Arztzeugnis");
		timeSavingBox.setName("WB.Fahrtkosten.Zeitaufwand");
	}
}
