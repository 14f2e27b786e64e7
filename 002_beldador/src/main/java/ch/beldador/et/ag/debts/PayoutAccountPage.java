/*
 * Builds the page where the user chooses where refunds are paid: keep the previous account or give
 * a new one, how the withholding-tax credit is refunded, and for a new account the IBAN, the
 * holder and, if needed, the holder's address. The constructor collects Swiss IBANs from the
 * security labels, lays out the sections and wires the listeners. einrichten loads the widgets
 * from AppContext.payoutInfo, and abrechnen writes them back and validates. The checkbox listeners
 * normally end in updateFieldStates, which keeps each group exclusive, drops hidden data only
 * after confirmation and decides which panels and IBAN input are visible.
 */
package ch.beldador.et.ag.debts;

import ch.beldador.logging.Log;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.ColumnLayout;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.combo.ComboBoxBase;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.buttons.DialogButtons.OkButton;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.IbanInput;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.ag.utils.data.TaxData.AppContext;
import ch.beldador.et.ag.utils.data.TaxData.CivilStatus;
import ch.beldador.et.ag.utils.model.securities.PayoutSettings;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.fields.CityField;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Several members used here, such as createTitledBorder, reloadBisher and helpNr, are inherited
 * rather than declared in this class.
 */
public class PayoutAccountPage extends ActionSets
{
    /**
     * payoutAsBefore and payoutNewAccount are a pair of which updateFieldStates lets at most one
     * stay selected; they are stored as payoutType 2 and 1.
     */
    private final CheckBox  payoutAsBefore		= new CheckBox();
	final CheckBox  payoutNewAccount			= new CheckBox();
	private final JPanel accountInfoPanel		= new JPanel();
	private final JPanel noticePanel			= new JPanel();
	/**
	 * Together with withholdingAsBefore these form one exclusive group through vstListener and map
	 * to withholdingType 1 (personal account), 3 (tax office) and 2 (as before).
	 */
	final CheckBox  withholdingToPersonalAccount	= new CheckBox();
	final CheckBox  withholdingToTaxOffice		= new CheckBox();
	private final JPanel withholdingPanel		= new JPanel();
	private final JLabel ibanLabel				= new JLabel();
	/**
	 * ibanField and ibanCombo share one grid cell and updateFieldStates shows exactly one of them;
	 * a combo selection is copied into the field, so abrechnen only reads ibanField.
	 */
	final IbanInput ibanField				= new IbanInput();	
	final ComboBoxBase<String> ibanCombo		= new ComboBoxBase<>();
	/**
	 * When selected, the IBAN is typed into ibanField instead of picked from the combo; it is
	 * forced on when no depot IBAN exists, and hidden and cleared for a holder other than the
	 * taxpayer.
	 */
	final CheckBox  accountInDepotCheckbox		= new CheckBox("Konto in Depot enthalten oder neu eröffnet");

	/**
	 * The four holder boxes act as one exclusive group through ownerListener and map to holderType
	 * 11, 0, 1 and 10; self, spouse and joint are only added to the panel for married taxpayers.
	 */
	final CheckBox  holderNotIdentical				= new CheckBox();
	final CheckBox  holderSelf					= new CheckBox();
	final CheckBox  holderSpouse				= new CheckBox();
	final CheckBox  holderJoint					= new CheckBox();
	private final JLabel nameLabel				= new JLabel();
	private final JLabel streetLabel				= new JLabel();
	private final JLabel postalCodeCityLabel		= new JLabel();
	private final TextField streetField			= new TextField();
	private final TextField postalCodeCityField	= new TextField();
	private final CityField postalCodeCityCombo	= new CityField();
	private final JPanel holderPanel			= new JPanel();
	/**
	 * Holds the address inputs for a holder other than the taxpayer; it is visible only while
	 * holderNotIdentical is selected.
	 */
	final JPanel holderDetailsPanel				= new JPanel();
	/**
	 * Index 0 is always the empty string, so selected index 0 means no account chosen; the other
	 * entries are security labels that are valid Swiss IBANs, in security order, with a label
	 * repeated once per security that carries it.
	 */
	final List<String> ibanChoices;

	/**
	 * The IBAN choices are built first because the combo model and updateFieldStates depend on
	 * them; then come the layout and the listeners.
	 */
	public PayoutAccountPage() 
	{
	    // The empty first entry lets the combo show no choice, and verifyAccount's index > 0 check
	    // relies on it being at index 0.
	    final ArrayList<String> ibans = new ArrayList<>();
	    ibans.add("");	        
	    for(final Security security : AppContext.securities)
		{
			try
			{
			    final String iban = security.label;
				// Labels that fail IBAN validation or lack the CH prefix are skipped, so non-Swiss
				// accounts never become choices.
				if(!IbanInput.isValidIban(iban) || !iban.startsWith("CH")) // only Swiss IBANs
					continue;
				ibans.add(iban);
			}
			catch (final Exception e) 
			{
				// A failing security is only logged; the list is still built from the remaining
				// ones.
				Log.error("Fehler in Wertschrift " + security, getClass(), e);
			}
		}
        ibanChoices = Collections.unmodifiableList(ibans);
        // These fields are declared further down next to verifyAccount and must be assigned here,
        // before the layout code below uses withholdingAsBefore and bottomPanel.
        ibanValid = false;
        withholdingAsBefore = new CheckBox();
        bottomPanel = new JPanel();
		final GridBagLayout gridBagLayout = new GridBagLayout();
		// The outer grid has one column stacking the request text (row 0), account info (row 1),
		// withholding choice (row 2) and notice (row 3); a filler further down takes the leftover
		// height.
		gridBagLayout.rowHeights = new int[] {0, 0, 0, 0, 0};
		gridBagLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 3.0};
		gridBagLayout.columnWeights = new double[] {1.0};
		setLayout(gridBagLayout);

