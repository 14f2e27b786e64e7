/*
 * Builds the Swing panel where the taxpayer picks one of three housing situations (no own
 * property, own property, right of residence) and may also tick usufruct. The cantonal value field
 * and its derived federal value appear only when right of residence is chosen. einrichten loads
 * TaxData.CivilStatus.housing into the widgets, and abrechnen writes the selection back as type
 * code 1, 2 or 3, together with both values and the usufruct flag. Switching away from right of
 * residence clears the value fields, after a confirmation if they hold data. The cantonal field's
 * focus listener and the radio listeners share previousResult and call reloadBisher.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.ag.utils.data.TaxData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel for selecting the taxpayer's housing situation:
 * no own property, own property or right of residence,
 * plus an option for usufruct of a property.
 */
public class HousingPanel extends ActionSets {
   
   /**
    * Independent of the radio group, so usufruct can be ticked together with any housing choice.
    */
   private final CheckBox usufructCheck;
   
   /**
    * Field for entering the cantonal value of the right of residence.
    */
   NumField cantonField;
   
   /**
    * Owner-occupied housing (own property).
    */
   private final RadioButton ownPropertyButton;
   
   /**
    * Keeps the three radio buttons mutually exclusive, so selecting one deselects the others.
    */
   private final ButtonGroup choiceGroup = new ButtonGroup();
   private final RadioButton tenantButton;
   RadioButton rightOfResidenceButton;
   private final JPanel choicePanel;
   private final JLabel federalLabel;
   private final JPanel labelPanel;
   
   /**
    * Field showing the federal value of the right of residence.
    */
   NumField federalField;
   private final JPanel fieldPanel;
   
   /**
    * Panel for entering the value of the right of residence.
    */
   JPanel valuePanel;
   
   /**
    * Outcome of the last silent validation on focus loss, starting at false, so reloadBisher runs
    * only when the outcome flips.
    */
   boolean previousResult = false;
   
