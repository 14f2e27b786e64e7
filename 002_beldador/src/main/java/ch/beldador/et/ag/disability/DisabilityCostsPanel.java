/*
 * Swing form that edits one DisabilityEntry: whose disability costs these are, whether a flat-rate
 * or an actual-cost deduction applies, and then either the flat-rate categories or a table of cost
 * entries. einrichten copies the record into the controls and ends with updatePersonVisibility and
 * updateArtVisibility. abrechnen writes the controls back, recalculates or sums the amount, and
 * reports whether validation passed. The two radio groups' listeners call the update methods,
 * which show or hide the name fields and swap the flat-rate panel with the entries table, asking
 * before discarding data. The record sits in a static field, and each construction replaces it.
 */
package ch.beldador.et.ag.disability;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.ag.utils.data.records.DisabilityEntry;
import ch.beldador.et.ag.utils.data.lists.rules.DisabilityRules;
import ch.beldador.et.ag.utils.data.lists.persons.ChildList;
import ch.beldador.et.ag.utils.data.lists.persons.SupportedPersonList;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.et.lib.data.Record;
import ch.beldador.et.lib.data.RecordList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.BitSet;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;

//-----------------------------------------------------------------------------
// Erfassungsdialog für behinderungsbedingte Kosten -> Effektiver Abzug vs.
// Pauschaler Abzug
//-----------------------------------------------------------------------------
public class DisabilityCostsPanel extends DataPanel<DisabilityEntry> {
  //---------------------------------------------------------------------------
  // Komponenten
  //---------------------------------------------------------------------------
  private final JPanel topPanel = new JPanel(); 

  private final JPanel personPanel = new JPanel();
  /**
   * The byte passed to each person button is the value personGroup reports and abrechnen stores in
   * model.personType. Values 2 and 3 are the child and supported-person cases that the name fields
   * and the personType checks depend on.
   */
  private final ch.beldador.compos.buttons.RadioButton erfasserButton
    = new ch.beldador.compos.buttons.RadioButton((byte) 0);
  private final ch.beldador.compos.buttons.RadioButton ehepartnerButton
    = new ch.beldador.compos.buttons.RadioButton((byte) 1);
  private final ch.beldador.compos.buttons.RadioButton kindButton
    = new ch.beldador.compos.buttons.RadioButton((byte) 2);
  private final ch.beldador.compos.buttons.RadioButton supportedButton
    = new ch.beldador.compos.buttons.RadioButton((byte) 3);
  /**
   * Shown only while kindButton is selected. einrichten fills its list, and abrechnen reads the
   * selected id into personIndex.
   */
  IdComboBox kindNameField = new IdComboBox(null);
  IdComboBox supportedNameField = new IdComboBox(null);

  private final JPanel artPanel = new JPanel();
  /**
   * Values 1 and 2 match MODE_FLAT and MODE_ACTUAL and also index AppSettings.paymentOptions for
   * the button texts.
   */
  private final ch.beldador.compos.buttons.RadioButton flatRateButton
    = new ch.beldador.compos.buttons.RadioButton((byte) 1);
  private final ch.beldador.compos.buttons.RadioButton actualCostButton
    = new ch.beldador.compos.buttons.RadioButton((byte) 2);

  private final JPanel spacerPanel = new JPanel();

  private final JPanel deductionPanel = new JPanel();

  private final JPanel flatRatePanel = new JPanel();
  private final ch.beldador.compos.CheckBox gradeOneButton
      = new ch.beldador.compos.CheckBox();
  private final ch.beldador.compos.CheckBox gradeTwoButton
      = new ch.beldador.compos.CheckBox();
  private final ch.beldador.compos.CheckBox gradeThreeButton
      = new ch.beldador.compos.CheckBox();
  private final ch.beldador.compos.CheckBox deafButton
      = new ch.beldador.compos.CheckBox();
  private final ch.beldador.compos.CheckBox kidneyButton
      = new ch.beldador.compos.CheckBox();
  /**
   * The order here sets the display order. The exclusive listener, the "any flat rate chosen"
   * check in updateArtVisibility and the reset all loop over this array, so a new category
   * checkbox must be added here to take part.
   */
  final ch.beldador.compos.CheckBox[] gradeButtons = {
      gradeOneButton, gradeTwoButton, gradeThreeButton,
      deafButton, kidneyButton
  };