		// A read-only, unfocusable text pane shows wrapped text without joining the tab order.
		final JTextPane warnung = new JTextPane();
		warnung.setBackground(null);
		warnung.setText("hinweis");
		warnung.setText("Wir bitten Sie, für Steuerrückerstattungen Ihr Konto anzugeben.");
		AppUtils.stylePane(warnung);
		warnung.setFocusable(false);
		warnung.setEditable(false);
		final GridBagConstraints gbc_lbl_aktien_wertschriften = new GridBagConstraints();
		gbc_lbl_aktien_wertschriften.insets = new Insets(0, 0, 5, 0);
		gbc_lbl_aktien_wertschriften.weightx = 1.0;
		gbc_lbl_aktien_wertschriften.fill = GridBagConstraints.HORIZONTAL;
		gbc_lbl_aktien_wertschriften.anchor = GridBagConstraints.NORTH;
		gbc_lbl_aktien_wertschriften.gridx = 0;
		gbc_lbl_aktien_wertschriften.gridy = 0;
		add(warnung, gbc_lbl_aktien_wertschriften);

		accountInfoPanel.setLayout(new GridBagLayout());
		final GridBagConstraints gbc_auszahlPanel = new GridBagConstraints();
		gbc_auszahlPanel.insets = new Insets(0, 0, 5, 0);
		gbc_auszahlPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_auszahlPanel.anchor = GridBagConstraints.NORTH;
		gbc_auszahlPanel.weightx = 1.0;
		gbc_auszahlPanel.gridx = 0;
		gbc_auszahlPanel.gridy = 1;
		add(accountInfoPanel, gbc_auszahlPanel);
		accountInfoPanel.setBorder(createTitledBorder("Ihre persönlichen Kontoangaben"));

		final GridBagConstraints gbc_btnAuszahlNeu = new GridBagConstraints();
		gbc_btnAuszahlNeu.anchor = GridBagConstraints.WEST;
		gbc_btnAuszahlNeu.weightx = 1.0;
		gbc_btnAuszahlNeu.gridy = 0;
		gbc_btnAuszahlNeu.gridx = 0;
		accountInfoPanel.add(payoutAsBefore, gbc_btnAuszahlNeu);
		payoutAsBefore.setText("wie bisher (gemäss Ausdruck Steuererklärung)");

		final GridBagConstraints gbc_btnNeuesIban = new GridBagConstraints();
		gbc_btnNeuesIban.anchor = GridBagConstraints.WEST;
		gbc_btnNeuesIban.gridy = 1;
		gbc_btnNeuesIban.gridx = 0;
		accountInfoPanel.add(payoutNewAccount, gbc_btnNeuesIban);
		payoutNewAccount.setText("neues Konto");

		noticePanel.setLayout(new GridBagLayout());
		final GridBagConstraints gbc_hinweisPanel = new GridBagConstraints();
		gbc_hinweisPanel.insets = new Insets(0, 0, 5, 0);
		gbc_hinweisPanel.fill = GridBagConstraints.BOTH;
		gbc_hinweisPanel.weightx = 1.0;
		gbc_hinweisPanel.gridx = 0;
		gbc_hinweisPanel.gridy = 3;
		add(noticePanel, gbc_hinweisPanel);
		noticePanel.setBorder(createTitledBorder("Hinweis"));

		final JTextPane hinweis = new JTextPane();
		hinweis.setBackground(null);
		hinweis.setText("hinweis");
		hinweis.setText("Bitte den entsprechenden Ausdruck auf dem Umschlagbogen resp. auf dem mit der Steuererklärung zugestellten Formular Wertschriftenverzeichnis kontrollieren und nötigenfalls neue Auszahladresse erfassen.\n\nBei ungenügenden Angaben erfolgt die Überweisung an die Finanzverwaltung.");
		hinweis.setFocusable(false);
		hinweis.setEditable(false);
		final GridBagConstraints gbc_hinweisTextPane = new GridBagConstraints();
		gbc_hinweisTextPane.weightx = 1.0;
		gbc_hinweisTextPane.fill = GridBagConstraints.BOTH;
		gbc_hinweisTextPane.anchor = GridBagConstraints.NORTHWEST;
		gbc_hinweisTextPane.gridx = 0;
		gbc_hinweisTextPane.gridy = 0;
		noticePanel.add(hinweis, gbc_hinweisTextPane);

		withholdingPanel.setLayout(new GridBagLayout());
		final GridBagConstraints gbc_vSTPanel = new GridBagConstraints();
		gbc_vSTPanel.insets = new Insets(0, 0, 5, 0);
		gbc_vSTPanel.fill = GridBagConstraints.BOTH;
		gbc_vSTPanel.weightx = 1.0;
		gbc_vSTPanel.gridx = 0;
		gbc_vSTPanel.gridy = 2;
		add(withholdingPanel, gbc_vSTPanel);
		withholdingPanel.setBorder(createTitledBorder("Wie wünschen Sie die Rückerstattung Ihres Verrechnungssteuer-Guthabens?"));

		final GridBagConstraints gbc_btnBisher = new GridBagConstraints();
		gbc_btnBisher.anchor = GridBagConstraints.WEST;
		gbc_btnBisher.insets = new Insets(0, 0, 0, 0);
		gbc_btnBisher.gridx = 0;
		gbc_btnBisher.gridy = 0;
		withholdingAsBefore.setText("wie bisher (gemäss Ausdruck Steuererklärung)");
		withholdingPanel.add(withholdingAsBefore, gbc_btnBisher);