   /**
    * Constructs the housing situation panel.
    * Sets up the choice buttons (own property, tenant, right of residence) and 
    * the value fields (cantonal and federal).
    */
   public HousingPanel () {
      setLayout(new GridBagLayout());
      
      choicePanel = new JPanel();
      choicePanel.setLayout(new GridLayout(0,1));
      choicePanel.setBorder(createTitledBorder("Wohnsituation am "+TaxData.AppSettings.getReferenceDate()));
      add(
            choicePanel,
            new GridBagConstraints(
                  0,0,1,1,1.0,0.0,
                  GridBagConstraints.NORTHWEST,
                  GridBagConstraints.HORIZONTAL,
                  new Insets(0,0,0,0),0,0
                  )
            );
      
      tenantButton = new RadioButton();
    	  tenantButton.setMargin(new Insets(0,0,0,0));
          tenantButton.setSelected(true);
          tenantButton.addFocusListener(new FormValidator.FocusHandler());
      // Shared by the tenant and own-property buttons. If the value panel holds data and the user
      // declines to discard it, right of residence is reselected, which undoes the switch.
      // Otherwise the values are wiped, the federal value is recomputed from the emptied field and
      // the panel is hidden. reloadBisher runs in both cases.
      ActionListener choiceListener = new ActionListener () {
		public void actionPerformed (ActionEvent e) {
			if (!(CompoLib.isAllClear(valuePanel) || MessageDialog.confirmDiscardDefault())) {
				rightOfResidenceButton.setSelected(true);
			} else {
				CompoLib.clearAllIn(valuePanel);
				updateFederalValue();
				valuePanel.setVisible(false);
			}
			reloadBisher();
		}
      };
      tenantButton.addActionListener(choiceListener);
      choiceGroup.add(tenantButton);
        tenantButton.setMnemonic('n');
        if (TaxData.CivilStatus.isMarried()) {
            tenantButton.setText("Wir bewohnen keine eigene Liegenschaft");
        } else {
            tenantButton.setText("Ich bewohne keine eigene Liegenschaft");
        }
        choicePanel.add(tenantButton);
        
      ownPropertyButton = new RadioButton();
        ownPropertyButton.setMargin(new Insets(0,0,0,0));
        choiceGroup.add(ownPropertyButton);
        ownPropertyButton.setMnemonic('n');
        if (TaxData.CivilStatus.isMarried()) {
            ownPropertyButton.setText("Wir wohnen in eigener Liegenschaft");
        } else {
            ownPropertyButton.setText("Ich wohne in eigener Liegenschaft");
        }
		ownPropertyButton.addActionListener(choiceListener);
        choicePanel.add(ownPropertyButton);
        
      rightOfResidenceButton = new RadioButton();
         choicePanel.add(rightOfResidenceButton);
         rightOfResidenceButton.setMargin(new Insets(0,0,0,0));
      rightOfResidenceButton.addActionListener(
            new ActionListener () {
               public void actionPerformed (ActionEvent e) {
                  valuePanel.setVisible(true);
                  cantonField.requestFocus();
                  reloadBisher();
               }
            }
      );
      choiceGroup.add(rightOfResidenceButton);
         // Selecting this button inside the group deselects tenantButton, so the panel starts on
         // right of residence until einrichten applies the stored type.
         rightOfResidenceButton.setSelected(true);
        rightOfResidenceButton.setMnemonic('j');
        if (TaxData.CivilStatus.isMarried()) {
            rightOfResidenceButton.setText("Wir haben das Wohnrecht in einer Liegenschaft");
        } else {
            rightOfResidenceButton.setText("Ich habe das Wohnrecht in einer Liegenschaft");
        }

      usufructCheck = new CheckBox();
        if (TaxData.CivilStatus.isMarried()) {
          usufructCheck.setText("Wir sind Nutzniesser einer Liegenschaft");
        } else {
          usufructCheck.setText("Ich bin Nutzniesser einer Liegenschaft");
        }
        choicePanel.add(usufructCheck);

      valuePanel = new JPanel();
         valuePanel.setLayout(new GridBagLayout());
         add(
            valuePanel,
            new GridBagConstraints(
                  0,1,1,1,1.0,0.0,
                  GridBagConstraints.CENTER,
                  GridBagConstraints.HORIZONTAL,
                  new Insets(0,0,0,0),0,0
            )
         );
         valuePanel.setBorder(createTitledBorder("Wert des Wohnrechts"));
         
      labelPanel = new JPanel();
         // Two rows, matching the two-row fieldPanel, so "Kanton" lines up with cantonField and
         // "Bund" with federalField.
         labelPanel.setLayout(new GridLayout(2,0));
         valuePanel.add(
            labelPanel,
            new GridBagConstraints(
                  0,0,1,1,0.0,0.0,
                  GridBagConstraints.NORTHWEST,
                  GridBagConstraints.BOTH,
                  new Insets(0,0,0,20),0,0      
            )
         );
      final JLabel cantonLabel = new JLabel();
         cantonLabel.setText("Kanton");
         labelPanel.add(cantonLabel);
      federalLabel = new JLabel();
         federalLabel.setText("Bund");
         labelPanel.add(federalLabel);

      fieldPanel = new JPanel();
         valuePanel.add(
            fieldPanel,
            new GridBagConstraints(
                  1,0,1,1,1.0,0.0,
                  GridBagConstraints.NORTHWEST,
                  GridBagConstraints.NONE,
                  new Insets(0,0,0,0),0,0      
            )
         );
         fieldPanel.setLayout(new GridLayout(2,0));
         
      cantonField = new NumField();
         // Recomputes on every key release, so the federal figure follows typing before focus
         // leaves. For example, 10000 entered gives 11670.
         cantonField.addKeyListener(new KeyAdapter () {
        	 public void keyReleased (KeyEvent e) {
				federalField.setValue(cantonField.getParsedValue(true)*1.167); // federal value approximated from the cantonal one
			}
         });
         cantonField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				updateFederalValue();
				// Validation runs with errors hidden, so leaving the field never opens a dialog or
				// steals focus.
				boolean result = validateResidence(false);
				if (result != previousResult) {
					reloadBisher();
				}
				previousResult = result;
			}
         });
         cantonField.setLength(7);
         fieldPanel.add(cantonField);
         
      federalField = new NumField();
         // Display only, since its value is always written from the cantonal field.
         federalField.setEnabled(false);
         federalField.setLength(20);
         fieldPanel.add(federalField);
         
      // Row 2 takes all extra vertical space through weighty 1.0, which keeps the choice and value
      // panels pinned to the top.
      final JPanel hackPanel = new JPanel();
         add(
            hackPanel,
            new GridBagConstraints(
                  0,2,1,1,0.0,1.0,
                  GridBagConstraints.SOUTH,
                  GridBagConstraints.BOTH,
                  new Insets(0,0,0,0),0,0     
            )      
         );
   }

	/**
	 * Sets the federal value field from the value in the cantonal field,
	 * using an approximate factor.
	 */
	void updateFederalValue() {
		// Reads getValue, unlike the key listener, so it reflects the field's committed value.
		federalField.setValue(cantonField.getValue()*1.167); // federal value approximated from the cantonal one
	}

	public void einrichten () {
		helpNr = 161;
		// Both fields are zeroed first, so only case 3 ends up with a loaded cantonal value.
		cantonField.setValue(0.0);
		federalField.setValue(0.0);
		// Type 2 selects own property and type 3 selects right of residence. Any other code,
		// including 1, falls back to tenant.
		switch (TaxData.CivilStatus.housing.type) {
		case 2:
			choiceGroup.setSelected(ownPropertyButton.getModel(),true);
			break;
		case 3:
			choiceGroup.setSelected(rightOfResidenceButton.getModel(),true);
			cantonField.setValue(TaxData.CivilStatus.housing.cantonValue);
			updateFederalValue();
			break;
		default:
			choiceGroup.setSelected(tenantButton.getModel(),true);
			break;
		}
		usufructCheck.setSelected(TaxData.CivilStatus.housing.usufruct);
		// Setting the selection through the group fires no action listeners, so visibility must be
		// synced here by hand.
		valuePanel.setVisible(rightOfResidenceButton.isSelected());
	}
	
	public boolean abrechnen () {
      boolean result;
      // Maps the selection back to codes matching einrichten: 2 own property, 3 right of
      // residence, 1 for tenant.
      if (choiceGroup.getSelection() == ownPropertyButton.getModel()) {
         TaxData.CivilStatus.housing.type = 2;
      } else if (choiceGroup.getSelection() == rightOfResidenceButton.getModel()) {
         TaxData.CivilStatus.housing.type = 3;
      } else {
         TaxData.CivilStatus.housing.type = 1;
      }
      if (TaxData.CivilStatus.housing.type == 2) {
          // Choosing own property sets the properties flag, and if no property entries exist yet,
          // the panel registered under index 42 is marked incomplete.
          TaxData.AppContext.properties.ja = true;
          if (TaxData.AppContext.properties.isEmpty()) {
             PanelRegistry.incomplete.set(PanelRegistry.indexOf((short)42),true);
          }
      }      
      // Values are stored whatever the type. The federal value is recomputed before it is read, so
      // the stored pair stays consistent, for example 5000 and 5835.
      TaxData.CivilStatus.housing.cantonValue = cantonField.getValue();
      updateFederalValue();
      TaxData.CivilStatus.housing.federalValue = federalField.getValue();
      TaxData.CivilStatus.housing.usufruct = usufructCheck.isSelected();
      // Errors are shown and focus moved to the bad field only when the HISTORY action is not set.
      // Otherwise validation runs silently.
      result = validateResidence(!isActionSet(ActionSets.ActionId.HISTORY));
      return result;
   }
       
   /**
    * Any choice other than right of residence passes immediately. Otherwise only cantonField is
    * checked by a FormValidator, whose showErrors and focusFirstError both follow showError.
    */
   boolean validateResidence(boolean showError) {
      if (! (rightOfResidenceButton.isSelected()) ) {
         return true;
      } else {
    	  FormValidator vali = new FormValidator (new Validatable[] {cantonField});
	      vali.showErrors = showError;
	      vali.focusFirstError = showError;
	      return vali.validate();
      }
   } 

	public void setNames() {
		// Each name is prefixed with "Wohnsit.", giving fixed identifiers such as
		// "Wohnsit.Kanton". valuePanel, fieldPanel and federalLabel receive no name here.
		final String panelName = "Wohnsit";
        setName(panelName);
        usufructCheck.setName(panelName+".Nutzniessung");
        cantonField.setName(panelName+".Kanton");
        ownPropertyButton.setName(panelName+".EigeneLiegScha");
        tenantButton.setName(panelName+".Mieter");
        rightOfResidenceButton.setName(panelName+".Wohnrecht");
        choicePanel.setName(panelName+".Wahl");
        labelPanel.setName(panelName+".PersLbls");
        federalField.setName(panelName+".Bund");
	}
   
}
