/*
 * A form panel for one training-cost statement: a person selector, a description field, a tabbed
 * entry area (travel, meal and training tabs) and a deduction block showing gross, third-party
 * contribution and net amounts. Screen values reach the shared data object through saveInput,
 * which writes this panel's own fields via storeValues and then the tabs via saveTabs. recalculate
 * runs saveInput and then reads gross and net back from the data into the two read-only fields.
 * Listeners set up in the constructor and in einrichten call recalculate whenever the person, a
 * tab entry or the contribution changes. abrechnen validates the whole form before handing over to
 * the tabs' own abrechnen.
 */
package ch.beldador.et.ag.gaps.training;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.deductions.WeiterbildungAufstellung;
import ch.beldador.et.lib.dialogs.DataPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * The panel edits the WeiterbildungAufstellung handed to the DataPanel constructor, which the
 * methods below reach as data.
 */
public class TrainingDialog extends DataPanel<WeiterbildungAufstellung> {
	private static final long serialVersionUID = -4138074113673002713L;
	
	protected final JPanel personTypePanel = new JPanel();
	protected final RadioGroup personGroup = new RadioGroup();
	private final RadioButton singlePersonRadio = new RadioButton();
	private final RadioButton partnerRadio = new RadioButton();
	
	protected final JPanel descriptionPanel = new JPanel();
	protected final JLabel descriptionLabel = new JLabel("Beschreibung");
	protected final TextField descriptionField = new TextField();
	/**
	 * Built in the constructor from the same data object, so this panel and the tabs write into
	 * one shared statement.
	 */
	protected final WeiterbildungTabs entryPanel;
	protected final JPanel deductionPanel = new JPanel();
	protected final JLabel deductionHintLabel = new JLabel("Aus- und Weiterbildungskosten (bitte Belege beilegen)");
	/**
	 * Disabled display of data.getGross(); only einrichten and recalculate set it.
	 */
	protected final NumField grossField = new NumField();
	protected final JLabel thirdPartyLabel = new JLabel("abzüglich Beiträge Dritter (Arbeitgeber usw.)");
	/**
	 * The only editable amount in the deduction block; losing focus triggers recalculate so the
	 * gross and net fields follow the typed contribution.
	 */
	protected final NumField deductionField = new NumField();
	protected final JLabel deductionLabel = new JLabel("Abzug");
	/**
	 * Disabled display of data.getNet(); it is refreshed together with grossField.
	 */
	protected final NumField netField = new NumField();