		final GridBagConstraints gbc_btnFinanzverwaltung = new GridBagConstraints();
		gbc_btnFinanzverwaltung.insets = new Insets(0, 0, 0, 0);
		gbc_btnFinanzverwaltung.anchor = GridBagConstraints.WEST;
		gbc_btnFinanzverwaltung.gridy = 1;
		gbc_btnFinanzverwaltung.gridx = 0;
		withholdingPanel.add(withholdingToTaxOffice, gbc_btnFinanzverwaltung);
		withholdingToTaxOffice.setText("neu an Finanzverwaltung");

		final GridBagConstraints gbc_btnNeu = new GridBagConstraints();
		gbc_btnNeu.weightx = 1.0;
		gbc_btnNeu.anchor = GridBagConstraints.WEST;
		gbc_btnNeu.gridy = 2;
		gbc_btnNeu.gridx = 0;
		withholdingPanel.add(withholdingToPersonalAccount, gbc_btnNeu);
		withholdingToPersonalAccount.setText("neu an persönliches Konto");

		// Verwaltung des Auszahlungskontos

		holderPanel.setLayout(new GridBagLayout());
        // holderPanel sits below the two payout boxes inside accountInfoPanel and is shown only
        // while payoutNewAccount is selected.
        final GridBagConstraints gbc_holderPanel = new GridBagConstraints();
        gbc_holderPanel.anchor = GridBagConstraints.WEST;
        gbc_holderPanel.fill = GridBagConstraints.BOTH;
        gbc_holderPanel.weightx = 1.0;
        gbc_holderPanel.gridx = 0;
        gbc_holderPanel.gridy = 4;
        accountInfoPanel.add(holderPanel, gbc_holderPanel);
		final GridBagConstraints gbc_ibanField = new GridBagConstraints();
		gbc_ibanField.weightx = 0.0;
		gbc_ibanField.anchor = GridBagConstraints.WEST;
		gbc_ibanField.gridy = 0;
		gbc_ibanField.gridx = 1;
		gbc_ibanField.fill = GridBagConstraints.HORIZONTAL;
		// The field starts hidden; updateFieldStates later decides between it and the combo.
		ibanField.setVisible(false);
		ibanField.setDisplayLength(20);
		ibanCombo.setPreferredSize(ibanField.getPreferredSize());
		ibanField.setValidating(true);
		final GridBagConstraints gbc_hintField = new GridBagConstraints();
		gbc_hintField.gridy = 0;
		gbc_hintField.gridx = 2;
		final JLabel lblIbanStellig = new JLabel();
		lblIbanStellig.setText(" 21-stellig      (Bsp.: CH66 9876 5085 6116 6000 0)");
        holderPanel.add(lblIbanStellig, gbc_hintField);
		lblIbanStellig.setVisible(false);

		final GridBagConstraints gbc_btnKontoDesFmAngemeldeten_1 = new GridBagConstraints();
		gbc_btnKontoDesFmAngemeldeten_1.anchor = GridBagConstraints.WEST;
		gbc_btnKontoDesFmAngemeldeten_1.weightx = 1.0;
		gbc_btnKontoDesFmAngemeldeten_1.gridwidth = 5;
		gbc_btnKontoDesFmAngemeldeten_1.gridy = 1;
		gbc_btnKontoDesFmAngemeldeten_1.gridx = 0;
		gbc_btnKontoDesFmAngemeldeten_1.fill = GridBagConstraints.HORIZONTAL;
		final JPanel holderButtons = new JPanel();
		holderButtons.setBorder(createTitledBorder("Inhaber"));
		holderPanel.add(holderButtons, gbc_btnKontoDesFmAngemeldeten_1);
		holderButtons.setLayout(new ColumnLayout(0));
		// Spouse and joint options only apply to a married couple, so an unmarried taxpayer sees
		// holderNotIdentical alone; verifyAccount likewise drops the holder group for them.
		if(CivilStatus.isMarried()) 
		{
			holderSelf.setText(CivilStatus.TaxpayerAddress.getName().toString());
			holderButtons.add(holderSelf);
			holderSpouse.setText(CivilStatus.Spouse.getName().toString());
	        holderButtons.add(holderSpouse);
			holderJoint.setText("gemeinsam");
	        holderButtons.add(holderJoint);
		}
		holderNotIdentical.setText("Kontoinhaber nicht identisch mit steuerpflichtiger Person");
        holderButtons.add(holderNotIdentical);
		holderDetailsPanel.setLayout(new GridBagLayout());
		final GridBagConstraints gbc_nameLabel = new GridBagConstraints();
		gbc_nameLabel.anchor = GridBagConstraints.NORTHWEST;
		gbc_nameLabel.fill = GridBagConstraints.BOTH;
		gbc_nameLabel.gridy = 4;
		gbc_nameLabel.gridx = 0;
		gbc_nameLabel.insets = new Insets(0, 0, 0, 5);
		holderDetailsPanel.add(nameLabel, gbc_nameLabel);
		nameLabel.setText("Kontoinhaber");

		final GridBagConstraints gbc_lblStrasse = new GridBagConstraints();
		gbc_lblStrasse.anchor = GridBagConstraints.WEST;
		gbc_lblStrasse.gridy = 5;
		gbc_lblStrasse.gridx = 0;
		holderDetailsPanel.add(streetLabel, gbc_lblStrasse);

		final GridBagConstraints gbc_textField_2 = new GridBagConstraints();
		gbc_textField_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField_2.gridy = 4;
		gbc_textField_2.gridx = 1;
		holderDetailsPanel.add(streetField, gbc_textField_2);
		streetLabel.setText("Strasse ");

		final GridBagConstraints gbc_postOrtLabel = new GridBagConstraints();
		gbc_postOrtLabel.anchor = GridBagConstraints.WEST;
		gbc_postOrtLabel.gridy = 6;
		gbc_postOrtLabel.gridx = 0;
		postalCodeCityLabel.setText("PLZ/Ort");
		holderDetailsPanel.add(postalCodeCityLabel, gbc_postOrtLabel);

