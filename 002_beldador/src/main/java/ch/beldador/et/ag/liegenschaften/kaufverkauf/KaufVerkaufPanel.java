/*
 * Builds a Swing form for the purchase and sale details of a property record: ownership, origin,
 * acquisition and disposal dates with their reasons and prices, and the second-home and
 * agricultural flags. The constructor lays out up to seven rows in a GridBagLayout and then wires
 * listeners through the PropertyDialog controller. einrichten copies the controller's
 * PropertyRecord into the controls, and abrechnen validates them and writes them back, returning
 * false before touching the record when a check fails. Radio selections map to byte codes: 0, 10
 * and 1 for ownership, 1 to 3 for each reason, and 0 when the matching date is empty. Public show,
 * hide and update methods keep the reason and price panels in step with the dates and the chosen
 * reasons.
 */
package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.ComboItem;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.data.TaxData.AppContext;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.data.securities.OriginList;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ActionSets subclass: einrichten fills the controls from the record, abrechnen checks and stores
 * them, and setNames gives every input a dotted name.
 */
public class KaufVerkaufPanel extends ActionSets {
	
	//***** Variablen *****
	protected PropertyDialog controller;
	protected Inheritance herkunftRecord;

	//Gruppen
	private final RadioGroup zweitwohnungGroup = new RadioGroup();
	private final RadioGroup artGroup = new RadioGroup();

	/**
	 * Holds the three ownership buttons; the constructor enumerates this group to label the
	 * buttons and add them to the panel, so the order they are added here is their order on
	 * screen.
	 */
	private final RadioGroup eigentumGroup = new RadioGroup();
	
	private final RadioGroup antrittGroup = new RadioGroup();
	private final RadioGroup aufgabeGroup = new RadioGroup();						

	//restliche Objekte
	private final JPanel eigentumPanel = new JPanel();
	/**
	 * The byte given to each ownership button is both the key for its label text and the code
	 * getEigentumCode returns: 0 for Erfasser, 10 for Gemeinsam, 1 for Ehepartner.
	 */
	private final RadioButton erfasserRadio = new RadioButton((byte) 0);
	private final RadioButton gemeinsamRadio = new RadioButton((byte) 10);
	private final RadioButton ehepartnerRadio = new RadioButton((byte) 1);
	
	private final JPanel herkunftPanel = new JPanel();
	/**
	 * Its list is picked in the constructor, and it is placed on screen only when the origin row
	 * is built.
	 */
	private final IdComboBox herkunftBox = new IdComboBox();
	
	private final JPanel kaufVerkaufPanel = new JPanel();
	/**
	 * Package-private. When it is selected, abrechnen and the date focus listener validate the
	 * date pair.
	 */
	final CheckBox kaufVerkaufCheck = new CheckBox();
	
	private final JLabel antrittLabel = new JLabel();
	private final DateField antrittField = new DateField();
	private final JLabel aufgabeLabel = new JLabel();
	private final DateField aufgabeField = new DateField();
	
	private final JPanel grundPanel = new JPanel();
	
	private final JPanel antrittGrundPanel = new JPanel();
	/**
	 * getAntrittGrund maps these three buttons to codes 1, 2 and 3.
	 */
	private final RadioButton kaufRadio = new RadioButton();
	private final RadioButton erbschaftRadio = new RadioButton();
	private final RadioButton schenkungRadio = new RadioButton();
	
	private final JPanel kaufpreisPanel = new JPanel();
	private final JLabel kaufpreisLabel = new JLabel();
	private final NumField kaufpreisInput = new NumField();

	private final JPanel aufgabeGrundPanel = new JPanel();
	/**
	 * getAufgabeGrund maps Verkauf, Schenkung and Erbteilung to codes 1, 2 and 3.
	 */
	private final RadioButton verkaufRadio = new RadioButton();
	private final RadioButton aufgabeSchenkungRadio = new RadioButton();
	private final RadioButton erbteilungRadio = new RadioButton();
	
	private final JPanel verkaufspreisPanel = new JPanel();
	private final JLabel verkaufspreisLabel = new JLabel();
	private final NumField verkaufspreisInput = new NumField();

	private final JPanel zweitwohnungPanel = new JPanel();
	private final RadioButton jaRadio = new RadioButton();
	private final RadioButton neinRadio = new RadioButton();
	
	private final JPanel artPanel = new JPanel();
	private final RadioButton landwirtschaftRadio = new RadioButton();
	private final RadioButton nichtLandwirtschaftRadio = new RadioButton();
	
