/*
 * Lists the real-property records of one inheritance and lets the user attach existing records to
 * it, detach them, and add, copy, edit or delete them. The constructor fills linkedList with
 * AppUtils.deepCopy of every entry in AppContext.properties, and the table and all buttons work on
 * that list. A record belongs to the owner when its herkunft equals the owner's id. The table
 * model shows only those records, while attach, detach and createItem set or reset herkunft and
 * inheritanceKind. onAction maps the selected table row to an index in the full list through
 * findListIndex before changing it.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.liegenschaften.kaufverkauf.PropertyDialog;
import ch.beldador.et.ag.liegenschaften.kaufverkauf.PropertyListPanel;
import ch.beldador.et.ag.utils.data.TaxData.AppContext;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.records.DisplayedList;
import ch.beldador.et.lib.records.EditableRecord;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.logging.Log;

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

    private PropertyList linkedList; // Kopien der Einträge aus AppContext.entries
    /**
     * Supplies the id and kind stamped into herkunft and inheritanceKind of attached and new
     * records; its id also filters the table rows.
     */
    private Inheritance owner;
    /** Liegenschaften an- oder abgekoppelt oder bearbeitet */
    protected boolean modified;

    public PropertyLinkPanel(Inheritance owner) {
        Dimension dimension = AppUtils.scaleDimension(650, 50);
        this.setPreferredSize(dimension);
        this.setMinimumSize(dimension);
        this.owner = owner;
        // linkedList has no initializer and is still null here, so a fresh list is created.
        if (linkedList == null) linkedList = new PropertyList();
        // Potentiell zu verknüpfende Positionen laden
        for (int i = 0; i < AppContext.properties.size(); i++) {
            linkedList.add(AppUtils.deepCopy(((PropertyList) AppContext.properties).get(i)));
        }

        // Das Kopfpanel wird nicht benötigt.
        headerPanel.setVisible(false);

        // Buttons zum Ankoppeln
        buttonPanel.setLayout(new GridBagLayout());
        GridBagConstraints cc = new GridBagConstraints();
        cc.gridx = 1;
        cc.gridy = 1;
        cc.weightx = 0;
        contentPanel.add(buttonPanel, java.awt.BorderLayout.EAST);

        cc = new GridBagConstraints();
        cc.insets = new Insets(5, 0, 5, 10);
        cc.gridx = 1;
        cc.gridy = 0;
        attachButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/ankoppeln.gif"));
        attachButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The picker gets the full list. Its selection is a Byte matched against record
                // ids, and each matching record gets the owner's id and kind, so it shows in this
                // table after refresh. No selection changes nothing.
                HeirPicker picker = new HeirPicker(getList());
                if (picker.getSelectedValue() != null) {
                    byte heirCode = ((Byte) picker.getSelectedValue()).byteValue();
                    for (int i = 0; i < getList().size(); i++) {
                        PropertyRecord security = getList().get(i);
                        if (security != null) {
                            if (security.id == heirCode) {
                                security.herkunft = (byte) owner.id;
                                security.inheritanceKind = (byte) owner.kind;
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
                // Resetting herkunft and inheritanceKind to 0 drops the record from this table,
                // because getDisplayedList keeps only the owner's records. hasUnassigned then
                // counts it as unassigned again.
                if (table.getTableModel().getDisplayedList().size() > 0) {
                    PropertyRecord security = (PropertyRecord) table.getTableModel().getDisplayedList().get(table.getSelectedRow());
                    security.herkunft = (byte) 0;
                    security.inheritanceKind = (byte) 0;
                    modified = true;
                    table.refresh();
                }
            }
        });
        buttonPanel.add(detachButton, cc);
        // ListSelectionListener hinzufügen
        addSelectionListener(new ListSelectionListener() {
            // This method is called each time the user changes the set of
            // selected table rows, and it enables or disables the
            // buttons depending on whether a row is selected.
            @Override
            public void valueChanged(ListSelectionEvent event) {
                if (event.getValueIsAdjusting()) // Nur bei letzter Änderung reagieren!!
                return;
                ListSelectionModel selectionModel = (ListSelectionModel) (event.getSource());
                detachButton.setEnabled(!selectionModel.isSelectionEmpty());
                // Attach depends on the whole list, not the selection: it stays enabled while any
                // record has herkunft of 0 or less.
                attachButton.setEnabled(hasUnassigned(linkedList));
                addButton.setEnabled(AppUtils.getGlobals().isUnrestricted() || getList().canAdd());
                editButton.setEnabled(!selectionModel.isSelectionEmpty());
                deleteButton.setEnabled(!selectionModel.isSelectionEmpty());
                copyButton.setEnabled(!selectionModel.isSelectionEmpty() && getList().canAdd());
                detachButton.setEnabled(!selectionModel.isSelectionEmpty());
                if (!selectionModel.isSelectionEmpty()) {
                    notYellow();
                    table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                } else {
                    updateState();
                }
            }
        });

        updateButtons();
    }

    /** Diese Methode aktualisiert die Buttons der Tabelle. */
    private void updateButtons() {
        // Called once from the constructor; detach just copies the current enabled state of
        // deleteButton.
        attachButton.setEnabled(hasUnassigned(linkedList));
        detachButton.setEnabled(deleteButton.isEnabled());
    }

    /** Gibt das von der Tabelle zur Bearbeitung vorgesehene Listenobjekt zurück. */
    @Override
    public RecordList<PropertyRecord> getList() {
        return linkedList;
    }

    /** Gibt den Präfixnamen der Liste zurück. */
    protected String getPrefix() {
        return "";
    }

    public boolean isSingleEntry() {
        return false;
    }

    /** Initialisiert das Panel und alle darauf befindlichen Komponenten. */
    @Override
    public void einrichten() {
        super.einrichten();
        yesButton.setSelected(true);
        updateState();
    }

    /** Führt Prüfungen vor Abrechnung durch. */
    @Override
    public boolean abrechnen() {
        // Rückgabe false, sobald ein Eintrag dieser Erbschaft zugeordnet ist
        // und isComplete() liefert.
        boolean allSecuritiesAreGood = getList().isEmpty() || super.abrechnen();
        // Whatever that result, any record of this inheritance that is not complete makes the
        // check fail at once; records of other inheritances are not checked in this loop.
        for (int i = 0; i < linkedList.size(); i++) {
            PropertyRecord security = (PropertyRecord) linkedList.get(i);
            if (!security.isComplete() && security.herkunft == owner.id) {
                return false;
            }
        }
        return allSecuritiesAreGood;
    }

    @Override
    public PropertyRecord createItem() {
        // Neues Objekt erzeugen
        byte id = 0;
        for (PropertyRecord security : getList()) {
            if (security.id > id) id = security.id;
        }
        PropertyRecord neu = new PropertyRecord((byte) (id + 1));
        neu.herkunft = (byte) owner.id;
        neu.inheritanceKind = (byte) owner.kind;
        return neu;
    }

    @Override
    public RecordPanel<PropertyRecord> createDialog(PropertyRecord entry) {
        return new PropertyDialog(entry, owner);
    }

    @Override
    public TableModelBase<PropertyRecord> createModel() {
        return new PropertyTableModel();
    }

    public PropertyList getLinkedList() {
        return linkedList;
    }

    /**
     * Translates a row of the filtered table into an index of the full list by matching ids.
     * Example: the list holds A (id 1, other inheritance) and B (id 2, this one); the table shows
     * only B, so row 0 yields index 1. A negative row or no match yields -1.
     */
    public int findListIndex(int selectedRow) {
        if (selectedRow > -1) {
            PropertyRecord security = ((PropertyTableModel) table.getModel()).getDisplayedList().get(selectedRow);
            RecordList<PropertyRecord> list = getList();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == security.id) {
                    return i;
                }
            }
        }
        return -1; // Nicht entdeckt
    }

    public boolean hasUnassigned(PropertyList securities) {
        // An empty list has nothing to attach; a herkunft of 0 or less marks a record as
        // unassigned.
        if (securities.size() == 0) return false;
        for (int i = 0; i < securities.size(); i++) {
            PropertyRecord heir = securities.get(i);
            if (heir.herkunft <= 0) return true;
        }
        return false;
    }

    /** Verarbeitet die Aktionen der Listen-Buttons (neu, bearbeiten, kopieren, entfernen). */
    @Override
    public void onAction(ActionEvent event) {
        // currentRow is the view row of the filtered table and i the matching full-list index; i
        // drives list changes, currentRow the reselection at the end.
        int currentRow = table.getSelectedRow();
        int i = findListIndex(currentRow);
        RecordList<PropertyRecord> lst = getList();
        if (event.getSource() == addButton || event.getSource() == editButton || event.getSource() == copyButton) {
            if (event.getSource() == addButton || event.getSource() == copyButton) {
                // The message names maxRows only when the list is exactly at that size; any other
                // refusal by canAdd gets the generic text.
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
                // The copy is inserted right after the original and i moves to it. A failure in
                // createItem is swallowed, leaving the copy with the original's id. With no row
                // selected, i is -1, lst.get throws and the outer catch logs and returns.
                if (event.getSource() == copyButton) {
                    PropertyRecord original = lst.get(i);
                    PropertyRecord copy = (PropertyRecord) AppUtils.deepCopy(original);
                    try {
                        copy.id = createItem().id;
                    } catch (Exception e) {
                    }
                    i++;
                    lst.add(i, copy);
                }
            } catch (Exception e) {
                Log.error("Kann nicht kopieren. Vermutlich kein Eintrag ausgew\u00e4hlt.", this.getClass());
                return;
            }
            RecordPanel<PropertyRecord> editor;
            // Edit and copy open the editor on AppUtils.deepCopy of the list entry; editor.record
            // is written back only when the dialog is confirmed.
            if (isNewEntry) {
                editor = createDialog(createItem());
            } else {
                editor = createDialog((PropertyRecord) AppUtils.deepCopy(lst.get(i)));
            }
            DetailDialog dialog = new DetailDialog(Frame.getFrames()[0], getDialogTitle(), editor, true, isNewEntry);
            if (dialog.getResult()) {
                modified = true;
                // in Liste eintragen
                if (isNewEntry) {
                    i++;
                    lst.add(i, editor.record);
                } else {
                    if (((Object) editor.record) instanceof EditableRecord) {
                        ((EditableRecord) (Object) editor.record).setTemporary(false);
                    }
                    lst.set(i, editor.record);
                }
                if (lst.getSortCol() > -1) {
                    table.resort();
                    i = lst.indexOf(editor.record);
                }
            } else {
                // Cancelling a copy removes the copy inserted above and steps i back to the
                // original.
                if (event.getSource() == copyButton) {
                    lst.remove(i--);
                }
            }
        } else if (event.getSource() == deleteButton) {
            if (i == -1) return;
            if (!confirmDelete(i)) return;
            modified = true;
            // Nach dem entfernen muss i korrigiert werden, da
            // sonst der Zeiger auf einen nächsten Eintrag zeigt (i-Eintrag rückt
            // beim Löschen näher zum Anfang)
            if (i == lst.size()) i = lst.size() - 1;
        }
        table.refresh();
        updateState();
        // Reselection uses the old view row, not i; an exception, such as when that row no longer
        // exists, is ignored.
        if (i >= 0) {
            try {
                table.requestFocusInWindow();
                table.setRowSelectionInterval(currentRow, currentRow);
            } catch (Exception e) {
            }
        }
        // The yellow marking is only re-evaluated when the list has at most one entry.
        if (lst.isEmpty() || lst.size() == 1) {
            checkEmpty();
        }
    }

    /** Markiert die Tabelle, wenn "Ja" gewählt und dieser Erbschaft keine Liegenschaft zugeordnet ist. */
    private void checkEmpty() {
        // Marks the table when Ja is selected and no record belongs to this inheritance, even if
        // the list holds records of other inheritances.
        if (yesButton.isSelected() && table.getTableModel().getDisplayedList().isEmpty()) makeYellow();
        else notYellow();
    }

    @Override
    public void setNames() {
        String name = "Erbschaft.Liegenschaften";
        this.setName(name);
        attachButton.setName(name + ".Ankoppeln");
        detachButton.setName(name + ".Abkoppeln");
        super.setNames();
    }

    public class PropertyTableModel extends TableModelBase<PropertyRecord> {
        public PropertyTableModel() {
            // The model shares linkedList itself; the filtering is done in getDisplayedList.
            this.lst = PropertyLinkPanel.this.getList();
            columns = new String[] { "G/P", "Art", "Strasse", "Ort", "Steuerwert" };
        }

        /** Nur die Liegenschaften dieser Erbschaft sind Zeilen. */
        @Override
        public int getRowCount() {
            // Counting the filtered list keeps row indices aligned with getDisplayedList rather
            // than the full list.
            return getDisplayedList().size();
        }

        /** Eigene Übersteuerung für diesen speziellen Fall. */
        @Override
        public Object getValueAt(PropertyRecord entry, int col) {
            if (entry == null) return null;
            switch (col) {
            case 0:
                // Column 0 shows G when eigentum is 10 and P for any other value.
                return entry.eigentum == 10 ? "G" : "P";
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
                return entry.street;
            case 3:
                return entry.city;
            case 4:
                return new Long(entry.taxValue);
            default:
                return null;
            }
        }

        @Override
        public java.util.List<PropertyRecord> getDisplayedList() {
            // A new sortable list is built on every call, copying the source list's ja and sort
            // settings. It keeps only records whose herkunft equals the owner's id cast to byte,
            // so rows follow each attach or detach without stored state.
            DisplayedList<PropertyRecord> result = new RecordList.SortableRecordList<PropertyRecord>(false) {};
            result.setJa(lst.isJa());
            result.setSortAsc(lst.getSortAsc());
            result.setSortCol(lst.getSortCol());
            for (int i = 0; i < lst.size(); i++) {
                PropertyRecord item = (PropertyRecord) lst.get(i);
                if (item.herkunft == (byte) owner.id) result.add(item);
            }
            return result;
        }
    }
}
