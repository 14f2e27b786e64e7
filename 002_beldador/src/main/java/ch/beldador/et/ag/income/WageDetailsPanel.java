package ch.beldador.et.ag.income;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.Texts;
import ch.beldador.et.ag.utils.model.income.AllowanceIncome;
import ch.beldador.et.ag.utils.data.records.TravelCostRecord;
import ch.beldador.et.ag.utils.data.TaxData.Accounts;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData.CivilStatus;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.panels.TabbedPanel;
import ch.beldador.et.lib.panels.ActionSets;

/**
 * The panel for entering data of employed employees.
 */
public abstract class WageDetailsPanel extends TabbedPanel<
		AllowanceIncome> {
	
	
	/**
	 * Selects the female person
	 */
	private final RadioButton femaleRadio,
	/**
	 * Selects the male person
	 */
	maleRadio;
	
	/**
	 * Can contain {@link #maleRadio} and {@link #femaleRadio}.
	 */
	RadioGroup genderGroup = new RadioGroup();
	
	/**
	 * Has an etched border and contains the controls to choose the person.
	 */
	private final JPanel genderPanel;
	/**
	 * The date field that is the last day the person was employed for.
	 */
	private final DateField toDate = new DateField();
	/**
	 * A label that is placed left to {@link #toDate}.
	 * Just a label that contains the word "bis" ("to").
	 */
	private final JLabel toLabel = new JLabel("bis");
	
	/**
	 * The date field that is the first day the person was employed for.
	 */
	private final DateField fromDate = new DateField()
	{
		@Override
		public void fill()
		{
			setText(getMinDate());
		}
	};
	/**
	 * A label that is placed left to {@link #fromDate}.
	 * Just a label that contains the word "von" ("from").
	 */
	private final JLabel fromLabel = new JLabel("von");
	
	/**
	 * Has an etched border and contains a {@link DateField} that displays the
	 * first day the person was employed, another {@link DateField} that displays
	 * the last day and two {@link JLabel}s that precede these both date fields.
	 */
	private final JPanel datePanel = new JPanel();
	/** The panel that contains the gender and date panels. */
	private final JPanel mainPanel;
	
	/** Reference to this panel. */
	WageDetailsPanel self;
	/**
	 * The notebook tab that contains the inputs for the meals.
	 */
	protected MealSection mealSection;
	/**
	 * The notebook tab that contains the inputs for the travelling.
	 */
	protected TravelSection travelSection;
	/**
	 * The notebook tab that contains the work and shift days.
	 */
	protected MealAllowancePanel dayCountSection;
	protected WeeklyStayPanel lunchSection;
	protected EmployeeStockPanel otherSection;
	
	boolean warnedAboutChange = false;
	
	/**
	 * Creates a new panel that allows to input data for employed employees.
	 * 
	 * @param mod
	 *            an instance of the {@linkplain #model} type
	 */
	public WageDetailsPanel(Object mod)
	{
		super(mod);
		
		setName("LohnDetails");
		self = this;
		
		// basic elements
		setLayout(new BorderLayout());
		add(tabs);
		
		// date fields
		String title = "Besch\u00e4ftigungsdauer im Jahr 20##";
		fromDate.setToolTipText(title);
		toDate.setToolTipText(title);
		
		fromDate.setRange(AppSettings.getPeriodStart(), AppSettings.getYearEnd());
		fromDate.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				onDateFocusLost(e);
			}
		});
		toDate.setRange(AppSettings.getPeriodStart(), AppSettings.getYearEnd());
		toDate.addFocusListener(new FocusAdapter()
		{
			
			@Override
			public void focusLost(FocusEvent e)
			{
				onDateFocusLost(e);
			}
			
		});
		
		// panel with date fields
		datePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		FlowLayout DELayout = new FlowLayout();
		DELayout.setAlignment(FlowLayout.LEFT);
		datePanel.setLayout(DELayout);
		datePanel.add(fromLabel);
		datePanel.add(fromDate);
		datePanel.add(toLabel);
		datePanel.add(toDate);
		
		// panel with gender controls
		genderPanel = new JPanel();
		genderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		FlowLayout GLayout = new FlowLayout();
		GLayout.setAlignment(FlowLayout.LEFT);
		genderPanel.setLayout(GLayout);
		
		
		maleRadio = new RadioButton();
		maleRadio.setValue((byte) 0);
		maleRadio.setText(ch.beldador.et.tax.utils.AppSettings.PERSON_TYPE_0);
		
		femaleRadio = new RadioButton();
		femaleRadio.setValue((byte) 1);
		femaleRadio.setText(ch.beldador.et.tax.utils.AppSettings.PERSON_TYPE_1);
		
		genderPanel.add(maleRadio);
		genderPanel.add(femaleRadio);
		
		genderGroup.add(maleRadio);
		genderGroup.add(femaleRadio);
		genderGroup.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				model.gender = genderGroup.getSelectedValue();
			}
		});
		
		// main panel
		mainPanel = new JPanel();
		mainPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridy = 0;
		c.gridx = 1;
		mainPanel.add(datePanel, c);
		
		c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1d;
		c.gridy = 0;
		c.gridx = 0;
		mainPanel.add(genderPanel, c);
		
		add(mainPanel, BorderLayout.NORTH);
		
		// verifiers
		new DateField.DateRangeVerifier(fromDate, toDate,
				"Das Datum des Arbeitsbeginns muss kleiner sein, als das " +
				"Datum des Arbeitsendes.\n" +
				"Welches Datum m\u00f6chten Sie \u00e4ndern?",
				"Arbeitsbeginn", "Arbeitsende");
	}
	
	@Override
	public void einrichten()
	{
		// everything except tabs, arranged from top to bottom
		
		// gender group
		maleRadio.setSelected(
				model.gender == 0 || !CivilStatus.isMarried());
		femaleRadio.setEnabled(CivilStatus.isMarried());
		femaleRadio.setSelected(CivilStatus.isMarried() &&
				model.gender == 1);
		
		
		// datePanel
		fromDate.setText(model.from);
		toDate.setText(model.to);
		
		// tabs
		tabs.setFocusable(false);
		layoutTabs();
		currentTab = (ActionSets) tabs.getSelectedComponent();
		contentPanel.add(currentTab);
		
		ActionSets[] allSections = new ActionSets[] {
				(ActionSets) mealSection, travelSection, dayCountSection,
				lunchSection, otherSection
		};
		
		for (int i = 0; i < allSections.length; i++) {
			if (allSections[i] == null)
				continue;
			allSections[i].einrichten(); // initializing
			allSections[i].setNames();
		}
		
		tabs.addChangeListener(new TabChangeListener());
		helpNr = currentTab.helpNr;
		maleRadio.requestFocusInWindow();
	}
	
	/**
	 * Forces the user to enter valid dates first before he/she
	 * can continue with the other notebook tabs.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		boolean success = true;
		if (tabs.getSelectedIndex() > 0) {
			if (!fromDate.getInputVerifier().shouldYieldFocus(fromDate)) {
				success = false;
				
			} else if (!toDate.getInputVerifier().shouldYieldFocus(toDate)) {
				success = false;
			}
			
			if (success && !areDatesValid()) {
				new MessageDialog(this,
						"F\u00fcllen Sie die beiden Felder von und bis aus, bevor Sie auf eine andere Seite wechseln.",
						"Fehler", 4, DialogListener.OK);
				success = false;
			}
			
			if (!success) {
				tabs.setSelectedIndex(0);
				fromDate.requestFocusInWindow();
			}
		}
		fromDate.setEnabled(tabs.getSelectedIndex() == 0);
		toDate.setEnabled(tabs.getSelectedIndex() == 0);
		if (success && currentTab != tabs.getSelectedComponent())
			super.stateChanged(e);
	}
	
	/**
	 * Exports the data into the {@linkplain #model model} instance and checks
	 * whether the information is valid.
	 * 
	 * @return {@code true} if the data is valid.
	 */
	@Override
	public boolean abrechnen()
	{
		model.from =
				fromDate.getText(); // copies dates into "model"
		model.to =
				toDate.getText();
		
		dirty = false;
		
		if (dayCountSection != null) {
			if (model.getWorkingDays() < dayCountSection.getTotalDays()) {
				MessageDialog.showNoticeDefault("Die Anzahl Arbeits- und " +
					"Schichttage \u00fcberschreiten die Arbeitsdauer.\n" +
					"Korrigieren Sie die Eingabe.");
				tabs.setTabEnabled(tabs.getTabIndex(dayCountSection), true);
				tabs.setSelectedComponent(dayCountSection);
				dayCountSection.workdaysField.requestFocusInWindow();
				return false;
			}
			
			dayCountSection.saveToModel();
			
			int beforePersons = 0, listIndex = -1;
			try {
				listIndex = this.listIndex;
			} catch (Exception e) {/* keep -1 if the parent is no detail dialog */}
			for (int i = 0; i < Accounts.incomes.size(); i++) {
				if (i == listIndex) continue;
				AllowanceIncome otherEmployed = Accounts.incomes.get(i);
				if (otherEmployed.gender == model.gender) {
					beforePersons += otherEmployed.workDays + otherEmployed.shiftDays;
				}
			}
			int total = (int) (beforePersons + (model.workDays + model.shiftDays));
			
			if (total > 999) {
				MessageDialog.showNoticeDefault("Die maximal m\u00f6gliche Anzahl Tage " +
						"f\u00fcr den Verpflegungsabzug wurde \u00fcberschritten. Es k\u00f6nnen " +
						"Total maximal 999 Arbeits- und Schichttage erfasst werden.");
				tabs.setTabEnabled(tabs.getTabIndex(dayCountSection), true);
				tabs.setSelectedComponent(dayCountSection);
				dayCountSection.workdaysField.requestFocusInWindow();
				return false;
			} else if (total > 220) {
				MessageDialog.showNoticeDefault("Im Normalfall wird mit 220 Tagen " +
						"gerechnet (Summe der erfassten Tage aller Erwerbst\u00e4tigkeiten " +
						"einer Person).\nDer Maximalabzug betr\u00e4gt CHF 3200.-.");
			}
		}
		
		if (model.trips.hasLunchTrip() && model.trips.getLunchTripCosts() > model.getMealDeduction()) {
			MessageDialog.showNoticeDefault("Die Kosten f\u00fcr die Heimfahrt \u00fcber Mittag "
					+ "sind h\u00f6her als der Verpflegungsabzug. Es wird nur der " +
					"tiefere Abzug ber\u00fccksichtigt.");
		}
		
		return areDatesValid() && super.abrechnen();
	}
	
	/**
	 * Checks whether both date fields hold valid dates.
	 * 
	 * @return {@code true} if both date fields verified successfully.
	 */
	public boolean areDatesValid() {
		FormValidator validator = new FormValidator(
				new Validatable[] {fromDate, toDate});
		
		return validator.validate();
	}
	
	/**
	 * Called if the user finished editing at least one of the date fields, this
	 * is {@link #fromDate} or {@link #toDate} or both.
	 * <p>
	 * The dates are copied into the model, the day count section gets the new
	 * number of days and trips with more days than that are marked.
	 * Only if both dates are set, both fields lose their yellow marking.
	 * 
	 * @param e
	 *            the focus event received by the date field
	 */
	protected void onDateFocusLost(FocusEvent e) {
		model.from = fromDate.getText(); // copies dates into "model"
		model.to = toDate.getText();
		
		int dayCount = model.getWorkingDays();
		boolean reCalculated = false;
		if (dayCountSection != null) {
			dayCountSection.setDays(dayCount);
			if (dayCountSection.getMaxDays() > dayCount)
				reCalculated = true;
		}
		
		for (int i = 0; i < model.trips.size(); i++) {
			TravelCostRecord trip = model.trips.get(i);
			if (trip.workdays > dayCount) {
				reCalculated = true;
				trip.setOutdated(true);
			}
		}
		if (reCalculated && !warnedAboutChange) {
			new MessageDialog(this,
					"Durch den Wechsel m\u00fcssen Sie die Arbeits- und Schichttage " +
					"(Verpflegung, Fahrtkosten) neu eingeben!",
					"Hinweis", 2, DialogListener.OK);
			warnedAboutChange = true;
		}
		if (fromDate.getText().length() > 0 && toDate.getText().length() > 0) {
			fromDate.notYellow();
			toDate.notYellow();
		}
	}
	
	@Override
	public void smartPack() {
		super.smartPack();
	}
	
	/**
	 * Lays out the tabs again.
	 */
	public void reloadTabs() {
		layoutTabs();
	}
	
	@Override
	public void setNames()
	{
		final String n = "Einkommen";
		setName(n);
		
		femaleRadio.setName(n + ".Person" + ".Frau");
		maleRadio.setName(n + ".Person" + ".Mann");
		fromDate.setName(n + "." + "Von");
		toDate.setName(n + "." + "Bis");
		
		tabs.setName(n + ".Tabs");
	}
	
	public MealSection getMealSection() {
		return mealSection;
	}
	
	public void setMealSection(MealSection s) {
		mealSection = s;
	}
}