	private final JPanel bottomPanel = new JPanel();
	
	/**
	 * One row holding both date fields. It is passed with a null first argument to FormValidator
	 * in abrechnen and in the focus listener.
	 */
	final Validatable[][] antrittAufgabeFields = new Validatable[][] {
		{ antrittField, aufgabeField }	
	};
	
	/**
	 * Checked in abrechnen only when Kauf is chosen and the acquisition date has a value.
	 */
	final Validatable[] kaufpreisFields = new Validatable[] {
		kaufpreisInput
	};
	
	/**
	 * Checked in abrechnen only when Verkauf is chosen and the disposal date has a value.
	 */
	final Validatable[] verkaufspreisFields = new Validatable[] {
		verkaufspreisInput
	};
	
	//***** Konstruktor *****
	
	public KaufVerkaufPanel(PropertyDialog controller) {
		
		// The controller must be stored before addListeners runs at the end of the constructor,
		// because every listener reads it.
		super();
		this.controller = controller;
		
		//***** Border hinzufuegen (Frames) *****
		eigentumPanel.setBorder(createTitledBorder("Eigentum"));
		// These two frames get an untitled border; the others get titled ones.
		kaufVerkaufPanel.setBorder(createTitledBorder());
		grundPanel.setBorder(createTitledBorder());
		antrittGrundPanel.setBorder(createTitledBorder("Antrittsgrund"));
		aufgabeGrundPanel.setBorder(createTitledBorder("Grund der Aufgabe"));
		zweitwohnungPanel.setBorder(createTitledBorder("Zweitwohnung"));
		artPanel.setBorder(createTitledBorder("Art der Liegenschaft"));

		//***** Top Panel *****
		setLayout(new GridBagLayout());
		// Rows of the outer grid: 0 ownership, 1 origin (optional), 2 check box and dates, 3
		// reasons, 4 second home, 5 property type, 6 filler.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		add(eigentumPanel, gridBagConstraints);

		FlowLayout eigentumPanelLayout = new FlowLayout();
		eigentumPanelLayout.setVgap(0);
		eigentumPanelLayout.setAlignment(FlowLayout.LEFT);
		eigentumPanel.setLayout(eigentumPanelLayout);
		
		eigentumGroup.add(erfasserRadio);
		eigentumGroup.add(gemeinsamRadio);
		eigentumGroup.add(ehepartnerRadio);	
		
		// Sets each button's label from AppSettings.getPersonType using its byte value, then adds
		// the button to the panel in group order.
		for(Enumeration en = eigentumGroup.getElements(); en.hasMoreElements(); ) {
			
			RadioButton btn = (RadioButton) en.nextElement();
			btn.setText(ch.beldador.et.tax.utils.AppSettings.getPersonType(btn.getValue()));
			eigentumPanel.add(btn);
		}
		
		//Herkunft
		if(AppContext.inheritances.size() + AppContext.gifts.size() > 0 || controller.context != null) {

			// Reached only when AppContext has at least one inheritance or gift, or the controller
			// carries a context. Otherwise row 1 stays empty and the origin panel is never added.
			herkunftPanel.setBorder(createTitledBorder("Herkunft"));
			
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.gridx = 0;
			add(herkunftPanel, gridBagConstraints1);
			
			FlowLayout herkunftPanelLayout = new FlowLayout();
			herkunftPanelLayout.setVgap(0);
			herkunftPanelLayout.setAlignment(FlowLayout.LEFT);
			herkunftPanel.setLayout(herkunftPanelLayout);
			
			// A record that already has a positive origin gets the no-argument OriginList. Any
			// other record gets the list built with the byte argument 2.
			if (controller.getRecord().herkunft > 0) {
				herkunftBox.setList(new OriginList());

			} else {
				herkunftBox.setList(new OriginList((byte) 2));
			}
			
			//Wenn Panel von Context aufgerufen wird
			if (controller.context != null) {
				
				// With a context, both lists above are replaced by a single item built from the
				// context's id and full name, and the box is disabled. The origin is then fixed to
				// that entry.
				OriginList originList = new OriginList(new ComboItem[] {new ComboItem(controller.context.id, controller.context.firstName + " " + controller.context.lastName)});
				herkunftBox.setList(originList);
				herkunftBox.setEnabled(false);
			}
			
			herkunftPanel.add(new JLabel("von  "));
			herkunftPanel.add(herkunftBox);
		}
		
		// A fresh constraints object. The one declared inside the if block is out of scope here.
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridx = 0;
		add(kaufVerkaufPanel, gridBagConstraints1);
		
		FlowLayout kaufVerkaufPanelLayout = new FlowLayout();
		kaufVerkaufPanelLayout.setVgap(0);
		kaufVerkaufPanelLayout.setAlignment(FlowLayout.LEFT);
		kaufVerkaufPanel.setLayout(kaufVerkaufPanelLayout);

		//Kauf-Verkauf
		kaufVerkaufPanel.add(kaufVerkaufCheck);
		// The check box label ends with the year text from AppSettings.
		kaufVerkaufCheck.setText("Kauf/Verkauf in " + AppSettings.getYearText());
		
		kaufVerkaufPanel.add(antrittLabel);
		antrittLabel.setText("     Antritt");
		kaufVerkaufPanel.add(antrittField);
		// Both date fields take the same min and max dates from AppSettings.
		antrittField.setMinDate(AppSettings.getMinDate());
		antrittField.setMaxDate(AppSettings.getMaxDate());
		kaufVerkaufPanel.add(aufgabeLabel);
		aufgabeLabel.setText("     Aufgabe");
		kaufVerkaufPanel.add(aufgabeField);
		aufgabeField.setMinDate(AppSettings.getMinDate());
		aufgabeField.setMaxDate(AppSettings.getMaxDate());
		aufgabeField.setToolTipText("bei Aufgabe keine Zuweisung des Vermögensteuerwerts");

		//***** Grund Panel *****
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 3;
		add(grundPanel, gridBagConstraints2);
		
		// A one-by-two grid puts the acquisition reasons on the left and the disposal reasons on
		// the right in equal-width columns.
		grundPanel.setLayout(new GridLayout(1, 2));
		
		//Antrittsgrund
		antrittGrundPanel.setLayout(new GridBagLayout());

		kaufRadio.setText("Kauf");
		erbschaftRadio.setText("Erbschaft");
		schenkungRadio.setText("Schenkung");

		antrittGroup.add(kaufRadio);
		antrittGroup.add(erbschaftRadio);
		antrittGroup.add(schenkungRadio);

		//Kaufpreis
		FlowLayout kaufpreisPanelLayout = new FlowLayout();
		kaufpreisPanelLayout.setVgap(0);
		kaufpreisPanelLayout.setAlignment(FlowLayout.LEFT);
		kaufpreisPanel.setLayout(kaufpreisPanelLayout);

		kaufpreisPanel.add(kaufpreisLabel);
		kaufpreisLabel.setText("Kaufpreis");
		kaufpreisPanel.add(kaufpreisInput);
		kaufpreisInput.setLength(8);
		kaufpreisInput.setDecimals(9);
		
		// Column 1, row 0 puts the purchase price beside the Kauf button in column 0.
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 0;
		antrittGrundPanel.add(kaufpreisPanel, gridBagConstraints3);

		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		antrittGrundPanel.add(kaufRadio, gridBagConstraints4);

		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.gridy = 1;
		gridBagConstraints5.weightx = 1.0;
		// Erbschaft spans both columns and takes the extra width (weightx 1), so the column
		// holding the price cell doesn't grow.
		gridBagConstraints5.gridwidth = 2;
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		antrittGrundPanel.add(erbschaftRadio, gridBagConstraints5);
		
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		antrittGrundPanel.add(schenkungRadio, gridBagConstraints6);

		//Aufgabegrund
		aufgabeGrundPanel.setLayout(new GridBagLayout());

		verkaufRadio.setText("Verkauf");
		aufgabeSchenkungRadio.setText("Schenkung");
		erbteilungRadio.setText("Erbteilung");

		aufgabeGroup.add(verkaufRadio);
		aufgabeGroup.add(aufgabeSchenkungRadio);	
		aufgabeGroup.add(erbteilungRadio);
		
		//Verkaufspreis
		FlowLayout verkaufspreisPanelLayout = new FlowLayout();
		verkaufspreisPanelLayout.setVgap(0);
		verkaufspreisPanelLayout.setAlignment(FlowLayout.LEFT);
		verkaufspreisPanel.setLayout(verkaufspreisPanelLayout);

		verkaufspreisPanel.add(verkaufspreisLabel);
		verkaufspreisLabel.setText("Verkaufspreis");
		verkaufspreisPanel.add(verkaufspreisInput);
		verkaufspreisInput.setLength(8);
		verkaufspreisInput.setDecimals(9);

		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		gridBagConstraints7.gridx = 1;
		gridBagConstraints7.gridy = 0;
		aufgabeGrundPanel.add(verkaufspreisPanel, gridBagConstraints3);

		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.gridy = 0;
		// Internal padding widens the Verkauf button by 20 pixels.
		gridBagConstraints8.ipadx = 20;
		gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.anchor = GridBagConstraints.WEST;
		aufgabeGrundPanel.add(verkaufRadio, gridBagConstraints8);
		
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints9.gridx = 0;
		gridBagConstraints9.gridy = 1;
		gridBagConstraints9.weightx = 1.0;
		gridBagConstraints9.gridwidth = 2;
		gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints9.anchor = GridBagConstraints.WEST;
		aufgabeGrundPanel.add(aufgabeSchenkungRadio, gridBagConstraints9);
		
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints10.gridx = 0;
		gridBagConstraints10.gridy = 2;
		gridBagConstraints10.weightx = 1.0;
		gridBagConstraints10.gridwidth = 2;
		gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints10.anchor = GridBagConstraints.WEST;
		aufgabeGrundPanel.add(erbteilungRadio, gridBagConstraints10);
		
		//Grund Panel (gesamt)
		grundPanel.add(antrittGrundPanel);
		// grundPanel holds both reason panels. Its own visibility is later derived from theirs in
		// setAntrittGrundVisible and setAufgabeGrundVisible.
		grundPanel.add(aufgabeGrundPanel);
		
		//***** Zweitwohnung Panel *****
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.gridy = 4;
		gridBagConstraints11.gridx = 0;
		add(zweitwohnungPanel, gridBagConstraints11);

		zweitwohnungPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints12.weightx = 1.0;
		gridBagConstraints12.anchor = GridBagConstraints.WEST;
		gridBagConstraints12.gridy = 0;
		gridBagConstraints12.gridx = 0;
		// Ja takes the extra width (weightx 1), so both buttons stay left-aligned.
		zweitwohnungPanel.add(jaRadio, gridBagConstraints12);
		zweitwohnungGroup.add(jaRadio);
		jaRadio.setText("Ja");

		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints13.anchor = GridBagConstraints.WEST;
		gridBagConstraints13.gridy = 1;
		gridBagConstraints13.gridx = 0;
		zweitwohnungPanel.add(neinRadio, gridBagConstraints13);
		zweitwohnungGroup.add(neinRadio);
		neinRadio.setText("Nein");
		
		//***** Art Panel *****
		GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
		gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints14.gridy = 5;
		gridBagConstraints14.gridx = 0;
		add(artPanel, gridBagConstraints14);

		artPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
		gridBagConstraints15.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints15.weightx = 1.0;
		gridBagConstraints15.anchor = GridBagConstraints.WEST;
		gridBagConstraints15.gridy = 0;
		gridBagConstraints15.gridx = 0;
		artPanel.add(landwirtschaftRadio, gridBagConstraints15);
		artGroup.add(landwirtschaftRadio);
		landwirtschaftRadio.setText("Landwirtschaft");

		GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
		gridBagConstraints16.insets = new Insets(0, 5, 0, 0);
		gridBagConstraints16.anchor = GridBagConstraints.WEST;
		gridBagConstraints16.gridy = 1;
		gridBagConstraints16.gridx = 0;
		artPanel.add(nichtLandwirtschaftRadio, gridBagConstraints16);
		artGroup.add(nichtLandwirtschaftRadio);
		nichtLandwirtschaftRadio.setText("nicht Landwirtschaft");
		
		//***** Bottom Panel *****
		GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
		// The filler panel takes all leftover space in both directions, which pushes the rows
		// above to the top.
		gridBagConstraints17.weighty = 1.0;
		gridBagConstraints17.weightx = 1.0;
		gridBagConstraints17.fill = GridBagConstraints.BOTH;
		gridBagConstraints17.gridy = 6;
		gridBagConstraints17.gridx = 0;
		add(bottomPanel, gridBagConstraints17);

		// Runs last because it registers listeners on components configured above.
		addListeners();
	}
    
