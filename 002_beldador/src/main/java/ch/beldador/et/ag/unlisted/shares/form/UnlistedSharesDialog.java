/*
 * Dialog for a holding in an unlisted company, built on BaseDialog's tabbed pane. The constructor
 * takes the base class's context as entry and, for the Raiffeisen type, sets variant 1. It then
 * creates the holding panel, the movements panel and the benefits panel, which all read and write
 * that same entry. addTabs puts the holding and movements panels into the pane.
 */
package ch.beldador.et.ag.unlisted.shares.form;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.aktieoption.MovementTablePanel;
import ch.beldador.et.ag.gui.assets.aktieoption.total.TotalPanel;
import ch.beldador.et.ag.gui.assets.aktieoption.total.ZuAbgangState;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.securities.positions.OptionPosition;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.BaseDialog;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * Maske einer Beteiligung an einer nicht kotierten Gesellschaft (auch Raiffeisenbankanteilschein), im
 * Wertschriftenverzeichnis: Registerkarten "Beteiligung" ({@link UnlistedSharesPanel}), "Zu-/Abgänge" und, bei
 * inländischen Beteiligungen, "weitere geldw. Leistungen".
 */
public class UnlistedSharesDialog extends BaseDialog<OptionPosition> {

	private static final long serialVersionUID = 1L;

	/** Grösse der Maske der Beteiligung und einer halben Zeile darin */
	static final Dimension PANEL = AppUtils.scaleDimension(650, 560);
	/**
	 * Half of PANEL's width, with a height of 1 before scaling.
	 */
	static final Dimension HALF_PANEL = AppUtils.scaleDimension(325, 1);

	final OptionPosition entry;
	/**
	 * Another name for the base dialog's tabbedPane; both refer to the same pane.
	 */
	final JTabbedPane tabs = tabbedPane;
	/** Angabe zur qualifizierten Beteiligung (bei Ertrag) */
	final ZuAbgangState yieldSelection = new ZuAbgangState();
	/**
	 * The yield table gets this dialog and the same yieldSelection object that the dialog holds.
	 */
	final TotalPanel yieldTable = new TotalPanel(this, yieldSelection);
	final BenefitsPanel benefitsPanel;
	final MovementsPanel overview;
	final UnlistedSharesPanel sharesPanel;

	public UnlistedSharesDialog(Object record) {
		super(record);
		// The panels created below all work on this one entry object.
		entry = context;
		// The variant is set before sharesPanel is built, so that panel sees variant 1 from its
		// construction on.
		if (entry.type == SecurityType.WS_RAIFFEISEN)
			entry.variant = 1;	// Raiffeisenbankanteilschein
		// The inner panels read the entry field, so they are created only after entry has been
		// assigned; MovementsPanel passes it to its base.
		benefitsPanel = new BenefitsPanel();
		overview = new MovementsPanel();
		sharesPanel = new UnlistedSharesPanel(entry, this);
	}

	@Override
	protected void addTabs() {
		tabbedPane.addTab("Beteiligung", sharesPanel);
		tabbedPane.addTab("Zu-/Abgänge", overview);
	}

	@Override
	public void setNames() {
		setName("AktieNichtKodiert.Dialog");
		sharesPanel.setNames();
	}

	/** Zu-/Abgänge der Beteiligung, mit dem erfassten Bestand */
	class MovementsPanel extends MovementTablePanel {

		private static final long serialVersionUID = 1L;

		MovementsPanel() {
			super(entry);
		}

		/** zeigt den Bestand nach geänderter Anzahl neu */
		void recalculate() {
			// Rebuilds the whole view, which also recalculates the subtitle from the entry's
			// current count.
			einrichten();
		}

		@Override
		public String getAnzahlLabel() {
			return "Anzahl";
		}

		@Override
		public String getSubtitle() {
			// The count is read from the entry on each call and formatted with grouping and two
			// decimals.
			return "Zu-/Abgänge im Jahr " + AppSettings.getTaxYear() + ", Bestand " + AppSettings.getValueLabelSuffix()
					+ ": " + CompoLib.formatGrouped(entry.getCount(), 2);
		}

		@Override
		public int getDecimalPlaces() {
			// Two decimals, matching the fractional counts that the subtitle shows.
			return 2;
		}
	}

	/** geldwerte Leistung der Gesellschaft ohne Verrechnungssteuer (nur inländische Beteiligungen) */
	class BenefitsPanel extends ActionSets {

		private static final long serialVersionUID = 1L;

		/**
		 * The date is limited to the start and end of the tax period.
		 */
		final DateField dateField = new DateField(AppSettings.getPeriodStart(), AppSettings.getPeriodEnd());
		final NumField amountField = new NumField();
		final TextField descriptionField = new TextField();

		BenefitsPanel() {
			setLayout(new GridLayout(0, 2));
			add(new JLabel("Datum"));
			add(dateField);
			add(new JLabel("Betrag in CHF"));
			add(amountField);
			add(new JLabel("Art der Leistung"));
			add(descriptionField);
			amountField.setDecimals(2);
			amountField.setMin(0);
			descriptionField.setLength(30);
		}

		@Override
		public void einrichten() {
			// Fixed slots of the entry: labels[6] holds the date and values[9] holds the amount.
			// einrichten and abrechnen must use the same indexes.
			dateField.setText(entry.labels[6]);
			amountField.setValue(entry.values[9]);
			descriptionField.setText(entry.benefitText);
		}

		@Override
		public boolean abrechnen() {
			entry.labels[6] = dateField.getText();
			// abrechnen always returns true; no input on this panel blocks closing.
			entry.values[9] = amountField.getParsedValue(true);
			entry.benefitText = descriptionField.getText();
			return true;
		}
	}
}
