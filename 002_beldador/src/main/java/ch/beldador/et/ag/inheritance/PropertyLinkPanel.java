package ch.beldador.et.ag.inheritance;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.liegenschaften.kaufverkauf.PropertyDialog;
import ch.beldador.et.ag.liegenschaften.kaufverkauf.PropertyListPanel;
import ch.beldador.et.tax.utils.ModelSupport;
import ch.beldador.et.ag.utils.tax.TaxData.AppContext;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.tax.model.securities.Security;
import ch.beldador.et.ag.utils.tax.model.securities.SecurityList;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.EntryEditor;
import ch.beldador.et.lib.records.DisplayedList;
import ch.beldador.et.lib.records.EditableRecord;
import ch.beldador.et.lib.records.RecordList;
import ch.beldador.log.Log;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Ergänzt PropertyListPanel um Ankoppeln und Abkoppeln.
 */
public class PropertyLinkPanel extends PropertyListPanel {
    protected DialogButtons attachButton = new DialogButtons("Ankoppeln");
    protected DialogButtons detachButton = new DialogButtons("Abkoppeln");
    protected JPanel buttonPanel = new JPanel();

    private SecurityList linkedList; // Kopien der Einträge aus AppContext.entries
    private Inheritance owner;

    public PropertyLinkPanel(Inheritance owner) {
        Dimension dimension = AppUtils.scaleDimension(650, 50);
        this.setPreferredSize(dimension);
        this.setMinimumSize(dimension);
        this.owner = owner;
        if (linkedList == null) linkedList = new SecurityList(false);
        // Potentiell zu verknüpfende Positionen laden
        for (int i = 0; i < AppContext.entries.size(); i++) {
            linkedList.add(AppUtils.deepCopy(AppContext.entries.get(i)));
        }

        // Das Kopfpanel wird nicht benötigt.
        headerPanel.setVisible(false);

        // Buttons zum Ankoppeln
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints cc = new GridBagConstraints();
        cc.gridx = 1;
        cc.gridy = 1;
        cc.weightx = 0;
        mainPanel.add(buttonPanel, cc);

        cc = new GridBagConstraints();
        cc.insets = new Insets(5, 0, 5, 10);
        cc.gridx = 1;
        cc.gridy = 0;
        attachButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/ankoppeln.gif"));
        attachButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                HeirPicker picker = new HeirPicker(getItems());
                if (picker.getSelectedValue() != null) {
                    byte heirCode = ((Byte) picker.getSelectedValue()).byteValue();
                    for (int i = 0; i < getItems().size(); i++) {
                        Security security = getItems().get(i);
                        if (security != null) {
                            if (security.id == heirCode) {
                                security.distribution = (byte) owner.inheritanceCode;
                                modified = true;
                            }
                        }
                    }
                    table.refresh();
                }
            }
        });
        buttonPanel.add(attachButton, cc);

        cc = new GridBagConstraints();
        cc.insets = new Insets(5, 0, 5, 10);
        cc.gridx = 0;
        cc.gridy = 0;
        detachButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/abkoppeln.gif"));
        detachButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (table.getModel().getDisplayedList().size() > 0) {
                    Security security = (Security) table.getModel().getDisplayedList().get(table.getSelectedRow());
                    security.distribution = (byte) 0;
                    modified = true;
                    table.refresh();
                }
            }
        });
        buttonPanel.add(detachButton, cc);
        // ListSelectionListener hinzufügen
        addListSelectionListener(new ListSelectionListener() {
            // This method is called each time the user changes the set of
            // selected table rows, and it enables or disables the
            // buttons depending on whether a row is selected.
            @Override
            public void valueChanged(ListSelectionEvent event) {
                if (event.getValueIsAdjusting()) // Nur bei letzter Änderung reagieren!!
                return;
                ListSelectionModel selectionModel = (ListSelectionModel) (event.getSource());
                detachButton.setEnabled(!selectionModel.isSelectionEmpty());
                attachButton.setEnabled(hasUnassigned(linkedList));
                addButton.setEnabled(AppUtils.getGlobals().isUnlocked() || getItems().canAdd());
                editButton.setEnabled(!selectionModel.isSelectionEmpty());
                removeButton.setEnabled(!selectionModel.isSelectionEmpty());
                copyButton.setEnabled(!selectionModel.isSelectionEmpty() && getItems().canAdd());
                detachButton.setEnabled(!selectionModel.isSelectionEmpty());
                if (!selectionModel.isSelectionEmpty()) {
                    notYellow();
                    table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                } else {
                    refreshDisplay();
                }
            }
        });

        updateButtons();
    }

    /** Diese Methode aktualisiert die Buttons der Tabelle. */
    private void updateButtons() {
        attachButton.setEnabled(hasUnassigned(linkedList));
        detachButton.setEnabled(removeButton.isEnabled());
    }

    /** Gibt das von der Tabelle zur Bearbeitung vorgesehene Listenobjekt zurück. */
    @Override
    public RecordList<Security> getItems() {
        return linkedList;
    }

    /** Gibt den Präfixnamen der Liste zurück. */
    @Override
    protected String getPrefix() {
        return "";
    }

    @Override
    public boolean isSingleEntry() {
        return false;
    }

    /** Initialisiert das Panel und alle darauf befindlichen Komponenten. */
    @Override
    public void einrichten() {
        super.einrichten();
        defaultBox.setSelected(true);
        defaultBox.updateState();
    }

    /** Führt Prüfungen vor Abrechnung durch. */
    @Override
    public boolean abrechnen() {
        // Rückgabe false, sobald ein Eintrag dieser Erbschaft zugeordnet ist
        // und isComplete() liefert.
        boolean allSecuritiesAreGood = super.abrechnen();
        for (int i = 0; i < linkedList.size(); i++) {
            Security security = (Security) linkedList.get(i);
            if (security.isComplete() && security.distribution == owner.inheritanceCode) {
                return false;
            }
        }
        return allSecuritiesAreGood;
    }

    @Override
    public Security createNewEntry() {
        // Neues Objekt erzeugen
        byte id = 0;
        for (Security security : getItems()) {
            if (security.id > id) id = security.id;
        }
        Security neu = new Security((byte) (id + 1));
        neu.distribution = (byte) owner.inheritanceCode;
        return neu;
    }

    @Override
    public EntryEditor<Security> createEditor(Security entry) {
        return new PropertyDialog(entry, owner);
    }

    @Override
    public TableModelBase<Security> createTableModel() {
        return new PropertyTableModel();
    }

    public SecurityList getLinkedList() {
        return linkedList;
    }

    public int findListIndex(int selectedRow) {
        if (selectedRow > -1) {
            Security security = ((PropertyTableModel) table.getModel()).getDisplayedList().get(selectedRow);
            RecordList<Security> list = getItems();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == security.id) {
                    return i;
                }
            }
        }
        return -1; // Nicht entdeckt
    }

    public boolean hasUnassigned(SecurityList securities) {
        if (securities.size() == 0) return false;
        for (int i = 0; i < securities.size(); i++) {
            Security heir = securities.get(i);
            if (heir.distribution <= 0) return true;
        }
        return false;
    }

    /** Verarbeitet die Aktionen der Listen-Buttons (neu, bearbeiten, kopieren, entfernen). */
    @Override
    public void onAction(ActionEvent event) {
        int currentRow = table.getSelectedRow();
        int i = findListIndex(currentRow);
        RecordList<Security> lst = getItems();
        if (event.getSource() == addButton || event.getSource() == editButton || event.getSource() == copyButton) {
            if (event.getSource() == addButton || event.getSource() == copyButton) {
                if (!lst.canAdd()) {
                    if (lst.maxRows == lst.size()) {
                        MessageDialog.showNoticeTitled("Maximale Anzahl von " + lst.maxRows + " ist erreicht.", "Limit erreicht.");
                    } else {
                        MessageDialog.showNoticeTitled("Maximale Anzahl ist erreicht.", "Limit erreicht.");
                    }
                    return;
                }
            }
            boolean isNewEntry = event.getSource() == addButton;
            try {
                if (event.getSource() == copyButton) {
                    Security original = lst.get(i);
                    Security copy = (Security) AppUtils.deepCopy(original);
                    try {
                        copy.getBemerkung().setText("");
                    } catch (Exception e) {
                    }
                    i++;
                    lst.add(i, copy);
                }
            } catch (Exception e) {
                Log.error("Kann nicht kopieren. Vermutlich kein Eintrag ausgew\u00e4hlt.", this.getClass());
                return;
            }
            EntryEditor<Security> editor;
            if (isNewEntry) {
                editor = createEditor(createNewEntry());
            } else {
                editor = createEditor((Security) AppUtils.deepCopy(lst.get(i)));
            }
            DetailDialog dialog = new DetailDialog(Frame.getFrames()[0], getDialogTitle(), editor, true, isNewEntry);
            if (dialog.getResult()) {
                modified = true;
                // in Liste eintragen
                if (isNewEntry) {
                    i++;
                    lst.add(i, editor.entry);
                } else {
                    if (editor.entry instanceof EditableRecord) {
                        ((EditableRecord) editor.entry).setTemporary(false);
                    }
                    lst.set(i, editor.entry);
                }
                if (lst.getSortCol() > -1) {
                    table.resort();
                    i = lst.indexOf(editor.entry);
                }
            } else {
                if (event.getSource() == copyButton) {
                    lst.remove(i--);
                }
            }
        } else if (event.getSource() == removeButton) {
            if (i == -1) return;
            if (!confirmRemove(i)) return;
            modified = true;
            // Nach dem entfernen muss i korrigiert werden, da
            // sonst der Zeiger auf einen nächsten Eintrag zeigt (i-Eintrag rückt
            // beim Löschen näher zum Anfang)
            if (i == lst.size()) i = lst.size() - 1;
        }
        table.refresh();
        refreshDisplay();
        if (i >= 0) {
            try {
                table.requestFocusInWindow();
                table.setRowSelectionInterval(currentRow, currentRow);
            } catch (Exception e) {
            }
        }
        if (lst.isEmpty() || lst.size() == 1) {
            checkEmpty();
        }
    }

    @Override
    public void setNames() {
        String name = "Erbschaft.Liegenschaften";
        this.setName(name);
        attachButton.setName(name + ".Ankoppeln");
        detachButton.setName(name + ".Abkoppeln");
        super.setNames();
    }

    public class PropertyTableModel extends ModelSupport.RecordTableModel {
        public PropertyTableModel() {
            this.lst = getItems();
        }

        /** Eigene Übersteuerung für diesen speziellen Fall. */
        @Override
        public Object getValueAt(Security entry, int col) {
            if (entry == null) return null;
            switch (col) {
            case 0:
                return entry.joint ? "G" : "P";
            case 1:
                switch (entry.propertyType) {
                case 1:
                    return "Einfamilienhaus";
                case 2:
                    return "Stockwerk";
                case 3:
                    return "Mehrfamilienhaus";
                case 4:
                    return "Nur Boden";
                default:
                    return null;
                }
            case 2:
                return entry.description;
            case 3:
                return entry.remark;
            case 4:
                return new Long((long) (entry.marketValue + entry.taxValue));
            default:
                return null;
            }
        }

        @Override
        public DisplayedList<Security> getDisplayedList() {
            DisplayedList<Security> result = new RecordList.SortableRecordList<Security>(false) {};
            result.setJa(lst.isJa());
            result.setSortAsc(lst.getSortAsc());
            result.setSortCol(lst.getSortCol());
            for (int i = 0; i < lst.size(); i++) {
                Security item = (Security) lst.get(i);
                if (item.distribution == (byte) owner.inheritanceCode) result.add(item);
            }
            return result;
        }
    }
}