    //***** Methoden *****
    /**
     * Erstellt Listener und Eingabepruefung
     */
    protected void addListeners() {
        
        // The check box and the reason buttons listed here share the controller's one action
        // listener. That listener decides what happens when they change.
        kaufVerkaufCheck.addActionListener(controller.getActionListener());
        kaufRadio.addActionListener(controller.getActionListener());
        erbschaftRadio.addActionListener(controller.getActionListener());
        schenkungRadio.addActionListener(controller.getActionListener());
        aufgabeSchenkungRadio.addActionListener(controller.getActionListener());
        verkaufRadio.addActionListener(controller.getActionListener());

        // On leaving either date field: if the check box is selected and the controller reports
        // changes, the date pair is validated with markGood off, and the current tab's error flag
        // is set to the negated result. refreshState runs in every case.
        FocusListener focusListener = new FocusAdapter() {
        	
            @Override
            public void focusLost(FocusEvent e) 
            {
                if (kaufVerkaufCheck.isSelected() && controller.isModified()) {
            		
            		FormValidator v = new FormValidator(null, antrittAufgabeFields);
            		v.markGood = false;	//kein Reset
            		controller.tabs.setTabError(controller.tabs.getSelectedIndex(), !v.validate());	//invertierte booleans!
            	}
            	controller.refreshState(e.getComponent());
            }
        };
        
        antrittField.addFocusListener(focusListener);
        aufgabeField.addFocusListener(focusListener);

        // Runs the controller's rental-value update on its property tab. Each date field's
        // existing InputVerifier is wrapped by createVerifier together with this action.
        final Runnable verifierAction = new Runnable() {
            
            @Override
            public void run() 
            {
                controller.propertyTab.updateRentalValues();
            }
        };
        antrittField.setInputVerifier(controller.createVerifier(antrittField.getInputVerifier(), 8, verifierAction));
        aufgabeField.setInputVerifier(controller.createVerifier(aufgabeField.getInputVerifier(), 16, verifierAction));
    }
    
