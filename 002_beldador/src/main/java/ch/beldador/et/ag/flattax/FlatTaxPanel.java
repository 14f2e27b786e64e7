/*
 * Yes/no choice with a percentage field for a flat-rate tax credit, bound to model.record (a
 * Security) through loadFromModel and saveToModel. A shared listener makes the two check boxes
 * behave like radio buttons. Choosing no clears the percentage, asking for confirmation first if a
 * value was entered. The percentage field and its two labels are visible only while yes is
 * selected, and a completed click repacks the owning DetailPanel. The Validatable methods let a
 * form validator check, clear and highlight the group as one input.
 */
package ch.beldador.et.ag.flattax;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.NumField;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.dialogs.DetailPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class FlatTaxPanel<T extends Security> extends JPanel implements Validatable {

    private final DetailPanel<T> model;

    private final CheckBox yesBox = new CheckBox();
    private final CheckBox noBox = new CheckBox();
    private final NumField amountField = new NumField();
    private final JLabel questionLabel = new JLabel();
    private final JLabel percentLabel = new JLabel();
    private final JLabel noteLabel = new JLabel();

    public FlatTaxPanel(DetailPanel<T> model) {
        this.model = model;
        setLayout(new GridBagLayout());
        setBorder(ActionSets.createTitledBorder("Geltendmachung der Pauschalen Steueranrechnung"));
        questionLabel.setText("Wollen Sie pauschale Steueranrechnung beantragen?");
        percentLabel.setText("       nicht rückforderbare ausländische Steuer in %");
        noteLabel.setText("Rückerstattung nur mit Bescheinigung des Quellensteuerabzuges möglich");
        yesBox.setText("Ja");
        noBox.setText("Nein");
        
        // Row 0: the question spans four columns. Row 1: yes, no, percent label and field. Row 2:
        // the note spans four columns.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor  =GridBagConstraints.NORTHWEST;
        constraints.weightx = 1;
        constraints.gridwidth = 4;
        add(questionLabel, constraints);
        
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        add(yesBox, constraints);
        
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        add(noBox, constraints);
        
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.ipadx = 10;
        constraints.anchor = GridBagConstraints.WEST;
        add(percentLabel, constraints);
        
        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        add(amountField, constraints);
        
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.anchor  =GridBagConstraints.NORTHWEST;
        constraints.weightx = 1;
        constraints.gridwidth = 4;
        add(noteLabel, constraints);
        
        // The percentage allows three decimals within 0 to 100.
        amountField.setDecimals(3);
        amountField.setMin(0);
        amountField.setMax(100);
        
        amountField.setDisplayLength(5);
        
        ActionListener l = new ActionListener(){

            @Override
            public void actionPerformed(ActionEvent ae) {
                CheckBox clicked, unclicked;
                if(ae.getSource().equals(yesBox)){
                    clicked = yesBox;
                    unclicked = noBox;
                }else{
                    clicked = noBox;
                    unclicked = yesBox;
                    // has value: confirm discard.
                    if (!amountField.isClear()) {
                        if (!MessageDialog.confirmDiscardDefault()) {
                            unclicked.setSelected(true);
                            clicked.setSelected(false);
                            return;
                        }
                    }
                    amountField.clearValue();
                }
                
                if(clicked.isSelected()){
                    unclicked.setSelected(false);    
                }else{
                    clicked.setSelected(true);    
                }
                updateVisibility();
                model.smartPack();
            }
            
        };
        yesBox.addActionListener(l);
        noBox.addActionListener(l);

    }

    /**
     * Yes mirrors isFixed, and the visibility rules match updateVisibility.
     */
    public void loadFromModel() {
        yesBox.setSelected(getRecord().isFixed());
        noBox.setSelected(!getRecord().isFixed());
        amountField.setValue(getRecord().getRatio());
        amountField.setVisible(yesBox.isSelected());
        percentLabel.setVisible(yesBox.isSelected());
        noteLabel.setVisible(yesBox.isSelected());
    }

    /**
     * Incomplete input is highlighted and false is returned without writing. Otherwise the ratio
     * is written even when no is chosen, using the field's cleared value.
     */
    public boolean saveToModel() {
        if(!hasValue()){
            makeYellow();
            return false;
        }
        getRecord().setFixed(yesBox.isSelected());
        getRecord().setRatio(amountField.getValue());
        return true;
    }

    @Override
    public boolean hasValue() {
        // Yes counts only together with an amount, while no counts on its own. So yes with an
        // empty field gives false.
        return ( yesBox.hasValue() && amountField.hasValue()) || noBox.hasValue();
    }

    @Override
    public boolean isClear() {
        // The clear state is no with an empty field, the same state clearValue sets. Having
        // neither box selected does not count as clear.
        return noBox.isSelected() && amountField.isClear();
    }

    @Override
    public void clearValue() {
        noBox.setSelected(true);
        yesBox.setSelected(false);
        amountField.clearValue();
    }

    @Override
    public void makeYellow() {
        // The field is highlighted when yes has no amount, and both boxes are highlighted when
        // neither is selected.
        if(yesBox.isSelected() && !amountField.hasValue()){
            amountField.makeYellow();            
        }
        if(!noBox.isSelected() && !yesBox.isSelected()){
            noBox.makeYellow();
            yesBox.makeYellow();
        }
    }

    @Override
    public void notYellow() {
        noBox.notYellow();
        yesBox.notYellow();
        amountField.notYellow();
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void fill() {
        // fill reaches the yes box and the amount field only; the no box is left as it is.
        yesBox.fill();
        amountField.fill();
    }

    /**
     * Reads model.record on every call, so it follows whatever record the DetailPanel currently
     * holds.
     */
    private Security getRecord() {
        return model.record;
    }

    public void updateVisibility() {
        amountField.setVisible(yesBox.isSelected());
        percentLabel.setVisible(yesBox.isSelected());
        noteLabel.setVisible(yesBox.isSelected());
    }
}