		final GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.fill = GridBagConstraints.HORIZONTAL;
		gbc_textField.gridy = 5;
		gbc_textField.gridx = 1;
		holderDetailsPanel.add(postalCodeCityField, gbc_textField);

		// The filler takes the spare width, so the address inputs keep their natural width instead
		// of stretching.
		final GridBagConstraints gbc_filler = new GridBagConstraints();
		gbc_filler.weightx = 1.0;
		gbc_filler.gridy = 5;
		gbc_filler.gridx = 2;
		holderDetailsPanel.add(new JPanel(), gbc_filler);

		final GridBagConstraints gbc_bankLagerCombo = new GridBagConstraints();
		gbc_bankLagerCombo.fill = GridBagConstraints.HORIZONTAL;
		gbc_bankLagerCombo.gridy = 6;
		gbc_bankLagerCombo.gridx = 1;
		holderDetailsPanel.add(postalCodeCityCombo, gbc_bankLagerCombo);

		// holderChoices stacks the IBAN row above the holder details in one column.
		final GridBagConstraints gbc_holderChoicesPanel = new GridBagConstraints();
		gbc_holderChoicesPanel.anchor = GridBagConstraints.NORTHWEST;
		gbc_holderChoicesPanel.gridwidth = 5;
		gbc_holderChoicesPanel.gridy = 2;
		gbc_holderChoicesPanel.gridx = 0;
		gbc_holderChoicesPanel.fill = GridBagConstraints.HORIZONTAL;
		final JPanel holderChoices = new JPanel();
		holderChoices.setBorder(createTitledBorder("Kontoinformationen"));
		holderChoices.setLayout(new ColumnLayout(0));
        holderPanel.add(holderChoices, gbc_holderChoicesPanel);
		
        final JPanel ibanPanel = new JPanel();
		ibanPanel.setLayout(new GridBagLayout());
		final GridBagConstraints gbc_ibanLabel = new GridBagConstraints();
		gbc_ibanLabel.anchor = GridBagConstraints.WEST;
		gbc_ibanLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_ibanLabel.gridy = 0;
		gbc_ibanLabel.gridx = 0;
		gbc_ibanLabel.insets = new Insets(0, 0, 0, 5);
		ibanPanel.add(ibanLabel, gbc_ibanLabel);
		ibanLabel.setText("IBAN");
		// The IBAN label takes the holder label's preferred size, so both labels are equally wide.
		ibanLabel.setPreferredSize(nameLabel.getPreferredSize());

		ibanCombo.setModel(new DefaultComboBoxModel<>(ibanChoices.toArray(new String[ibanChoices.size()])));
		ibanCombo.clearValue();
		// DefaultComboBoxModel reports a selection change as contentsChanged, so this listener
		// copies each picked IBAN into ibanField, turning a null selection into an empty text.
		// While the in-depot box is selected the field is typed by hand and is not overwritten.
		ibanCombo.getModel().addListDataListener(new ListDataListener()
		{
			@Override public void intervalRemoved(final ListDataEvent arg0)	{}
			@Override public void intervalAdded(final ListDataEvent arg0) 	{}
			@Override public void contentsChanged(final ListDataEvent e) 
			{
				if(accountInDepotCheckbox.isSelected()) 
				    return;
				final String selection = (String) ibanCombo.getSelectedItem();
				ibanField.setText(null == selection ? "" : selection);
			}			
		});

		final GridBagConstraints gbc_ibanPanel = new GridBagConstraints();
		gbc_ibanPanel.fill = GridBagConstraints.NONE;
		gbc_ibanPanel.anchor = GridBagConstraints.WEST;
		gbc_ibanPanel.gridy = 0;
		gbc_ibanPanel.gridx = 1;
		gbc_ibanPanel.weightx = 0.0;
		// Field and combo go into the same column 1 cell; only one is visible at a time.
		ibanPanel.add(ibanField, gbc_ibanPanel.clone());
	    ibanPanel.add(ibanCombo, gbc_ibanPanel.clone());
		gbc_ibanPanel.gridx++;
		gbc_ibanPanel.fill = GridBagConstraints.BOTH;
        ibanPanel.add(accountInDepotCheckbox, gbc_ibanPanel.clone());
		ibanField.setPreferredSize(new Dimension(241, 24));
        holderChoices.add(ibanPanel);

		holderChoices.add(holderDetailsPanel);

		final GridBagConstraints gbc_filler_1 = new GridBagConstraints();
		gbc_filler_1.weightx = 1.0;
		gbc_filler_1.fill = GridBagConstraints.BOTH;
		// A filler at a far column takes the spare width, keeping the IBAN controls left-aligned.
		gbc_filler_1.gridx = 100;
		gbc_filler_1.gridy = 0;
		ibanPanel.add(new JPanel(), gbc_filler_1);

		final GridBagConstraints gbc_filler_2 = new GridBagConstraints();
		gbc_filler_2.weighty = 1.0;
		gbc_filler_2.fill = GridBagConstraints.BOTH;
		gbc_filler_2.gridx = 0;
		gbc_filler_2.gridy = 100;
		// bottomPanel at row 100 with weighty 1 absorbs the vertical space, keeping the sections
		// packed at the top.
		add(bottomPanel, gbc_filler_2);