    /**
     * Scans AppContext.inheritances in order and compares each entry's id with the given id. It
     * stops at the first match and returns false for an empty list.
     */
    private boolean hasOrigin(byte id)
    {
		boolean hasOrigin = false;
		
		for(int i = 0; i < AppContext.inheritances.size(); ++i)
		{
			if(((Inheritance) AppContext.inheritances.get(i)).id == id)
			{
				hasOrigin = true;
				break;
			}
		}
		return hasOrigin;
    }
    /* (non-Javadoc)
     * @see ActionSets#einrichten()
     */
    @Override
    public void einrichten() {
        
        helpNr = 129;
    
        //***** Controls mit Werten fuellen *****
        PropertyRecord r = controller.getRecord();
        // Exactly one button is selected only when eigentum is 0, 10 or 1. Any other value, say 5,
        // leaves all three unselected, and getEigentumCode would then throw in abrechnen.
        erfasserRadio.setSelected(r.eigentum == 0);	//byMe
        gemeinsamRadio.setSelected(r.eigentum == 10);	//byEhepaar
        ehepartnerRadio.setSelected(r.eigentum == 1);	//byEhepartner

        if (herkunftBox != null) {
        	    
            // Selects the record's origin id. The box is then disabled when that origin is
            // positive and found among the inheritances, or when the list has at most one entry,
            // e.g. the single context item.
            herkunftBox.setSelectedId(r.herkunft);
            if(r.herkunft > 0)
            {
	        	if(hasOrigin(r.herkunft))
	        		herkunftBox.setEnabled(false);
            }
            if(herkunftBox.getList() != null && herkunftBox.getList().size() <= 1)
            	herkunftBox.setEnabled(false);
        }
        
        // The dates must be filled first, because hasAntritt and hasAufgabe read the field text.
        kaufVerkaufCheck.setSelected(r.kaufVerkauf);
        antrittField.setText(r.antritt);
        aufgabeField.setText(r.aufgabe);
        
        // Showing the panel also selects Kauf, so the record's reason must be applied after this
        // call to override that default. Panels start visible, so a first call with true changes
        // nothing and returns false.
        setAntrittGrundVisible(hasAntritt());
        
        // The purchase price is loaded whether or not its panel is visible.
        kaufRadio.setSelected(r.antrittsGrund == 1);
        kaufpreisInput.setValue(r.kaufpreis);
        erbschaftRadio.setSelected(r.antrittsGrund == 2);
        schenkungRadio.setSelected(r.antrittsGrund == 3);
        
        // Same ordering as above: this may select Verkauf, and the record's disposal reason below
        // overrides it.
        setAufgabeGrundVisible(hasAufgabe());
        
        verkaufRadio.setSelected(r.aufgabeGrund == 1);
        verkaufspreisInput.setValue(r.verkaufspreis);
        aufgabeSchenkungRadio.setSelected(r.aufgabeGrund == 2);
        erbteilungRadio.setSelected(r.aufgabeGrund == 3);

        // Both flags come from a single boolean each, so exactly one button of each pair is
        // selected.
        jaRadio.setSelected(r.zweitwohnung);
        neinRadio.setSelected(!r.zweitwohnung);
        landwirtschaftRadio.setSelected(r.landwirtschaft);
        nichtLandwirtschaftRadio.setSelected(!r.landwirtschaft);
    }
    
