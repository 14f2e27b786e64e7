/*
 * Edits one lottery or gaming winnings position. A radio group picks the domestic, foreign or
 * promotional-game type, and that choice decides which event list the combo offers. The chosen
 * event then decides whether the description and stake fields show, what the date label reads, and
 * which note text appears. einrichten copies the record into the fields and seeds the radio
 * group's last-selected button, which the type listener compares against. abrechnen writes the
 * fields back into the record and validates them. updateVisibility ties the combo to these
 * dependent parts and ends by repacking through smartPack.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.ComboItem;
import ch.beldador.compos.Item;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.dialogs.DetailPanel;
import ch.beldador.et.lib.types.TaxKind;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition.PositionType;
import ch.beldador.et.ag.utils.model.income.lottery.LotteryWinnings.GameType;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class LottoPanel extends DetailPanel<VirtualPosition> {

	/**
	 * Field initializers run after the superclass constructor, so this holds the reference that
	 * record had at that moment; all reads in einrichten and writes in abrechnen go through it.
	 */
	private final VirtualPosition position = record;

	/**
	 * Holds the three type buttons; its lastSelected field lets the type listener tell a real
	 * change of type from a repeated click.
	 */
	private final RadioGroup radioGroup = new RadioGroup();
	private final JPanel spacerPanel = new JPanel();
	private final RadioButton inlandButton = new RadioButton();
	private final RadioButton abroadButton = new RadioButton();
	private final RadioButton lotteryButton = new RadioButton();
	private final JLabel eventLabel = new JLabel();
	private final JLabel dateLabel = new JLabel();
	private final JLabel amountLabel = new JLabel();
	private final IdComboBox eventCombo = new IdComboBox();
	private final DateField dateField = new DateField();
	private final NumField amountField = new NumField();
	private final TextField descriptionField = new TextField();
	private final JLabel descriptionLabel = new JLabel();
	private final JTextPane noteText = new JTextPane();
	private final NumField stakeField = new NumField();
	private final JLabel stakeLabel = new JLabel();

	/**
	 * Opening paragraphs that buildNote puts in front of every note; the constants below are
	 * appended to it depending on type and event.
	 */
	private static final String NOTE_BASE = "Bei VST-belasteten Gewinnen sind Kopien der Gewinnabrechnung beizulegen. Die Originalabrechnungen k\u00f6nnen durch das Kant. Steueramt einverlangt werden.\n\nVST-Guthaben, die zur Hauptsache auf Lotteriegewinne zur\u00fcckzuf\u00fchren sind, werden zur Verrechnung mit den Steuern an die Finanzverwaltung der Gemeinde \u00fcberwiesen.\n\n";
	private static final String NOTE_TAX_FREE_1M = "Gewinne bis Fr. 1'000'000 sind steuerfrei (\u00a733 Abs. 1 lit.I).";
	private static final String NOTE_TAX_FREE_1K = "Gewinne bis Fr. 1'000 sind steuerfrei (\u00a733 Abs. 1 lit.I).";
	private static final String NOTE_STAKE_COSTS = "Als Einsatzkosten werden 5\u00a0% von den einzelnen Gewinnen aus Lotterien und lotterie\u00e4hnlichen Veranstaltungen (\u00a7\u00a032\u00a0Abs.\u00a01\u00a0lit.\u00a0e), jedoch h\u00f6chstens Fr.\u00a05'000.- anerkannt. ";
	private static final String NOTE_STAKE_COSTS_TAX_FREE = "Als Einsatzkosten werden 5\u00a0% von den einzelnen Gewinnen aus Lotterien und lotterie\u00e4hnlichen Veranstaltungen (\u00a7\u00a032\u00a0Abs.\u00a01\u00a0lit.\u00a0e), jedoch h\u00f6chstens Fr.\u00a05'000.- anerkannt. Gewinne bis Fr. 1'000'000 sind steuerfrei (\u00a733 Abs. 1 lit.I).";
	private static final String NOTE_ONLINE_CASINO = "Auf den einzelnen Gewinnen aus Online-Spielbankenspielen sind die von Online-Spielerkonto abgebuchten Spieleins\u00e4tzen im Steuerjahr in der H\u00f6he von bis zu Fr. 25'000 abziehbar. Gewinne bis Fr. 1'000'000 sind steuerfrei (\u00a733 Abs. 1 lit.I).";
	private static final String NOTE_FOREIGN_FULL = "Bei VST-belasteten Gewinnen sind Kopien der Gewinnabrechnung beizulegen. Die Originalabrechnungen k\u00f6nnen durch das Kant. Steueramt einverlangt werden.\n\nVST-Guthaben, die zur Hauptsache auf Lotteriegewinne zur\u00fcckzuf\u00fchren sind, werden zur Verrechnung mit den Steuern an die Finanzverwaltung der Gemeinde \u00fcberwiesen.\n\nAls Einsatzkosten werden 5\u00a0% von den einzelnen Gewinnen aus Lotterien und lotterie\u00e4hnlichen Veranstaltungen (\u00a7\u00a032\u00a0Abs.\u00a01\u00a0lit.\u00a0e), jedoch h\u00f6chstens Fr.\u00a05'000.- anerkannt. Gewinne bis Fr. 1'000'000 sind steuerfrei (\u00a733 Abs. 1 lit.I).";

	/**
	 * Kreierung des Lotto-Panels
	 * 
	 * @param owner
	 *            Besitzer des Panels
	 */
	public LottoPanel(Object owner) {
		super(owner);

		// The panel stacks a bordered input box at row 0 and a note box at row 1; the spacer at
		// row 20 takes the spare height and pushes both to the top.
		setLayout(new GridBagLayout());

		JPanel box = new JPanel();
		box.setLayout(new GridBagLayout());
		GridBagConstraints gb = new GridBagConstraints();
		gb.anchor = GridBagConstraints.WEST;
		gb.fill = GridBagConstraints.BOTH;
		gb.weightx = 1.0d;
		gb.gridx = 0;
		gb.gridy = 0;
		add(box, gb);
		box.setBorder(createTitledBorder());

		/** Typ */
		GridBagConstraints g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.weightx = 1.0d;
		g.gridy = 0;
		g.gridx = 0;
		JPanel p_typ = new JPanel();
		box.add(p_typ, g);
		
		p_typ.setLayout(new FlowLayout(FlowLayout.LEFT));
		p_typ.add(inlandButton);
		inlandButton.setText("inl\u00e4ndisch");
		// Each button carries its PositionType code as its value, so getSelectedValue can be
		// turned back with fromCode, and einrichten can find a button again with getButton(code).
		inlandButton.setValue(PositionType.INLAND.getCode());
		p_typ.add(abroadButton);
		abroadButton.setText("ausl\u00e4ndisch");
		abroadButton.setValue(PositionType.AUSLAND.getCode());
		p_typ.add(lotteryButton);
		lotteryButton
				.setText("<html>Lotterien und Geschicklichkeitsspiele<br/>zur Verkaufsf\u00f6rderung</html>");
		lotteryButton.setValue(PositionType.GESCHICK.getCode());

		radioGroup.add(inlandButton);
		radioGroup.add(abroadButton);
		radioGroup.add(lotteryButton);

		/** Veranstaltung */
		g = new GridBagConstraints();
		g.ipadx = 10;
		g.anchor = GridBagConstraints.WEST;
		g.gridy = 1;
		g.gridx = 0;
		box.add(eventLabel, g);
		eventLabel.setText("Veranstaltung");
		/** Veranstaltung */
		g = new GridBagConstraints();
		g.gridwidth = 2;
		g.weightx = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.gridy = 1;
		g.gridx = 1;
		box.add(eventCombo, g);

		/** Bezeichnung */
		g = new GridBagConstraints();
		g.ipadx = 10;
		g.anchor = GridBagConstraints.WEST;
		g.gridy = 2;
		g.gridx = 0;
		box.add(descriptionLabel, g);
		descriptionLabel.setText("Bezeichnung");
		/** Bezeichnung */
		g = new GridBagConstraints();
		g.fill = GridBagConstraints.HORIZONTAL;
		g.gridwidth = 2;
		g.gridy = 2;
		g.gridx = 1;
		box.add(descriptionField, g);
		descriptionField.setLength(30);

		/** Datum */
		g = new GridBagConstraints();
		g.ipadx = 10;
		g.anchor = GridBagConstraints.WEST;
		g.gridy = 3;
		g.gridx = 0;
		box.add(dateLabel, g);
		// This text is replaced in updateVisibility by the selected event's abbreviation.
		dateLabel.setText("Datum by setMask()");
		/** Datum */
		g = new GridBagConstraints();
		g.ipadx = 50;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.anchor = GridBagConstraints.WEST;
		g.gridy = 3;
		g.gridx = 1;
		box.add(dateField, g);
		// Only dates inside the period start and end from AppSettings are accepted.
		dateField.setRange(AppSettings.getPeriodStart(), AppSettings.getPeriodEnd());
		/** padding */
		g = new GridBagConstraints();
		g.weightx = 1;
		g.gridy = 3;
		g.gridx = 2;
		box.add(new JPanel(), g);

		/** Betrag */
		g = new GridBagConstraints();
		g.ipadx = 10;
		g.anchor = GridBagConstraints.WEST;
		g.gridy = 4;
		g.gridx = 0;
		box.add(amountLabel, g);
		amountLabel.setText("Betrag in CHF");
		/** Betrag */
		g = new GridBagConstraints();
		g.fill = GridBagConstraints.HORIZONTAL;
		g.gridy = 4;
		g.gridx = 1;
		box.add(amountField, g);
		// The amount may not be negative, has two decimals and is capped at 9999999999.
		amountField.setMaxValue(9999999999D);
		amountField.setMin(0);
		amountField.setDecimals(2);

		// Einsatzkosten
		g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.gridy = 5;
		g.gridx = 0;
		g.insets = new Insets(0, 0, 0, 10);
		box.add(stakeLabel, g);
		stakeLabel.setText("Spieleinsatz in CHF");
		// Einsatzkosten
		g = new GridBagConstraints();
		g.fill = GridBagConstraints.HORIZONTAL;
		g.gridy = 5;
		g.gridx = 1;
		box.add(stakeField, g);
		// The stake is capped at 25000, the same limit the online casino note states for
		// deductible stakes.
		stakeField.setMax(25000);
		stakeField.setMin(0);
		stakeField.setDecimals(2);

		/** Hinweis */
		JPanel noteBox = new JPanel();
		noteBox.setLayout(new GridBagLayout());
		g = new GridBagConstraints();
		g.anchor = GridBagConstraints.WEST;
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 1d;
		g.gridx = 0;
		g.gridy = 1;
		add(noteBox, g);
		noteBox.setBorder(createTitledBorder("Hinweis"));

		// A null background lets the pane show its parent's background; being read-only and not
		// focusable, it acts as a multi-line label.
		noteText.setBackground(null);
		noteText.setText("hinweis1");
		noteText.setFocusable(false);
		noteText.setEditable(false);

		g = new GridBagConstraints();
		g.weightx = 1;
		g.fill = GridBagConstraints.BOTH;
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = 0;
		g.gridy = 0;
		noteBox.add(noteText, g);

		/** Spacer */
		g = new GridBagConstraints();
		g.weighty = 1d;
		g.gridy = 20;
		g.gridx = 0;
		add(spacerPanel, g);
		spacerPanel.setLayout(new GridBagLayout());

		// Listeners are attached only after every component they touch exists.
		bindListeners();
	}

	private void bindListeners() {
		radioGroup.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The event list is reloaded only when the type really changed, so clicking the
				// already selected button keeps the current event; lastSelected must already be
				// set, which einrichten does.
				if (!radioGroup.lastSelected.equals(radioGroup
						.getSelectedButton()))
					updateEventList(selectedType());
				// Remembered for the next comparison, whether or not the list was reloaded.
				radioGroup.lastSelected = radioGroup.getSelectedButton();
			}
		});

		eventCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Picking another event discards any description typed for the other-event case
				// before the dependent fields are shown or hidden.
				descriptionField.clearValue();
				updateVisibility();
			}
		});

	}

	/**
	 * Foreign and promotional types choose the note without looking at the event; only the
	 * remaining types switch on the event. For example, GESCHICK gives base plus stake costs plus
	 * the 1,000 tax-free sentence, while a domestic ONLINE_SPIELBANKEN gives base plus the online
	 * casino text. A null eventType reaching the switch throws, and updateVisibility catches that.
	 */
	private String buildNote(GameType eventType, PositionType posType) {
		if (posType == PositionType.AUSLAND) {
			return NOTE_BASE + NOTE_STAKE_COSTS;
		}
		if (posType == PositionType.GESCHICK) {
			return NOTE_BASE + NOTE_STAKE_COSTS + NOTE_TAX_FREE_1K;
		}
		switch (eventType) {
		case ONLINE_SPIELBANKEN:
			return NOTE_BASE + NOTE_ONLINE_CASINO;
		default:
			return NOTE_BASE + NOTE_STAKE_COSTS + NOTE_TAX_FREE_1M;
		}
	}

	/**
	 * Every type other than GESCHICK and AUSLAND, including INLAND and null, gets
	 * lotterieDatumOptions; einrichten resolves stored ids in the same mapping.
	 */
	private void updateEventList(PositionType type) {
		if (type == PositionType.GESCHICK) {
			eventCombo.setList(Steueroptionen.geldwertOptions);
		} else if (type == PositionType.AUSLAND) {
			eventCombo.setList(Steueroptionen.lotterieZiehungOptions);
		} else {
			eventCombo.setList(Steueroptionen.lotterieDatumOptions);
		}
	}

	private PositionType selectedType() {
		return PositionType.fromCode(radioGroup.getSelectedValue());
	}

	/**
	 * Initialisieren der Bildmaske
	 */
	@Override
	public final void einrichten() {
		helpNr = 146;

		// Requires the record to carry a type whose code matches one of the three buttons.
		radioGroup.getButton(position.getType().getCode()).setSelected(true);

		// The list is loaded before the stored event is looked up, so setSelectedId can find that
		// id in the combo.
		updateEventList(position.getType());

		Item event = null;

		if (position.getType() == PositionType.AUSLAND) {
			event = Steueroptionen.lotterieZiehungOptions
					.findById(((VirtualPosition) position).eventId);
		} else if (position.getType() == PositionType.GESCHICK) {
			event = Steueroptionen.geldwertOptions
					.findById(((VirtualPosition) position).eventId);
		} else {
			event = Steueroptionen.lotterieDatumOptions
					.findById(((VirtualPosition) position).eventId);
		}

		// An id not found in the list leaves the combo selection as setList left it. The
		// description is filled only after setSelectedId, so a combo event whose handler clears
		// the field cannot wipe the loaded text.
		if (event != null) {
			eventCombo.setSelectedId(event.getId());
			if (event.getId() == GameType.UEBRIGE.getId())
				descriptionField.setText(position.getDescription());
			if (event.getId() == GameType.ONLINE_SPIELBANKEN.getId())
				stakeField.setValue(position.getStake());
		}
		dateField.setText(position.getDate());
		amountField.setValue(position.getAmount());
		stakeField.setValue(position.getStake());

		// Seeded after the programmatic selection, so the first user click on the same type does
		// not reload the list.
		radioGroup.lastSelected = radioGroup.getSelectedButton();
		updateVisibility();

	}

	/**
	 * Abrechnen der Bildmaske
	 */
	@Override
	public final boolean abrechnen() {
		((VirtualPosition) position).eventId = (byte) eventCombo
				.getSelectedId();
		position.setDate(dateField.getText());
		position.setAmount(amountField.getValue());
		position.setStake(stakeField.getValue());
		// Only INLAND maps to TaxKind.INLAND; both AUSLAND and GESCHICK are stored with
		// TaxKind.AUSLAND.
		position.setType(PositionType.fromCode(radioGroup.getSelectedValue()));
		position.setTaxKind(position.getType() == PositionType.INLAND ? TaxKind.INLAND
				: TaxKind.AUSLAND);
		// A description is kept only for the other-event case, so text left in a hidden field is
		// not stored.
		if (((VirtualPosition) position).eventId != GameType.UEBRIGE.getId())
			position.setDescription("");
		else
			position.setDescription(descriptionField.getText());

		// The record is already updated at this point, so it keeps the new values even when
		// validation fails and false is returned.
		boolean valid;
		// The description field is validated only for the other-event case; in every other case a
		// null entry takes its place in the array.
		valid = new FormValidator(new Validatable[] {
				eventCombo,
				dateField,
				amountField,
				eventCombo.getSelectedId() == GameType.UEBRIGE.getId() ? descriptionField
						: null }).validate();
		// Extra rule for online casino winnings: the stake may not exceed the amount. With amount
		// 100 and stake 150 a notice is shown and false is returned; equal values pass.
		if (valid
				&& ((VirtualPosition) position).eventId == GameType.ONLINE_SPIELBANKEN
						.getId()
				&& position.getAmount() < position.getStake()) {
			MessageDialog
					.showNoticeDefault("Die Einsatzkosten d\u00fcrfen den Gewinn nicht \u00fcbersteigen");
			return false;
		}
		return valid;
	}

	private void updateVisibility() {
		// Both flags come from the combo's current id, so the description and stake rows follow
		// the event rather than the type.
		boolean otherEvent = eventCombo.getSelectedId() == GameType.UEBRIGE
				.getId();
		boolean onlineCasino = eventCombo.getSelectedId() == GameType.ONLINE_SPIELBANKEN
				.getId();
		descriptionLabel.setVisible(otherEvent);
		descriptionField.setVisible(otherEvent);
		stakeLabel.setVisible(onlineCasino);
		stakeField.setVisible(onlineCasino);
		// The date label shows the selected event's abbreviation; if nothing is selected or the
		// cast fails, it falls back to the ZAHLENLOTTO entry of the domestic list.
		try {
			ComboItem ev = (ComboItem) eventCombo.getSelectedItem();
			dateLabel.setText(ev.abbreviation);
		} catch (Exception ex) {
			dateLabel.setText(((ComboItem) Steueroptionen.lotterieDatumOptions
					.findById(GameType.ZAHLENLOTTO.getId())).abbreviation);
		}
		// If the note cannot be built, for example because there is no selection or the id is
		// unknown, the previous note text stays.
		try {
			noteText.setText(buildNote(GameType.fromId(eventCombo
					.getSelectedId()), PositionType.fromCode(radioGroup
					.getSelectedValue())));
		} catch (Exception ex) {
			// ignore
		}
		// Repacks after rows were shown or hidden and the note changed length.
		smartPack();
	}

	@Override
	public final synchronized void smartPack() {
		// The panel is sized as if the note had fourteen lines, and then the real text is
		// restored, so switching between short and long notes does not make the panel jump in
		// size.
		String original = noteText.getText();
		// simulate maximum Size
		noteText.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n");
		super.smartPack();
		noteText.setText(original);
	}

	/**
	 * PositionsNamen
	 */
	@Override
	public final void setNames() {

		// Hauptname des Panels
		final String name = "Lotto";
		// Every component name below uses this panel name as its prefix, followed by a dot.
		this.setName(name);

		// Komponenten
		inlandButton.setName(name + ".Inl\u00e4ndisch");
		abroadButton.setName(name + ".Ausl\u00e4ndisch");
		eventCombo.setName(name + ".Veranstaltung");
		dateField.setName(name + ".Datum");
		amountField.setName(name + ".Betrag");
		descriptionField.setName(name + ".Bezeichnung");
		noteText.setName(name + ".Hinweis1");
	}
}