		addActionListeners();
		// On leaving any account input the account is validated without highlighting; reloadBisher
		// runs only when validity flips, e.g. from false to true after the last IBAN digit, and
		// ibanValid keeps the result for the next comparison.
		final FocusAdapter focusListener = new FocusAdapter()
		{
			@Override public void focusLost(final FocusEvent e)
			{
				final boolean valid = verifyAccount(false);
				if(valid != ibanValid) 
					reloadBisher();
				ibanValid = valid;
			}
		};
		ibanField.addFocusListener(focusListener);
        streetField.addFocusListener(focusListener);
        postalCodeCityField.addFocusListener(focusListener);
        postalCodeCityCombo.addFocusListener(focusListener);
        ibanCombo.addFocusListener(focusListener);
	}
	
    /**
     * Installs the listeners for all checkbox groups; each keeps its group exclusive and then lets
     * updateFieldStates recompute visibility.
     */
    private void addActionListeners()
    {
        // Toggling the in-depot box resets both IBAN inputs. updateFieldStates runs first so
        // visibility matches the new state; selecting index 0 then fires contentsChanged, which
        // writes an empty text into ibanField unless the box is now selected, and clearValue
        // empties the field either way.
        final ActionListener depot1Listener = new ActionListener()
        {
            @Override public void actionPerformed(final ActionEvent e)
            {
                updateFieldStates();
                ibanCombo.setSelectedIndex(0);
                ibanCombo.notYellow();
                ibanField.clearValue();
                ibanField.notYellow();
            }
        };
        accountInDepotCheckbox.addActionListener(depot1Listener);

		// Only a fresh selection of payoutAsBefore asks the user; answering No, or closing the
		// dialog before answering, switches the choice to a new account.
		final ActionListener auszahlListener = new ActionListener()
		{
			@Override public void actionPerformed(final ActionEvent ae) 
			{
				if(ae.getSource() == payoutAsBefore && payoutAsBefore.isSelected() && !askAccountInfoCorrect()) 
				{
				    payoutAsBefore.setSelected(false);
				    payoutNewAccount.setSelected(true);
				}
				updateFieldStates();
				reloadBisher();
			}
		};
		payoutNewAccount.addActionListener(auszahlListener);
		payoutAsBefore.addActionListener(auszahlListener);
		
		// Selecting one withholding box deselects the other two, and deselecting leaves none
		// chosen. Choosing the personal account also enables and selects a new payout account and
		// deselects the as-before payout.
		final ActionListener vstListener = new ActionListener() 
		{
			@Override public void actionPerformed(final ActionEvent ae) 
			{
				if(ae.getSource() == withholdingToPersonalAccount && withholdingToPersonalAccount.isSelected()) 
				{
					withholdingToTaxOffice.setSelected(false);
					withholdingAsBefore.setSelected(false);
					payoutNewAccount.setEnabled(true);
					payoutNewAccount.setSelected(true);
					payoutAsBefore.setSelected(false);
				}
				else if(ae.getSource() == withholdingToTaxOffice && withholdingToTaxOffice.isSelected()) 
				{
					withholdingAsBefore.setSelected(false);
					withholdingToPersonalAccount.setSelected(false);
				} 
				else if(ae.getSource() == withholdingAsBefore && withholdingAsBefore.isSelected()) 
				{
					withholdingToPersonalAccount.setSelected(false);
					withholdingToTaxOffice.setSelected(false);
				}
				// The current IBAN is checked with the field's own verifier; if invalid, a dialog
				// appears, focus returns to the field and the tax-office and as-before choices are
				// undone. The early return skips updateFieldStates and reloadBisher, so the
				// invalid IBAN must be fixed or deleted before switching.
				final InputVerifier inputVerifier = ibanField.getInputVerifier();
				if(!inputVerifier.verify(ibanField)) 
				{
					new MessageDialog(ibanField, 
							"Ungültige IBAN!\nBitte überprüfen Sie Ihre Eingabe.\n" +
							"Zum Wechsel muss die falsche Eingabe gelöscht werden.", "Ungültige Bankkontonummer", 4, DialogListener.OK);
					ibanField.requestFocusInWindow();
					withholdingToTaxOffice.setSelected(false);
					withholdingAsBefore.setSelected(false);
					return;
				} 
				else if(withholdingToPersonalAccount.isSelected() || withholdingToTaxOffice.isSelected() || withholdingAsBefore.isSelected()) 
				{
	                withholdingToPersonalAccount.notYellow();
                    withholdingToTaxOffice.notYellow();
                    withholdingAsBefore.notYellow();
				}
				updateFieldStates();
				reloadBisher();
			}
		};
		withholdingToPersonalAccount.addActionListener(vstListener);
		withholdingToTaxOffice.addActionListener(vstListener);
		withholdingAsBefore.addActionListener(vstListener);
		// Focusing the tax-office box does not run the current focus owner's InputVerifier first,
		// so a click on it reaches vstListener even when ibanField holds an invalid IBAN; the
		// listener then reports the problem itself.
		withholdingToTaxOffice.setVerifyInputWhenFocusTarget(false);

		// Makes the holder boxes exclusive while still allowing all to be deselected. Toggling
		// holderNotIdentical while an IBAN is entered needs a confirmed discard: declining
		// restores the box's previous state and stops, accepting clears the IBAN.
		final ActionListener ownerListener = new ActionListener() 
		{
			@Override public void actionPerformed(final ActionEvent ae) 
			{
				final CheckBox[] fmAuszahl = new CheckBox[] 
						{ 
							holderNotIdentical, holderSelf, holderSpouse, 
							holderJoint 
						};
				if(ae.getSource() == holderNotIdentical && ibanField.hasValue()) {
					if(!MessageDialog.confirmDiscardDefault()) {
						holderNotIdentical.setSelected(!holderNotIdentical.isSelected());
						return;
					}
					ibanField.clearValue();
				}
				// made is true only when the clicked box ended up selected; then highlighting is
				// removed from the whole group, while a deselection leaves it.
				boolean made = false;
				for(int i=0; i<fmAuszahl.length; i++) 
				{
					if(fmAuszahl[i] != ae.getSource()) fmAuszahl[i].setSelected(false);
					else if(fmAuszahl[i].isSelected()) made = true;
				}
				if(made) 
				{
					for(int i=0; i<fmAuszahl.length; i++) 
						fmAuszahl[i].notYellow();
				}
                updateFieldStates();
			}
		};
		holderNotIdentical.addActionListener(ownerListener);
		holderSelf.addActionListener(ownerListener);
		holderSpouse.addActionListener(ownerListener);
		holderJoint.addActionListener(ownerListener);

		// Both address inputs are limited to 30 characters.
		streetField.setMaxLength(30);
        postalCodeCityField.setMaxLength(30);
        
    }
    
    
	
	/**
	 * Shows a modal Yes/No dialog asking whether the account details printed on the envelope sheet
	 * are correct and returns true only for Yes. OK refuses to close until an answer is chosen, a
	 * double click on either answer chooses and closes at once, and closing the window keeps the
	 * last answer, false if none was given.
	 */
	protected boolean askAccountInfoCorrect()
	{
        final String question = "<html>Bitte überprüfen Sie Ihre persönlichen Kontoangaben auf dem Umschlagsbogen"
                + " (rechts unterhalb der Adresse). Sind sie korrekt bzw. vorhanden?</html>";
        final JDialog dialog = new JDialog(AbstractFraMain.getInstance());
        dialog.setIconImage(AbstractFraMain.getInstance().getIconImage());
        dialog.setTitle("Kontoangaben");
        dialog.setResizable(false);
        final Container contentPane = dialog.getContentPane();
        if(contentPane instanceof JComponent) ((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPane.setLayout(new BorderLayout(5, 5));
        final JPanel contentPanel = new JPanel();
        contentPane.add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));
        {
            final JLabel lblNewLabel = new JLabel(question);
            lblNewLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
            lblNewLabel.setPreferredSize(CompoLib.getHtmlSizeForWidth(question, AppUtils.scaleInt(400)));
            contentPanel.add(lblNewLabel);
        }
        final RadioButton noButton, yesButton;
        final JLabel noticeLabel = new JLabel("<html>Bitte erfassen Sie ein neues Konto.</html>");
        noticeLabel.setPreferredSize(CompoLib.getHtmlSizeForWidth(noticeLabel.getText(), AppUtils.scaleInt(400)));
        final JPanel rdbtnPanel = new JPanel();
        rdbtnPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        rdbtnPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        rdbtnPanel.setLayout(new BoxLayout(rdbtnPanel, BoxLayout.PAGE_AXIS));
        // The listeners are anonymous classes that can only capture effectively final locals, so
        // the answer lives in this mutable holder; it ends true only when the last answer was Yes.
        final AtomicBoolean confirmed = new AtomicBoolean(false);
        noButton = new RadioButton();
        yesButton = new RadioButton();
        // Shared by both answers: removes the highlighting set by OK, shows the new-account notice
        // only for No, and records the answer from the event source.
        final AbstractAction yesNoListener = new AbstractAction()
        {
            @Override public void actionPerformed(final ActionEvent e)
            {
                yesButton.notYellow();
                noButton.notYellow();
                noticeLabel.setVisible(noButton.isSelected());
                confirmed.set(e.getSource() == yesButton);
            }
        };
        // Each action deselects the other button first, so the two radio buttons behave as a group
        // without a ButtonGroup.
        final Action yesAction = new AbstractAction("Ja")
        {
            @Override public void actionPerformed(final ActionEvent e)
            {
                noButton.setSelected(false);
                yesNoListener.actionPerformed(e);
            }
        };
        noButton.setAction(new AbstractAction("Nein")
        {
            @Override public void actionPerformed(final ActionEvent e)
            {
                yesButton.setSelected(false);
                yesNoListener.actionPerformed(e);
            }
        });
        yesButton.setAction(yesAction);
        // a double click answers and closes the dialog
        final MouseAdapter yesNoDoubleClickListener = new MouseAdapter()
        {
            @Override public void mouseClicked(final MouseEvent e)
            {
                if(e.getClickCount() >= 2)
                {
                    confirmed.set(e.getSource() == yesButton);
                    dialog.setVisible(false);
                }
            }
        };
        noButton.addMouseListener(yesNoDoubleClickListener);
        yesButton.addMouseListener(yesNoDoubleClickListener);
        for(final JRadioButton rdbtn : Arrays.asList(yesButton, noButton))
        {
            rdbtnPanel.add(rdbtn);
            rdbtn.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        contentPanel.add(rdbtnPanel);
        contentPanel.add(noticeLabel);
        {
            final JPanel buttonPane = new JPanel(new BorderLayout(5, 5));
            contentPane.add(buttonPane, BorderLayout.SOUTH);
            {
                final OkButton okButton = new OkButton();
                buttonPane.add(okButton, BorderLayout.EAST);
                okButton.addActionListener(new ActionListener()
                {
                    @Override public void actionPerformed(final ActionEvent e)
                    {
                        // Because the actions keep at most one selected, equal states mean both
                        // are unselected; both answers are then highlighted and the dialog stays
                        // open.
                        final boolean noAnswerYet = !yesButton.isSelected() == !noButton.isSelected();
                        if(noAnswerYet)
                        {
                            yesButton.makeYellow();
                            noButton.makeYellow();
                            yesButton.requestFocusInWindow();
                            return;
                        }
                        dialog.setVisible(false);
                    }
                });
            }
        }
        // Packed while noticeLabel is still visible, so the fixed-size dialog already has room for
        // it when a No shows it again.
        dialog.pack();
        dialog.setLocationRelativeTo(payoutAsBefore.getParent());
        // Being modal, setVisible(true) blocks until OK or a double click hides the dialog; only
        // then is the answer read.
        dialog.setModal(true);
        noticeLabel.setVisible(false);
        dialog.setVisible(true);
        return confirmed.get();
	}

	/**
	 * Loads the page from AppContext.payoutInfo. accountInDepot is set before the IBAN so the
	 * combo's change listener, which fires on setSelectedItem, respects it. Holder boxes are only
	 * restored when payoutType is 1, and the address only for holderType 11; updateFieldStates
	 * then applies visibility to the loaded state.
	 */
	@Override
	public void einrichten() 
	{
        helpNr = 148;
		final PayoutSettings payoutInfo = AppContext.payoutInfo;
		payoutNewAccount.setSelected(payoutInfo.payoutType == 1);
		payoutAsBefore.setSelected(payoutInfo.payoutType == 2);
		withholdingToPersonalAccount.setSelected(payoutInfo.withholdingType == 1);
		withholdingToTaxOffice.setSelected(payoutInfo.withholdingType == 3);
		withholdingAsBefore.setSelected(payoutInfo.withholdingType == 2);
		accountInDepotCheckbox.setSelected(payoutInfo.accountInDepot);
		ibanField.setText(payoutInfo.iban);
		// An IBAN that is not one of the choices, e.g. one typed by hand, leaves the combo cleared
		// and lives only in ibanField.
		if(!"".equals(payoutInfo.iban) && ibanChoices.contains(payoutInfo.iban))
		    ibanCombo.setSelectedItem(payoutInfo.iban);
		if(payoutInfo.payoutType == 1) 
		{
			holderSelf.setSelected(payoutInfo.holderType == 0);
			holderSpouse.setSelected(payoutInfo.holderType == 1);
			holderJoint.setSelected(payoutInfo.holderType == 10);
			holderNotIdentical.setSelected(payoutInfo.holderType == 11);
		}
		if(holderNotIdentical.isSelected()) {
			streetField.setText(payoutInfo.street);
			postalCodeCityField.setText(payoutInfo.postalCodeCity);
			postalCodeCityCombo.setZip(payoutInfo.postalCode);
			postalCodeCityCombo.setCity(payoutInfo.city);
		}
		noticePanel.setVisible(true);
		updateFieldStates();
	}
	
	/**
     * Die Resultate des Bildschirms werden als Datensatz abgespeichert.
	 */
	@Override
	public boolean abrechnen() 
	{
        // Payout and withholding codes are only overwritten when a box is selected, so with none
        // selected the previous code stays; withholdingType becomes 0 when the securities carry no
        // withholding.
        final PayoutSettings payoutInfo = AppContext.payoutInfo;
		if(payoutNewAccount.isSelected()) payoutInfo.payoutType = 1;
		if(payoutAsBefore.isSelected()) payoutInfo.payoutType = 2;
		if(AppContext.securities.hasWithholding()) {
	        if(withholdingToPersonalAccount.isSelected()) payoutInfo.withholdingType = 1;
	        if(withholdingAsBefore.isSelected()) payoutInfo.withholdingType = 2;
	        if(withholdingToTaxOffice.isSelected()) payoutInfo.withholdingType = 3;
		} else {
		    payoutInfo.withholdingType = 0;
		}
		payoutInfo.accountInDepot = accountInDepotCheckbox.isSelected();
		payoutInfo.iban = ibanField.getText();

		// With no holder box selected holderType stays 0, the same code as the taxpayer; an
		// unmarried taxpayer who leaves holderNotIdentical unchecked is stored that way.
		payoutInfo.holderType = 0;
		if(holderSpouse.isSelected()) payoutInfo.holderType = 1;
		else if(holderJoint.isSelected()) payoutInfo.holderType = 10;
		else if(holderNotIdentical.isSelected()) payoutInfo.holderType = 11;
		// The address is stored whatever the holder choice; updateFieldStates clears it when the
		// details are hidden and the discard is confirmed.
		payoutInfo.street = streetField.getText();
		payoutInfo.postalCodeCity = postalCodeCityField.getText();
		payoutInfo.postalCode = postalCodeCityCombo.getZip();
		payoutInfo.city = postalCodeCityCombo.getCity();
		// The result is the validation outcome; errors are highlighted and focused unless the
		// HISTORY action set is active.
		return verifyAccount(!ActionSets.isActionSet(ActionId.HISTORY));
	}
	
	/**
	 * Reconciles data and visibility after a choice changes. Hidden data is dropped only when
	 * empty or after the user confirms; declining reverts the choice instead, re-selecting
	 * payoutNewAccount or switching to holderNotIdentical so the data stays visible. Visibility is
	 * computed after these corrections so it matches the final box states.
	 */
	void updateFieldStates()
	{
		final boolean noBank = !payoutNewAccount.isSelected();
		// Leaving the new account clears the holder panel, both IBAN inputs and the
		// personal-account withholding choice; with nothing entered, no question is asked.
		if(noBank) 
		{
			if((CompoLib.isAllClear(holderPanel) && withholdingToPersonalAccount.isClear()) || MessageDialog.confirmDiscardDefault()) {
				CompoLib.clearAllIn(holderPanel);
				ibanCombo.clearValue();
				ibanField.clearValue();
                withholdingToPersonalAccount.clearValue();
			}
			else payoutNewAccount.setSelected(true);
		}
		boolean andereInhaberIPerson = holderNotIdentical.isSelected();
		// When the taxpayer holds a new account picked from the combo the address details are
		// hidden, so a typed address is discarded after confirmation, or kept by switching to
		// holderNotIdentical.
		if(!andereInhaberIPerson && payoutNewAccount.isSelected() && !accountInDepotCheckbox.isSelected())
		{
			if(!CompoLib.isAllClear(holderDetailsPanel) && !MessageDialog.confirmDiscardDefault()) 
			{
				holderSelf.setSelected(false);
				holderSpouse.setSelected(false);
				holderJoint.setSelected(false);
				holderNotIdentical.setSelected(true);
				andereInhaberIPerson = true;
			} 
			else
			{
				CompoLib.clearAllIn(holderDetailsPanel);
			}
		}
		// Size 1 means only the empty entry at index 0 exists.
		if(ibanChoices.size() == 1 && payoutNewAccount.isSelected() )
		{
		    assert ibanChoices.get(0).isEmpty(); 
    		if(payoutNewAccount.isSelected())
    		{
    		    // no accounts in depot: the account has to be entered manually
    		    accountInDepotCheckbox.setSelected(true);
    		}
		}
		holderDetailsPanel.setVisible(andereInhaberIPerson);
		holderDetailsPanel.setVisible(andereInhaberIPerson);
        // A different holder always types the IBAN, so the in-depot box is hidden and cleared;
        // with the lines below, ibanField is visible exactly when the combo is not.
        accountInDepotCheckbox.setVisible(!andereInhaberIPerson);
        if(andereInhaberIPerson)
            accountInDepotCheckbox.clearValue();
        final boolean inDepot = accountInDepotCheckbox.isSelected();
        ibanCombo.setVisible(!andereInhaberIPerson && !inDepot);
        // Keeps the combo in step with a typed or loaded IBAN; the resulting change event at most
        // writes the same text back into ibanField.
        if(ibanCombo.isEnabled() && ibanField.hasValue())
            ibanCombo.setSelectedItem(ibanField.getText());
        ibanField.setVisible(andereInhaberIPerson || inDepot );
        withholdingPanel.setVisible(AppContext.securities.hasWithholding());   
		holderPanel.setVisible(payoutNewAccount.isSelected()); 
		noticePanel.setVisible(payoutAsBefore.isSelected() || withholdingAsBefore.isSelected());
		// These four lines keep the payout boxes exclusive: a selected as-before disables and
		// deselects new account, and a selected new account disables as-before. Trace with both
		// selected: new account is disabled and deselected, so as-before is enabled again and
		// stays selected; with neither selected, both stay enabled.
		payoutNewAccount.setEnabled(!payoutAsBefore.isSelected());
		payoutNewAccount.setSelected(payoutNewAccount.isSelected() && payoutNewAccount.isEnabled());
		payoutNewAccount.notYellow();
		payoutAsBefore.setEnabled(!payoutNewAccount.isSelected());
		payoutAsBefore.setSelected(payoutAsBefore.isSelected() && payoutAsBefore.isEnabled());
		payoutAsBefore.notYellow();
	}
	
    /**
     * Last validity seen by the focus listener; it starts false, so the first valid account
     * triggers reloadBisher.
     */
    boolean ibanValid;
	/**
	 * Declared here but created in the constructor before the layout uses it.
	 */
	private final CheckBox  withholdingAsBefore;
    private final JPanel bottomPanel;

    /**
     * Builds a FormValidator over the page's inputs and returns its result. The withholding group
     * is null when the securities carry no withholding, and the holder group when the taxpayer is
     * unmarried or no new account is chosen. The IBAN is checked through ibanField when visible,
     * otherwise through whether the combo selection lies past the empty entry at index 0.
     * markErrors switches highlighting and focusing of the first error together.
     */
    boolean verifyAccount(final boolean markErrors) 
	{
		final FormValidator formValidator = new FormValidator();
		formValidator.groups = new Validatable[][] {
                { payoutNewAccount, payoutAsBefore },
		        AppContext.securities.hasWithholding() ? new  Validatable[] { withholdingAsBefore, 
		                withholdingToPersonalAccount, withholdingToTaxOffice } : null, 
		        (!CivilStatus.isMarried() || !payoutNewAccount.isSelected()) ? null : new Validatable[] { 
		        holderSelf, holderSpouse, holderJoint, holderNotIdentical },
		};
		formValidator.conditionalGroups = new Validatable[][] { { holderNotIdentical, streetField, postalCodeCityField, postalCodeCityCombo },
            { payoutNewAccount, ibanField.isVisible() ? ibanField : FormValidator.conditional(ibanCombo.getSelectedIndex() > 0) },
		};
		formValidator.highlight = markErrors;
		formValidator.focusFirstError = markErrors;
		final boolean valid = formValidator.validate();
		// When payoutNewAccount has a value, both IBAN inputs are highlighted, whichever one is
		// visible.
		if(markErrors && !valid && payoutNewAccount.hasValue())
		{
		    ibanField.makeYellow();
		    ibanCombo.makeYellow();
		}
		return valid;
	}
	
	/**
	 * Gives the page and each input a dotted name under the "Auszahlung." prefix.
	 */
	@Override
	public void setNames() {
		final String name = "Auszahlung";
		setName(name);
		final String verrIban = name + ".";
		payoutAsBefore.setName(verrIban + "Auszahl.WieBisher");
		payoutNewAccount.setName(verrIban + "Auszahl.NeuAn");
		withholdingToPersonalAccount.setName(verrIban + "Vst.NeuAn");
		withholdingAsBefore.setName(verrIban + "Vst.WieBisher");
		withholdingToTaxOffice.setName(verrIban + "Vst.Finanzverwaltung");
		ibanField.setName(verrIban + "Kontonummer");
		ibanCombo.setName(verrIban + "Kontonummer" + ".Combo");
		holderNotIdentical.setName(verrIban + "Inhaber.NichtIdentisch");
		holderSelf.setName(verrIban + "Inhaber.Erfasser");
		holderSpouse.setName(verrIban + "Inhaber.Ehepartner");
		holderJoint.setName(verrIban + "Inhaber.Gemeinsam");
		streetField.setName(verrIban + "Name");
		postalCodeCityField.setName(verrIban + "Strasse");
		postalCodeCityCombo.setName(verrIban + "PLZOrt");
	}
}