    /* (non-Javadoc)
     * @see ActionSets#abrechnen()
     */
    @Override
    public boolean abrechnen() {
        
        // The controller's state is refreshed before any validation.
        controller.refreshState(this);
        
        // With the check box selected, the date pair must pass first. A price is then required
        // only for Kauf with an acquisition date or Verkauf with a disposal date. Any failure
        // returns false before the record is written.
        if (kaufVerkaufCheck.isSelected()) {
            
            final FormValidator v = new FormValidator(null, antrittAufgabeFields);
            if (!v.validate()) {
                return false;
            }
            
            if(kaufRadio.isSelected() && antrittField.hasValue())
            {
            	final FormValidator v2 = new FormValidator(kaufpreisFields);
            	if(!v2.validate())
            		return false;
            }
            
            if(verkaufRadio.isSelected() && aufgabeField.hasValue())
            {
            	final FormValidator v2 = new FormValidator(verkaufspreisFields);
            	if(!v2.validate())
            		return false;
            }
        }
        
        // This date check runs whether or not the check box is selected. False again leaves the
        // record unchanged.
        if(!controller.validateDates(24))
            return false;
        
        //***** Werte in Record abspeichern *****
        final PropertyRecord r = controller.getRecord();
        // Throws a RuntimeException if no ownership button is selected.
        r.eigentum = getEigentumCode();	//byMe
        r.herkunft = getHerkunftCode();
        
        r.kaufVerkauf = isKaufVerkaufSelected();
        r.antritt = antrittField.getText();
        r.aufgabe = aufgabeField.getText();
        
        // Each reason is 0 when its date is empty, whatever radio button is selected.
        r.antrittsGrund = getAntrittGrund();
        r.aufgabeGrund = getAufgabeGrund();
        
        r.zweitwohnung = jaRadio.isSelected();
        r.landwirtschaft = landwirtschaftRadio.isSelected();
        // Prices are stored as read, even from hidden panels. The update...Visibility methods
        // clear an input when they hide its panel.
        r.kaufpreis = kaufpreisInput.getValue();
        r.verkaufspreis = verkaufspreisInput.getValue();

        return true;
    }
    