	public TrainingDialog(final WeiterbildungAufstellung daten) {
		super(daten);
		
		setLayout(new GridBagLayout());
		
		helpNr = 5;

		GridBagConstraints gbc_personPanel = new GridBagConstraints();
		gbc_personPanel.gridx = 0;
		gbc_personPanel.gridy = 0;
		gbc_personPanel.fill = GridBagConstraints.BOTH;
		gbc_personPanel.weightx = 1;
		personTypePanel.setBorder(createTitledBorder(""));
		this.add(personTypePanel, gbc_personPanel);
		personTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

		singlePersonRadio.setText(AppSettings.PERSON_TYPE_0);
		// The radio values 0 and 1 match the person type byte that storeValues writes: 0 when the
		// single-person radio is selected, 1 otherwise.
		singlePersonRadio.setValue((byte) 0);
		partnerRadio.setText(AppSettings.PERSON_TYPE_1);
		partnerRadio.setValue((byte) 1);
		personTypePanel.add(singlePersonRadio);
		personTypePanel.add(partnerRadio);
		
		personGroup.add(singlePersonRadio);
		personGroup.add(partnerRadio);
		
		// A person change re-stores the person type and refreshes the gross and net displays.
		personGroup.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				recalculate();
			}
		});
		
		GridBagConstraints gbc_descriptionPanel = new GridBagConstraints();
		gbc_descriptionPanel.gridx = 0;
		gbc_descriptionPanel.gridy = 1;
		gbc_descriptionPanel.fill = GridBagConstraints.BOTH;
		gbc_descriptionPanel.weighty = 0.0;
		gbc_descriptionPanel.weightx = 1.0;
		descriptionPanel.setBorder(createTitledBorder(""));
		add(descriptionPanel, gbc_descriptionPanel);
		descriptionPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc_descriptionLabel = new GridBagConstraints();
		gbc_descriptionLabel.gridx = 0;
		gbc_descriptionLabel.gridy = 0;
		gbc_descriptionLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_descriptionLabel.anchor = GridBagConstraints.WEST;
		gbc_descriptionLabel.weightx = 0.0;
		gbc_descriptionLabel.ipadx = 20; 
		descriptionPanel.add(descriptionLabel, gbc_descriptionLabel);
		
		GridBagConstraints gbc_descriptionField = new GridBagConstraints();
		gbc_descriptionField.gridx = 1;
		gbc_descriptionField.gridy = 0;
		gbc_descriptionField.fill = GridBagConstraints.HORIZONTAL;
		gbc_descriptionField.weightx = 1.0;
		gbc_descriptionField.anchor = GridBagConstraints.WEST;
		descriptionField.setLength(50);
		descriptionPanel.add(descriptionField, gbc_descriptionField);
		
		entryPanel = new WeiterbildungTabs(daten);
		GridBagConstraints gbc_entriesPanel = new GridBagConstraints();
		gbc_entriesPanel.gridx = 0;
		gbc_entriesPanel.gridy = 2;
		gbc_entriesPanel.fill = GridBagConstraints.BOTH;
		gbc_entriesPanel.weighty = 1.0;
		gbc_entriesPanel.weightx = 1.0;
		gbc_entriesPanel.insets = new Insets(0, 2, 0, 1);
		add(entryPanel, gbc_entriesPanel);
		// Only columnSelectionChanged on the training table's column model reacts; the other four
		// callbacks are intentionally empty so column add, move, remove and resize do nothing.
		entryPanel.trainingTab.table.getTableHeader().getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			
			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
				recalculate();
			}
			
			@Override
			public void columnRemoved(TableColumnModelEvent e) {
			}
			
			@Override
			public void columnMoved(TableColumnModelEvent e) {
			}
			
			@Override
			public void columnMarginChanged(ChangeEvent e) {
			}
			
			@Override
			public void columnAdded(TableColumnModelEvent e) {
			}
		});
		
		GridBagConstraints gbc_deductionPanel = new GridBagConstraints();
		gbc_deductionPanel.gridx = 0;
		gbc_deductionPanel.gridy = 3;
		gbc_deductionPanel.fill = GridBagConstraints.BOTH;
		gbc_deductionPanel.weighty = 0;
		gbc_deductionPanel.weightx = 1.0;
		deductionPanel.setBorder(createTitledBorder("Abzüge"));
		add(deductionPanel, gbc_deductionPanel);
		deductionPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc_deductionHintLabel = new GridBagConstraints();
		gbc_deductionHintLabel.gridx = 0;
		gbc_deductionHintLabel.gridy = 0;
		gbc_deductionHintLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_deductionHintLabel.anchor = GridBagConstraints.WEST;
		gbc_deductionHintLabel.weightx = 1.0;
		gbc_deductionHintLabel.ipadx = 20;
		deductionPanel.add(deductionHintLabel, gbc_deductionHintLabel);
		
		GridBagConstraints gbc_grossField = new GridBagConstraints();
		gbc_grossField.gridx = 1;
		gbc_grossField.gridy = 0;
		gbc_grossField.fill = GridBagConstraints.HORIZONTAL;
		gbc_grossField.anchor = GridBagConstraints.EAST;
		gbc_grossField.weightx = 0.0;
		grossField.setLength(12);
		grossField.setEnabled(false);
		deductionPanel.add(grossField, gbc_grossField);
		
		GridBagConstraints gbc_thirdPartyLabel = new GridBagConstraints();
		gbc_thirdPartyLabel.gridx = 0;
		gbc_thirdPartyLabel.gridy = 1;
		gbc_thirdPartyLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_thirdPartyLabel.anchor = GridBagConstraints.WEST;
		gbc_thirdPartyLabel.weightx = 1.0;
		gbc_thirdPartyLabel.ipadx = 20;
		deductionPanel.add(thirdPartyLabel, gbc_thirdPartyLabel);
		
		GridBagConstraints gbc_deductionField = new GridBagConstraints();
		gbc_deductionField.gridx = 1;
		gbc_deductionField.gridy = 1;
		gbc_deductionField.fill = GridBagConstraints.HORIZONTAL;
		gbc_deductionField.anchor = GridBagConstraints.EAST;
		gbc_deductionField.weightx = 0.0;
		deductionField.setLength(12);
		deductionField.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				recalculate();
			}
		});
		deductionPanel.add(deductionField, gbc_deductionField);
		
		GridBagConstraints gbc_deductionLabel = new GridBagConstraints();
		gbc_deductionLabel.gridx = 0;
		gbc_deductionLabel.gridy = 2;
		gbc_deductionLabel.fill = GridBagConstraints.HORIZONTAL;
		gbc_deductionLabel.anchor = GridBagConstraints.WEST;
		gbc_deductionLabel.weightx = 1.0;
		gbc_deductionLabel.ipadx = 20;
		deductionPanel.add(deductionLabel, gbc_deductionLabel);
		
		GridBagConstraints gbc_netField = new GridBagConstraints();
		gbc_netField.gridx = 1;
		gbc_netField.gridy = 2;
		gbc_netField.fill = GridBagConstraints.HORIZONTAL;
		gbc_netField.anchor = GridBagConstraints.EAST;
		gbc_netField.weightx = 0.0;
		netField.setLength(12);
		netField.setEnabled(false);
		deductionPanel.add(netField, gbc_netField);
	}

	/**
	 * Copies the stored statement into the widgets and hooks the tabs' controls to recalculate.
	 */
	@Override
	public void einrichten() {
		// The parent window is passed on before entryPanel.einrichten runs, so the tabs already
		// have it while setting themselves up.
		entryPanel.parentWin = parentWin;
		
		descriptionField.setText(data.getDescription());
		
		entryPanel.einrichten();
		
		// Single person is selected first as the default; the next line switches to partner only
		// when the stored type is exactly 1, so any other value shows as single person.
		singlePersonRadio.setSelected(true);
		// Partner can be chosen only when the civil status reports married.
		partnerRadio.setEnabled(TaxData.CivilStatus.isMarried());
		partnerRadio.setSelected(data.getPersonType() == 1);
		
		deductionField.setValue(data.getDeduction());
		grossField.setValue(data.getGross());
		netField.setValue(data.getNet());
		
		// These three listeners keep gross and net current as travel rows are selected, a meal
		// amount is left or a meal is added.
		entryPanel.travelTab.table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				recalculate();
			}
		});
		entryPanel.mealTab.getAmountField().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent event) {
				recalculate();
			}
		});
		entryPanel.mealTab.getAddButton().addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				recalculate();
				
			}
		});
		
	}
	
	/**
	 * Returns true only if the description validates, gross is not zero, the contribution does not
	 * exceed gross and the tabs' own abrechnen succeeds.
	 */
	@Override
	public boolean abrechnen() {
		
		// The training tab is prepared before anything is stored, so saveInput below picks up its
		// prepared state.
		entryPanel.trainingTab.prepare();
		
		// Warnings and disabled tabs from an earlier run are reset before the checks mark them
		// again.
		clearWarnings();
		boolean ok = true;

		// Data must reflect the screen before the gross and deduction checks read it.
		saveInput();		
		
		FormValidator validator = new FormValidator();
		// Only the description field goes through the form validator here; amounts are checked by
		// hand below.
		validator.fields = new Validatable[]{
				descriptionField
		};
		ok &= validator.validate();
		
		// With no costs at all, every tab is marked and disabled to point the user at missing
		// entries.
		if (data.getGross() == 0) {
			ok = false;
			entryPanel.travelTab.makeYellow();
			entryPanel.mealTab.showWarnings();
			entryPanel.trainingTab.showWarnings();
			entryPanel.tabs.disableTab(entryPanel.tabs.indexOfComponent(entryPanel.travelTab));
			entryPanel.tabs.disableTab(entryPanel.tabs.indexOfComponent(entryPanel.mealTab));
			entryPanel.tabs.disableTab(entryPanel.tabs.indexOfComponent(entryPanel.trainingTab));
		} 
		// Checked only when earlier checks passed, so at most one notice appears; e.g. gross 1000
		// with contribution 1200 shows the notice, moves focus to the contribution field and
		// fails, while equal amounts pass.
		if (ok && data.getGross() < data.getDeduction()) {
			MessageDialog.showNoticeDefault("Beträge Dritter dürfen die Gesamtkosten der Weiterbildung nicht überschreiten");
			deductionField.requestFocusInWindow();
			ok = false;
		}
		
		if (ok) {
			// Tabs validate last, only after this panel's checks have succeeded.
			ok &= entryPanel.abrechnen();
		}
		
		return ok;
	}
	
	/**
	 * Own fields are stored before the tabs are saved.
	 */
	public void saveInput() {
		storeValues();		
		entryPanel.saveTabs();
	}
	
	// Store UI elements in data
	public void storeValues() {
		data.setDescription(descriptionField.getText());
		// The field value is narrowed to int before storing.
		data.setDeduction((int)deductionField.getValue());
		// Anything other than the single-person radio being selected maps to person type 1.
		data.setPersonType((singlePersonRadio.isSelected()) ? (byte) 0 : (byte) 1);
	}
	
	/**
	 * Saves all input, then shows the gross and net the data reports afterwards.
	 */
	public void recalculate() {
		saveInput();
		grossField.setValue(data.getGross());
		netField.setValue(data.getNet());
	}
	
	/**
	 * Undoes the gross-zero branch of abrechnen: clears the marks on all three tabs and re-enables
	 * them.
	 */
	public void clearWarnings() {
		entryPanel.travelTab.notYellow();
		entryPanel.mealTab.hideWarnings();
		entryPanel.trainingTab.hideWarnings();
		entryPanel.tabs.enableTab(entryPanel.tabs.indexOfComponent(entryPanel.travelTab));
		entryPanel.tabs.enableTab(entryPanel.tabs.indexOfComponent(entryPanel.mealTab));
		entryPanel.tabs.enableTab(entryPanel.tabs.indexOfComponent(entryPanel.trainingTab));
	}
	
	
	/**
	 * Component names all share one prefix; the tabs name their own components.
	 */
	@Override
	public void setNames() {
		String componentName = "Weiterbildung.Main.Dialog";
		setName(componentName);
		
		descriptionField.setName(componentName + ".Beschreibung");
		grossField.setName(componentName + ".Betrag.Brutto");
		deductionField.setName(componentName + ".Betrag.Abzug");
		netField.setName(componentName + ".Betrag.Netto");

		singlePersonRadio.setName(componentName + ".Person.Einzelperson");
		partnerRadio.setName(componentName + ".Person.Partner");
		
		entryPanel.setNames();
	}

}