  private final JPanel noticePanel = new JPanel();

  EntriesPanel entriesPanel;

  private final RadioGroup personGroup = new RadioGroup();
  
  private final RadioGroup artGroup = new RadioGroup();

  /**
   * Static, so the record passed to the most recent constructor is the one every instance reads
   * and writes.
   */
  static DisabilityEntry model;

  //---------------------------------------------------------------------------
  // Konstanten für die Art des Abzugs
  //---------------------------------------------------------------------------
  private static final byte MODE_FLAT = 1;
  /**
   * Compared against artGroup.getSelectedValue() to pick which of deductionPanel and entriesPanel
   * is visible.
   */
  private static final byte MODE_ACTUAL = 2;

  // Objektaufbau
  //---------------------------------------------------------------------------
  public DisabilityCostsPanel(Record m) {
    super(m);
    // The record must be a DisabilityEntry; any other Record type makes this cast throw.
    model = (DisabilityEntry)m;

    // Created before the layout code because it is added to this panel further down.
    entriesPanel = new EntriesPanel();
    
    this.setLayout(new GridBagLayout());

    // Added without constraints. einrichten later gives it a preferred width taken from the
    // entries table and a height of 0, so it only widens the layout.
    this.add(topPanel);
    
    //-------------------------------------------------------------------------
    // Für wessen Person wird die Ausgabe erfasst?
    //-------------------------------------------------------------------------
    final String compTitle = "Bezüger/in einer Hilflosenentschädigung ";
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridy = 0;
    gbc.gridx = 0;
    this.add(personPanel, gbc);

    personPanel.setLayout(new GridBagLayout());
    personPanel.setBorder(createTitledBorder("Person"));

    // Radio-Buttons hinzufügen; beim Kind-Button kommt darunter noch
    // die Auswahl des Namens.
    //-------------------------------------------------------------------------
    personGroup.add(erfasserButton);
    personGroup.add(ehepartnerButton);
    personGroup.add(kindButton);
    personGroup.add(supportedButton);
    // count advances once per button, so after four buttons it is 4. That puts the filler panel
    // below in the first free column.
    int count = 0;
    Enumeration e = personGroup.getElements();
    while(e.hasMoreElements()) {
      int gridX = count++;
      ch.beldador.compos.buttons.RadioButton b = (ch.beldador.compos.buttons.RadioButton)e.nextElement();
      // The label comes from the button's byte value, so the texts follow the same 0 to 3 coding
      // as personType.
      b.setText(AppSettings.getPersonType(b.getValue()));

      b.setMargin(new Insets(0, 0, 0, 0));
      gbc = new GridBagConstraints();
      gbc.gridx = gridX;
      gbc.gridy = 0;
      gbc.insets = new Insets(2, 2, 0, 2);
      gbc.anchor = GridBagConstraints.WEST;
      personPanel.add(b, gbc);
      if(b == kindButton || b == supportedButton) {
        // Copies the button's constraints and changes only gridy, so each name field sits in the
        // same column directly below its button.
        gbc = ch.beldador.et.lib.AppUtils.copyConstraints(gbc);
		gbc.gridy = 1;
		personPanel.add((b==kindButton ? kindNameField : supportedNameField), gbc);
      }
    }
    
    // Füllerspalte rechts neben den Buttons nimmt die restliche
    // Breite ein.
    //-------------------------------------------------------------------------
    gbc = new GridBagConstraints();
    gbc.gridx = count;
    gbc.gridy = 0;
    // The large weight gives this empty panel all spare width, which keeps the buttons packed to
    // the left.
    gbc.weightx = 100;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    personPanel.add(new JPanel(), gbc);


    //-------------------------------------------------------------------------
    // Ist Pauschal- oder effektiver Abzug gewählt?
    //-------------------------------------------------------------------------
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    this.add(artPanel, gbc);

    // Zero rows with one column stacks the two choices vertically, however many are added.
    artPanel.setLayout(new GridLayout(0, 1, 0, 0));
    artPanel.setBorder(createTitledBorder("Art des Abzugs"));

    flatRateButton.setText(AppSettings.paymentOptions[
      flatRateButton.getValue()]);
    actualCostButton.setText(AppSettings.paymentOptions[
      actualCostButton.getValue()]);

    artPanel.add(flatRateButton);
    artPanel.add(actualCostButton);

    artGroup.add(flatRateButton);
    artGroup.add(actualCostButton);

    
    //-------------------------------------------------------------------------
    // Panel für die Pauschalabzüge bzw. die Tabelle der effektiven Kosten
    //-------------------------------------------------------------------------
    deductionPanel.setLayout(new GridBagLayout());
    // Both deductionPanel and entriesPanel start hidden. updateArtVisibility shows at most one of
    // them, and GridBagLayout gives hidden components no space, so the visible one takes the extra
    // height.
    deductionPanel.setVisible(false);
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weighty = gbc.weightx = 1.0;
    gbc.gridy = 2;
    gbc.gridx = 0;
    this.add(deductionPanel, gbc);
    
    entriesPanel.setVisible(false);
    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weighty = gbc.weightx = 1.0;
    gbc.gridy = 3;
    gbc.gridx = 0;
    this.add(entriesPanel, gbc);

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    deductionPanel.add(flatRatePanel, gbc);

    flatRatePanel.setLayout(new GridLayout(0, 1));
    flatRatePanel.setBorder(createTitledBorder("Pauschalabzüge"));
    
    // Welche der verschiedenen Pauschalen trifft denn bei
    // diesem Steuerpflichtigen zu? Es kann nur eine gewählt werden.
    //-------------------------------------------------------------------------
    gradeOneButton.setText("Bezüger/in einer Hilflosenentschädigung leichten Grades");
    gradeTwoButton.setText("Bezüger/in einer Hilflosenentschädigung mittleren Grades");
    gradeThreeButton.setText("Bezüger/in einer Hilflosenentschädigung schweren Grades");
    deafButton.setText("Gehörlose/r");
    kidneyButton.setText("Nierenkranke/r,  die/der sich einer Dialyse unterziehen muss");
    // Clearing every checkbox except the event source keeps at most one selected. The source keeps
    // whatever state the click gave it, so unticking it leaves none selected.
    ActionListener exclusiveListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        for(int i = 0;i<gradeButtons.length;++i) {
          if(gradeButtons[i] != e.getSource()) {
            gradeButtons[i].setSelected(false);
          }
        }
      }
    };
    for(int i = 0;i<gradeButtons.length;++i) {
      flatRatePanel.add(gradeButtons[i]);
      gradeButtons[i].addActionListener(exclusiveListener);
    }

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    deductionPanel.add(noticePanel, gbc);
    noticePanel.setLayout(new GridLayout(0, 1, 0, 2));
    noticePanel.setBorder(createTitledBorder("Hinweis"));
    noticePanel.add(new JLabel("Der erlaubte Abzug wird automatisch berechnet"
    		+ " und der Ziffer 387 zugewiesen."));
    noticePanel.add(new JLabel("Ärztliches Zeugnis beilegen."));

    gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.weighty = gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 2;
    // This weighted filler takes the remaining height and keeps the flat-rate and notice panels
    // pinned to the top.
    deductionPanel.add(spacerPanel, gbc);
    
    //-------------------------------------------------------------------------
    // Listener definieren
    //-------------------------------------------------------------------------
    personGroup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updatePersonVisibility();
      }
    });

    artGroup.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateArtVisibility();
      }
    });

  }


  //---------------------------------------------------------------------------
  // Je nach Auswahl Steuerpflichtige/r den Name des Kindes anzeigen
  //---------------------------------------------------------------------------
  void updatePersonVisibility() {
    // getSelectedButton is compared by identity, so exactly the field belonging to the selected
    // button is shown. If neither kindButton nor supportedButton is selected, both fields are
    // hidden.
    kindNameField.setVisible(personGroup.getSelectedButton() == kindButton);
    supportedNameField.setVisible(personGroup.getSelectedButton() == supportedButton);
    smartPack();
  }


  //---------------------------------------------------------------------------
  // Pauschal- resp. Effektivabzugskontrollen je nach Auswahl einblenden.
  //---------------------------------------------------------------------------
  final void updateArtVisibility() {

    // Vor dem Umschalten nach bereits erfassten Abzügen schauen; diese
    // nach Rückfrage löschen, oder, wenn der Benutzer das Löschen
    // verweigert, die Umschaltung wieder rückgängig machen.
    //-------------------------------------------------------------------------
	DisabilityEntry.EntryList entries = model.entries;

	// A value matching neither case skips both branches and then hides both panels below.
	switch(artGroup.getSelectedValue()) {
	case MODE_ACTUAL:
		
		// Wenn ein Pauschalabzug beantragt wurde
		//
		boolean found = false;
		// Any ticked checkbox counts, including deaf and kidney, not only the three grades.
		for(int i = 0;i<gradeButtons.length;++i) {
			if(gradeButtons[i].isSelected()) {
				found = true;
				break;
			}
		}
		if(found) {
		
			// Und dann lass' nachfragen
			//
		    if(!MessageDialog.confirmDiscard(this)) {
		    	// If the user declines, the flat-rate choice is restored and the method returns
		    	// before the panels are swapped, so the flat-rate panel stays visible.
		    	flatRateButton.setSelected(true);
		    	flatRateButton.requestFocus();
		    	return;
		    }
		    
			// Pauschalabzüge zurücksetzen
			//
		    for(int i = 0;i<gradeButtons.length;++i) {
		    	gradeButtons[i].setSelected(false);
		    }
		}
		
		// Eine leere Zeile für den effektiven Abzug anhängen, sofern
		// die letzte Zeile nicht schon leer ist.
		//
	    if(entries.size() == 0 || entriesPanel.getModel().amountAt(entries.size()-1) != 0) {
	      entries.add(entriesPanel.newEntry());
	      entriesPanel.table.refresh();
	    }

		break;
		
	case MODE_FLAT:
		// The table's abrechnen runs before hasAmounts is checked, and its return value is ignored
		// here.
		entriesPanel.abrechnen();
		if(entries.hasAmounts()) {
			if(MessageDialog.confirmDiscard(this)) {
				entries.clear();
		    	CompoLib.refresh(entriesPanel);
			} else {
		    	// On refusal the actual-cost choice is restored, a new entry is appended and the
		    	// table is refreshed, and the return keeps the entries table showing.
		    	actualCostButton.setSelected(true);
		    	flatRateButton.requestFocus();
				entries.add(entriesPanel.newEntry());
				entriesPanel.table.refresh();
		    	return;
			}
		}

	}

	entriesPanel.setVisible(artGroup.getSelectedValue() == MODE_ACTUAL);
	deductionPanel.setVisible(artGroup.getSelectedValue() == MODE_FLAT);
	smartPack();
  }


  // Öffentliches Interface
  //---------------------------------------------------------------------------
  public final void einrichten() {

    // helpNr is inherited from DataPanel and set on each setup.
    helpNr = 19;

    //-----------------------------------------------------------------------
    // Ist noch keine Person gewählt, die erste erlaubte Person vorwählen.
    //-----------------------------------------------------------------------
    byte kind = model.personType;
    BitSet allowed = DisabilityRules.allowedKinds();
    // Only a negative personType triggers preselection. It starts at 0 and climbs to the first set
    // bit. With -1 and allowed bits {1,3}, kind ends at 1. The loop relies on allowedKinds having
    // a bit set at or above 0.
    if(kind < 0) {
    	kind++;
    	while(!allowed.get(kind)) kind++;
    }
    // Exceptions from either lookup are swallowed. If the person lookup throws, the deduction-type
    // line is skipped and that selection stays as it was.
    try {
      personGroup.getButton(kind).setSelected(true);
      artGroup.getButton(model.artMode).setSelected(true);
    }
    catch(Exception e) {
      /* ungültige Auswahl ignorieren */
    }

    // erlaubte Personen ans Licht
    //
    Enumeration e = personGroup.getElements();
    while(e.hasMoreElements()) {
      ch.beldador.compos.buttons.RadioButton b = (ch.beldador.compos.buttons.RadioButton)e.nextElement();
      // The record's own person type stays enabled even when the rules no longer allow it, so
      // existing data remains selectable.
      b.setEnabled(b.getValue() == kind || allowed.get(b.getValue()));
    }
    
    ch.beldador.compos.Item kindItem = null;
    // The current child is looked up only when the record concerns a child; otherwise null is
    // passed to listFor.
    if(model.personType == 2) {
    	kindItem = ChildList.getItem(model.personIndex);
    }
    kindNameField.setList(DisabilityRules.listFor(
    		(byte) 2, kindItem));
    
    ch.beldador.compos.Item supportedItem = null;
    if(model.personType == 3) {
    	supportedItem = SupportedPersonList.getItem(model.personIndex);
    }
    supportedNameField.setList(DisabilityRules.listFor(
    		(byte) 3, supportedItem));
    
    // The combo's text is set from the stored index, and ChildList or SupportedPersonList is
    // chosen by the same 2/3 coding.
    if(model.personType == 2) {
    	kindNameField.setText(
    			ChildList.getItem(model.personIndex).toString());
    } else if(model.personType == 3) {
    	supportedNameField.setText(
    			SupportedPersonList.getItem(model.personIndex).toString());
    }

    // grade selects at most one of the first three boxes. deaf and kidney come from separate
    // booleans, so a record with both a grade and a flag shows two ticks until the exclusive
    // listener fires.
    gradeOneButton.setSelected(model.grade == 1);
    gradeTwoButton.setSelected(model.grade == 2);
    gradeThreeButton.setSelected(model.grade == 3);
    deafButton.setSelected(model.deaf);
    kidneyButton.setSelected(model.kidney);

    //-------------------------------------------------------------------------
    // Jetzt nur wieder die Tabelle füllen
    //-------------------------------------------------------------------------
    entriesPanel.einrichten();

    // Breite des Oberpanels so setzen, dass die Tabellenbreite komplett
    // eingetragen wird...
    //
    topPanel.setPreferredSize(new Dimension(
		entriesPanel.getContentWidth() + AppUtils.scaleInt(40), 0));

    // Visibility is refreshed after the data is loaded. In flat mode with amounts still present,
    // updateArtVisibility opens the discard prompt during setup. In actual mode it may append a
    // blank row.
    updatePersonVisibility();

    // und nun kann ohnehin updateArtVisibility() nachgestartet werden,
    // um sicherzugehen, dass die Sichtbarkeiten wirklich korrekt sind...
    //-------------------------------------------------------------------------
    updateArtVisibility();
  }


  // Daten zurückschreiben
  //---------------------------------------------------------------------------
  public boolean abrechnen() {
    // The person and deduction fields are written to the model before validation, so they change
    // even when this method returns false.
    model.personType = personGroup.getSelectedValue();
    
	// Stays -1 for the taxpayer and spouse cases and whenever reading the selected id throws.
	int ref = -1;
	try {
		switch(personGroup.getSelectedValue()) {
		case 2:
			ref = kindNameField.getSelectedId();
			break;
		case 3:
			ref = supportedNameField.getSelectedId();
		}
		
	}
	catch(Exception ex) {/* do nothing. */}
	model.personIndex = ref;
	
    model.artMode = artGroup.getSelectedValue();

    boolean success = true;

    FormValidator validator = new FormValidator();
    // Each pair links a person button to its name field for the FormValidator.
    validator.conditionalGroups = new Validatable[][] {
        {kindButton, kindNameField},
        {supportedButton, supportedNameField}
    };

    //-------------------------------------------------------------------------
    // Bei Pauschalabzug den Grad aus den Checkboxen übernehmen und den
    // Betrag neu berechnen lassen.
    //-------------------------------------------------------------------------
    if(artGroup.getSelectedValue() == MODE_FLAT) {
      // The grade comes from the first ticked of the three grade boxes, checked in order. With
      // only gradeTwoButton ticked, grade is 2 and deaf and kidney are false. With only deafButton
      // ticked, grade is 0 and deaf is true.
      int grade = 0;
      if(gradeOneButton.isSelected()) grade = 1;
      else if(gradeTwoButton.isSelected()) grade = 2;
      else if(gradeThreeButton.isSelected()) grade = 3;
      model.grade = (byte)grade;
      model.deaf = deafButton.isSelected();
      model.kidney = kidneyButton.isSelected();
      // Recalculation runs after grade, deaf and kidney are set, so it sees the new values.
      model.recalculate();

      validator.groups = new Validatable[][] {
          {gradeOneButton, gradeTwoButton, gradeThreeButton,
            deafButton, kidneyButton}
      };
    }
    else {
      // In actual-cost mode the flat-rate inputs are cleared so they cannot affect the record.
      model.grade = 0;
      model.deaf = false;
      model.kidney = false;
    }
    // Replaces the initial true. In actual mode, a table failure below can still turn it false.
    success = validator.validate();

    // Bei effektivem Abzug die Tabelle abrechnen und den Betrag
    // aus den Einträgen summieren.
    //-------------------------------------------------------------------------
    if(artGroup.getSelectedValue() == MODE_ACTUAL) {
      DisabilityEntry.EntryList entries = model.entries;
      // If the table cannot be settled, it is reset and the stored amount is left unchanged.
      // Otherwise amount becomes the sum of all entries.
      if(!entriesPanel.abrechnen()) {
        entriesPanel.reset();
        success = false;
      }
      else {
        model.amount = entries.sum();
      }
    }

    return success;
  }


  // Komponentennamen
  //---------------------------------------------------------------------------
  public void setNames() {
    // Every component name starts with this prefix followed by a dotted path. entriesPanel names
    // its own parts.
    final String c = "BehinderungsbedingteKosten";

    setName(c);
    erfasserButton.setName(c + ".Person.Erfasser");
    ehepartnerButton.setName(c + ".Person.Ehepartner");
    kindButton.setName(c + ".Person.Kind");
    supportedButton.setName(c + ".Person.UnterstütztePerson");
    kindNameField.setName(c + ".Person.Kind.Name");
    supportedNameField.setName(c + ".Person.UnterstütztePerson.Name");

    flatRateButton.setName(c + ".Art.Pauschal");
    actualCostButton.setName(c + ".Art.Effektiv");

    gradeOneButton.setName(c + ".Grad-1"); 
    gradeTwoButton.setName(c + ".Grad-2"); 
    gradeThreeButton.setName(c + ".Grad-3"); 
    deafButton.setName(c + ".Gehörlos");
    kidneyButton.setName(c + ".Nieren");

    entriesPanel.setNames();
  }
}