    //***** Zugriffsmethoden *****
    /**
     * @return Code des Eigentums
     */
    public byte getEigentumCode() {
        
        // Returns the first selected button's code. Because the buttons are in one group, at most
        // one should be selected.
        if (erfasserRadio.isSelected()) {
            return 0;	//byMe
        } else if (gemeinsamRadio.isSelected()) {
            return 10;	//byEhepaar
        } else if (ehepartnerRadio.isSelected()) {
            return 1;	//byEhepartner
        }
        
        // Reached when no ownership button is selected.
        throw new RuntimeException("Ungültiger Eigentum-Status in Liegenschaften -> Kauf/Verkauf/Eigentum");
    }
    
    public byte getHerkunftCode() {
        
        if ((herkunftPanel != null) && (herkunftBox != null)) {
            // Returns 0 when the origin panel is hidden. Otherwise the selected id is narrowed to
            // a byte, so only values from -128 to 127 survive unchanged; for example, 300 becomes
            // 44.
            return herkunftPanel.isVisible() ? (byte)herkunftBox.getSelectedId() : 0;
        }
        
        return 0;
    }
    
    /**
     * @return Code des Antrittsgrundes
     */
    public byte getAntrittGrund() {
        
        // No acquisition date means code 0, even if a reason button is selected. For example,
        // Erbschaft with an empty date stores 0, not 2.
        if(!hasAntritt())
            return 0;
        
        if (kaufRadio.isSelected()) {
            return 1;
        } else if (erbschaftRadio.isSelected()) {
            return 2;
        } else if (schenkungRadio.isSelected()) {
            return 3;
        }
        
        // Reached only when a date is present but no acquisition reason is selected.
        throw new RuntimeException("Ungültiger Antrittsgrund in Liegenschaften -> Kauf/Verkauf/Eigentum");
    }
    
