/*
 * Asks whether an inheritance contains real property and whether it is distributed or
 * undistributed, and returns the chosen distribution code as the dialog result. The constructor
 * stacks a question label and three bordered panels: Ja/Nein check boxes, the two distribution
 * radios and a read-only hint text. The radios and hint stay hidden and OK stays disabled until Ja
 * or Nein is clicked. Clicks on Ja or Nein run onChoiceChanged and then updateDescription, while
 * radio changes run only updateDescription. getResult passes a negative base result through and
 * otherwise returns the radio value, 2 or 3.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons.CancelButton;
import ch.beldador.compos.buttons.DialogButtons.DialogButton;
import ch.beldador.compos.buttons.DialogButtons.OkButton;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.et.lib.dialogs.HelpButton;
import ch.beldador.et.lib.panels.ActionSets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Zeigt den Dialog an, mit dem der Benutzer den Erbanfall nach seiner Art auswählen kann.
 */
public class InheritanceTypeDialog extends MessageDialog {
    // Attribute
    CheckBox jaBox = new CheckBox();
    /**
     * Ja and Nein are independent check boxes, not a button group; onChoiceChanged makes them act
     * as a pair in which exactly one stays checked after the first click.
     */
    CheckBox neinBox = new CheckBox();
    /**
     * Static, so every instance of this dialog shares this one OK button; each constructor
     * disables it and onChoiceChanged enables it again.
     */
    private static DialogButton lockedOption = new OkButton();
    
    private final RadioButton distributedRadio = new RadioButton();
    private final RadioButton undistributedRadio = new RadioButton();
    private final RadioGroup distributionGroup = new RadioGroup();
    JPanel descriptionPanel;
    JPanel radioPanel;
    JTextArea descriptionArea;
    
    /**
     * Shown by updateDescription whenever the undistributed radio is not selected, including
     * before any radio has been picked.
     */
    public static final String ERBANFALL_HINT = "Erfassen Sie Ihren Erbanfall.\n\nDie erhaltenen Vermögenswerte erfassen Sie zusätzlich unter den entsprechenden Positionen.";
    public static final String DISTRIBUTION_HINT = "Erfassen Sie das gesamte Reineinkommen und Reinvermögen der Erbschaft.\n\nIn der folgenden Maske kann eine Verteilung durchgeführt werden.";
    public static final String PROPERTY_QUESTION = "Ist in der Erbschaft eine Liegenschaft enthalten?";
    public static final String TITLE = "Art der Erbschaft erfassen";