    /**
     * @return Code des Aufgabegrundes
     */
    public byte getAufgabeGrund() {
        
        // No disposal date means code 0, before any reason button is consulted.
        if(!hasAufgabe())
            return 0;
        
        if (verkaufRadio.isSelected()) {
            return 1;
        } else if (aufgabeSchenkungRadio.isSelected()) {
            return 2;
        } else if (erbteilungRadio.isSelected()) {
            return 3;
        }
        
        // Reached only when a disposal date is present but no disposal reason is selected.
        throw new RuntimeException("Ungültiger Aufgabegrund in Liegenschaften -> Kauf/Verkauf/Eigentum");
    }
    
    /**
     * @return true, wenn Kauf/Verkauf gewählt ist 
     */
    public boolean isKaufVerkaufSelected() {
        return kaufVerkaufCheck.isSelected();
    }
    
    /**
	 * true, wenn ein Antrittsdatum eingetragen wurde
	 */
	public boolean hasAntritt() {
		// True for any text other than the empty string, whether or not it is a valid date. A null
		// text also counts as present, because equals returns false for null.
		return !("".equals(antrittField.getText()));
	}
	
	/**
	 * Antrittsdatum abfragen
	 * @return Textfeld des Antritts-Datums
	 */
	public String getAntrittText() {
        return antrittField.getText();
    }
    
	/**
	 * Int-Wert des Antrittdatums
	 */
    public int getAntrittValue() {
        // Delegates to the date field's getYear.
        return antrittField.getYear();
    }
    
    /**
     * true, wenn ein Aufgabedatum eingetragen wurde
     */
    public boolean hasAufgabe() {
		// Same rule as hasAntritt, applied to the disposal field.
		return !("".equals(aufgabeField.getText()));		
	}
    
    /**
     * Aufgabedatum abfragen
     * @return Textfeld des Aufgabedatums
     */
    public String getAufgabeText() {
        return aufgabeField.getText();
    }
    
    /**
     * Int-Wert des Aufgabedatums
     */
    public int getAufgabeValue() {
        return aufgabeField.getYear();
    }
    
    /**
	 * Eigentum-Buttons deaktivieren bzw. aktivieren
	 */
    public void setEigentumEnabled(final boolean enabled) {
        
        // Only the joint and spouse options are toggled. Erfasser stays enabled, so one ownership
        // choice always remains selectable.
        gemeinsamRadio.setEnabled(enabled);
        ehepartnerRadio.setEnabled(enabled);
    }
    
    /**
     * Labels and fields are shown or hidden together. Hiding also clears both dates so that no
     * value stays behind an invisible field.
     */
    public void setAntrittVisible(final boolean visible) {
        
        antrittLabel.setVisible(visible);
        antrittField.setVisible(visible);
        aufgabeLabel.setVisible(visible);
        aufgabeField.setVisible(visible);
        
        if(!visible) {
            antrittField.clearValue();
            aufgabeField.clearValue();
        }
    }
    
    /**
     * Returns false without doing anything if the panel is already in the requested state. Showing
     * it selects Kauf. The return value is true only when grundPanel goes from hidden to shown:
     * with both reason panels hidden, showing this one returns true, but if the disposal panel is
     * already visible it returns false.
     */
    public boolean setAntrittGrundVisible(final boolean visible) {
        
        if(antrittGrundPanel.isVisible() == visible)
            return false;
        
        antrittGrundPanel.setVisible(visible);
        if(visible)
        	kaufRadio.setSelected(true);
        
        boolean v = grundPanel.isVisible();
        
        grundPanel.setVisible(antrittGrundPanel.isVisible() || aufgabeGrundPanel.isVisible());
        
        return grundPanel.isVisible() && !v;
    }
    
    /**
     * Mirror of setAntrittGrundVisible for the disposal side. Showing the panel selects Verkauf,
     * and the return value is true only when grundPanel newly appears.
     */
    public boolean setAufgabeGrundVisible(final boolean visible) {
        
        if(aufgabeGrundPanel.isVisible() == visible)
            return false;
        
        aufgabeGrundPanel.setVisible(visible);
        if(visible)
        	verkaufRadio.setSelected(true);
        
        boolean v = grundPanel.isVisible();
        
        grundPanel.setVisible(antrittGrundPanel.isVisible() || aufgabeGrundPanel.isVisible());
        
        return grundPanel.isVisible() && !v;
    }
    
    /**
     * The sale price is wanted only for Verkauf with a disposal date. Hiding the panel clears the
     * input. The return value tells whether visibility changed, so callers can tell when the
     * layout needs updating.
     */
    public boolean updateVerkaufspreisVisibility() {
    	
    	final boolean vis = verkaufRadio.isSelected() && aufgabeField.hasValue();

    	if(verkaufspreisPanel.isVisible() == vis)
    		return false;
    	
    	verkaufspreisPanel.setVisible(vis);
    	
    	if(!vis)
    		verkaufspreisInput.clearValue();
    	
    	return true;
    }

    /**
     * Same rule for the purchase price: Kauf plus an acquisition date. The input is cleared
     * whenever the panel is hidden.
     */
    public boolean updateKaufpreisVisibility() {
    	
    	final boolean vis = kaufRadio.isSelected() && antrittField.hasValue();

    	if(kaufpreisPanel.isVisible() == vis)
    		return false;
    	
    	kaufpreisPanel.setVisible(vis);
    	
    	if(!vis)
    		kaufpreisInput.clearValue();
    	
    	return true;
    }
    
    /**
     * true, wenn die Liegenschaft während der Steuerperiode erworben oder aufgegeben wurde
     * (Eigenmietwert pro rata)
     */
    public boolean hasAdditionalUse() {
        // Requires the check box plus at least one date. A date entered with the check box cleared
        // gives false.
        return isKaufVerkaufSelected() && (hasAntritt() || hasAufgabe());
    }

    /**
     * true, wenn die Liegenschaft aufgegeben wurde: kein Steuerwert und kein Eigenmietwert verlangt
     */
    public boolean isNoRentalUse() {
        // Depends only on the disposal date, not on the check box.
        return hasAufgabe();
    }

    /**
     * Tage der Steuerperiode (Nenner des Eigenmietwerts pro rata)
     */
    public int getProRataTotal() {
        // Passes null for both dates, so the day count comes entirely from
        // PropertyRecord.daysInPeriod.
        return PropertyRecord.daysInPeriod(null, null);
    }

    @Override
    public void setNames() {
        
        // Names form a dotted path under the panel's own name. For example, the joint-ownership
        // button becomes "Kauf-Verkauf.Person.Gemeinsam" and the sale price input becomes
        // "Kauf-Verkauf.Aufgabe.Verkaufspreis".
        final String prefix = "Kauf-Verkauf", 
        	personPrefix = "Person";
        
        setName(prefix);
        erfasserRadio.setName(prefix + "." + personPrefix + "." + "Erfasser");
        gemeinsamRadio.setName(prefix + "." + personPrefix + "." + "Gemeinsam");
        ehepartnerRadio.setName(prefix + "." + personPrefix + "." + "Ehepartner");
        
        herkunftBox.setName(prefix + "." + "Herkunft");
        kaufVerkaufCheck.setName(prefix + "." + "KaufVerkauf");
        antrittField.setName(prefix + "." + "Antritt");
        aufgabeField.setName(prefix + "." + "Aufgabe");
        
        final String g = prefix + "." + "Antritt" + "." + "Grund"; 
        kaufRadio.setName(g + "." + "Kauf");
        erbschaftRadio.setName(g + "." + "Erbschaft");
        schenkungRadio.setName(g + "." + "Schenkung");
        
        kaufpreisInput.setName(prefix + "." + "Antritt" + "." + "KaufPreis");
        
        final String a = prefix + "." + "Aufgabe" + "." + "Grund";
        verkaufRadio.setName(a + "." + "Verkauf");
        aufgabeSchenkungRadio.setName(a + "." + "Schenkung");
        erbteilungRadio.setName(a + "." + "Erbteilung");
        
        verkaufspreisInput.setName(prefix + "." + "Aufgabe" + "." + "Verkaufspreis");
        
        jaRadio.setName(prefix + "." + "Zweitwohnung" + "." + "Ja");
        neinRadio.setName(prefix + "." + "Zweitwohnung" + "." + "Nein");
        
        landwirtschaftRadio.setName(prefix + "." + "Art" + "." + "Landwirtschaft");
        nichtLandwirtschaftRadio.setName(prefix + "." + "Art" + "." +  "NichtLandwirtschaft");
    }
}