    // Konstruktoren
    public InheritanceTypeDialog(int helpPageID) {
        // A non-negative help page id puts a help button before OK and Cancel; a negative id
        // leaves just OK and Cancel.
        super(CompoLib.waitCursorOwner, "", TITLE, 1, 
            helpPageID >= 0 ? new DialogButton[] { 
            	new HelpButton(helpPageID), lockedOption, new CancelButton() 
            } : new DialogButton[] { 
                lockedOption, new CancelButton() 
            }, false);
        lockedOption.setEnabled(false); // Zunächst deaktivieren, erst nach Auswahl der Erbart aktivieren
        GridBagConstraints cc;
        JPanel panel = new JPanel();
        cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.EAST;
        cc.weightx = 1;
        cc.gridwidth = 1;
        cc.fill = GridBagConstraints.BOTH;
        cc.gridy = 0;
        cc.gridx = 1;
        getContentPane().add(panel, cc);
        panel.setLayout(new GridBagLayout());
        // Step 1: Liegenschaft Ja/Nein
        JLabel label = new JLabel(PROPERTY_QUESTION);
        cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.NORTH;
        cc.weightx = 1;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.gridy = 0;
        cc.gridx = 0;
        cc.insets = new Insets(10, 10, 0, 12);
        panel.add(label, cc);
        final JPanel radioPanel1 = new JPanel();
        radioPanel1.setBorder(ActionSets.createTitledBorder());
        cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.NORTH;
        cc.weightx = 1;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.gridy = 1;
        cc.gridx = 0;
        cc.insets = new Insets(10, 8, 0, 10);
        panel.add(radioPanel1, cc);
        // Step 2: Verteilt oder unverteilt?
        radioPanel = new JPanel(); // Als Feld gespeichert, wird in onChoiceChanged eingeblendet.
        radioPanel.setBorder(ActionSets.createTitledBorder());
        cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.NORTH;
        cc.weightx = 1;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.gridy = 2;
        cc.gridx = 0;
        cc.insets = new Insets(5, 8, 0, 10);
        panel.add(radioPanel, cc);
        // Step 3: Beschreibung der Auswahl
        descriptionPanel = new JPanel();
        descriptionPanel.setBorder(ActionSets.createTitledBorder());
        cc = new GridBagConstraints();
        cc.anchor = GridBagConstraints.NORTH;
        cc.weightx = 1;
        cc.fill = GridBagConstraints.HORIZONTAL;
        cc.gridy = 3;
        cc.gridx = 0;
        cc.insets = new Insets(5, 8, 20, 10);
        panel.add(descriptionPanel, cc);
        descriptionPanel.setLayout(new GridLayout(1, 1, 0, 0));
        // Hier wird kurze Beschreibung der Auswahl eingefügt
        descriptionArea = new JTextArea();
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionArea.setEditable(false);
        descriptionArea.setDoubleBuffered(true);
        descriptionArea.setBackground(null);
        descriptionArea.setFocusable(false);
        descriptionPanel.add(descriptionArea);
        // Auswahloptionen Verteilt/Unverteilt
        distributedRadio.setText("verteilt");
        // These byte values are what getResult hands back: 2 for distributed, 3 for undistributed.
        distributedRadio.setValue((byte) 2);
        distributedRadio.setMnemonic('v');
        undistributedRadio.setText("unverteilt");
        undistributedRadio.setValue((byte) 3);
        undistributedRadio.setMnemonic('u');
        // Radiopanel einfügen
        radioPanel.setLayout(new GridLayout(2, 1, 1, 1));
        radioPanel.add(distributedRadio);
        radioPanel.add(undistributedRadio);
        // Gruppe konfigurieren
        distributionGroup.add(distributedRadio);
        distributionGroup.add(undistributedRadio);
        // The group's value is cleared right after a radio is selected here, and onChoiceChanged
        // clears it again after each Ja/Nein change.
        distributionGroup.getButton(3).setSelected(true);
        distributionGroup.clearValue(); // Wert löschen.
        // Aktualisierung der Beschreibung auf Änderung aktualisieren
        ActionListener descriptionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateDescription();
            }
        };
        distributionGroup.addActionListener(descriptionListener);
        // CheckBoxen einfügen
        radioPanel1.setLayout(new GridLayout(2, 1, 1, 1));
        jaBox.setText("Ja");
        neinBox.setText("Nein");
        radioPanel1.add(jaBox);
        radioPanel1.add(neinBox);
        // onChoiceChanged runs first, so the hint is set after the distributed radio has been
        // enabled or disabled and the panels shown.
        ActionListener descOption = new ActionListener() {
           @Override
           public void actionPerformed(ActionEvent e) {
               onChoiceChanged(e);
               updateDescription();
           }
        };
        jaBox.addActionListener(descOption);
        neinBox.addActionListener(descOption);        
        // Erst zeigen, wenn Auswahl abgeschlossen.
        radioPanel.setVisible(false);
        descriptionPanel.setVisible(false);
        this.pack();
        this.setVisible(true);
	}
    
    /** 
     * Diese Methode aktualisiert die Beschreibung des Panels, je nachdem ob es sich um eine
     * Verteilung oder einen Anfall handelt.
     */
    private void updateDescription() {
        // Und hier wird die Beschreibung gesetzt
        if (undistributedRadio.isSelected()) {
            descriptionArea.setText(DISTRIBUTION_HINT);
        } else {
            descriptionArea.setText(ERBANFALL_HINT);
        }
        // Packing after each text change resizes the dialog to the wrapped hint.
        this.pack();
    }
    
    /* Diese Methode wird aufgerufen, sobald die Auswahl der Option Ja/Nein erfolgt. */
    private void onChoiceChanged(ActionEvent e) {
        // A click on an already checked box toggles it off; this resets it and returns, so panels,
        // OK button and radio value stay unchanged. Example: Ja checked, Ja clicked again, the
        // click clears it, it is checked again here. updateDescription still runs afterwards from
        // the listener.
        if (e.getSource() == jaBox && !jaBox.isSelected()) {
            jaBox.setSelected(true);
            return;
        } else {
            if (e.getSource() == neinBox && !neinBox.isSelected()) {
                neinBox.setSelected(true);
                return;
            }
        }
        // Ja disables the distributed radio, so only undistributed can be chosen; Nein enables it
        // again. Either way the other box is cleared.
        if (e.getSource() == jaBox) {
            neinBox.setSelected(false);
            distributedRadio.setEnabled(false);
        } else if (e.getSource() == neinBox) {
            jaBox.setSelected(false);
            distributedRadio.setEnabled(true);
            
        } else {
            assert false : "Source muss entweder cbJA oder cbNein sein.";
        }

        // Reached only on a real change of choice: the hidden panels appear, OK becomes usable,
        // and any earlier distribution choice is cleared so it must be picked again.
        radioPanel.setVisible(true);
        descriptionPanel.setVisible(true);
        lockedOption.setEnabled(true);
        distributionGroup.clearValue();
        this.pack();
    }
    
    /* Überschrieben, um die gewählte Verteilungsart als Ergebnis zu liefern. */
    @Override
    public int getResult() {
        // A negative base result is returned unchanged; otherwise the selected radio value is the
        // result.
        if (super.getResult() < 0) return super.getResult();
        
        return distributionGroup.getSelectedValue();
    }
}
