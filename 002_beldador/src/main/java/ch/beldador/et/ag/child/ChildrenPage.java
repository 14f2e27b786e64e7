/*
 * Lists the children of the tax return and, on settlement, turns them into form values. Received
 * and paid maintenance, the cantonal child deduction by age and the federal child deduction are
 * summed over the children and stored in the value store before the base settlement runs. Single
 * records are edited in ChildDialog. confirmLeave and confirmDelete ask before removing dependent
 * data that ChildRegistry holds at CHILD_LEVEL.
 */
package ch.beldador.et.ag.child;

import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.registry.ChildRegistry;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.RecordPanel;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.table.ListPanel;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TableModels;
import ch.beldador.et.tax.utils.TaxFormCodes;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.ag.utils.data.records.ChildRecords;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ChildrenPage extends
		ListPanel<ChildData> {

	/** Stufe der Kinder im Register der abhängigen Daten (0 steuerpflichtige Person, 1 Ehefrau) */
	static final byte CHILD_LEVEL = 2;

	public ChildrenPage() {
		super();
	}

	@Override
	public void einrichten() {
		super.einrichten();
		final InfoLabel infoLabel = new InfoLabel(
				"Der Kinderabzug kann pro Kind nur einmal gewährt werden."
						+ " EasyTax weist je nach erfasster Konstellation den Kinderabzug"
						+ " und dessen kinderrelevanten Abzüge inkl. Tarif sowohl"
						+ " dem Kindsvater als auch der Kindsmutter zu.<br><br>"
						+ "Ihr Steueramt nimmt eine Gegenprüfung vor und gewährt"
						+ " den Kinderabzug und die kinderrelevanten Abzüge inkl."
						+ " Tarif nur bei einem Elternteil.");
		add(infoLabel, BorderLayout.SOUTH);
		// Starts visible only when the list's ja flag is set, then follows the yes button each
		// time the question group fires.
		infoLabel.setVisible(getList().ja);
		questionGroup.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				infoLabel.setVisible(yesButton.isSelected());
			}
		});

	}

	@Override
	public boolean abrechnen() {
		// An empty list is put back into the default state, and any state other than PARENTS_STATE
		// zeroes both parent entries so stale parent values are not carried on.
		if (TaxData.CivilStatus.children.size() == 0) {
			TaxData.CivilStatus.children.setState(ChildRecords.DEFAULT_STATE);
		}
		if (TaxData.CivilStatus.children.getState() != ChildRecords.PARENTS_STATE) {
			TaxData.Parents.get(0).setValue(0);
			TaxData.Parents.get(1).setValue(0);
		}
		if (TaxData.CivilStatus.children.isActive() && !TaxData.Parents.hasData()) {
			// cap the current value at the value of entry 66
			short limit = PanelRegistry.indexOf((short) 66);
			if (PanelRegistry.getCurrentValue() > limit)
				PanelRegistry.currentValue.set(limit);
		}
		AbstractFraMain.getInstance().belegPanel.refresh();
		// Unterhaltsbeiträge für die Kinder (erhalten: Einkommen, bezahlt: Abzug) und Kinderabzug Bund
		long erhalten = 0, bezahlt = 0, kinderabzug = 0;
		for (ChildData child : TaxData.CivilStatus.children) {
			erhalten += child.received();
			bezahlt += child.paid();
			// Kinderabzug Kanton nach dem Alter am Ende des Steuerjahres: unter 14, 14 bis 17, volljährig in Ausbildung
			int alter = TaxData.AppSettings.getTaxYear() - child.getBirthYear();
			kinderabzug += (long) (alter < 14 ? AppSettings.AMOUNT_7000_A : alter < 18 ? AppSettings.AMOUNT_9000_A
					: AppSettings.AMOUNT_11000_A) * child.abzug(0);
		}
		// All totals go to index 1 of the value store and are recomputed from zero on each
		// settlement, so removing a child lowers them.
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_252, erhalten);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_362, bezahlt);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_501, kinderabzug);
		ValueStore.setValue(1, TaxFormCodes.FormCode.pos_BundKinderabzug,
				(long) AppSettings.AMOUNT_6500_A * TaxData.CivilStatus.children.childDeduction(1));
		PersonPage.positionenAbrechnen();
		TaxData.CivilStatus.childOptions.reload();
		return super.abrechnen();
	}

	@Override
	public RecordPanel<ChildData> createDialog(ChildData record) {
		return new ChildDialog(record);
	}

	@Override
	public RecordList<ChildData> getList() {
		return TaxData.CivilStatus.children;
	}

	@Override
	public ChildData createItem() {
		return new ChildData();
	}

	@Override
	public String getDialogTitle() {
		return "Kinder";
	}

	@Override
	public String getListTitle() {
		return "Liste der Kinder";
	}

	@Override
	public TableModelBase<ChildData> createModel() {
		return new TableModels.ChildTableModel();
	}

	@Override
	protected String getQuestion() {
		return "Haben Sie minderjährige"
				+ " oder in beruflicher Ausbildung stehende Kinder, für deren Unterhalt Sie aufkommen?";
	}

	@Override
	public String getSubtitle() {

		return null;
	}

	@Override
	public boolean confirmLeave() {
		ChildRecords records = TaxData.CivilStatus.children;

		// With no children there is no dependent data to lose, so leaving needs no prompt.
		if (records.isEmpty())
			return true;

		// Stops at the first index that has dependent data registered at CHILD_LEVEL; registry
		// entries are keyed by list position, not by record.
		boolean hasId = false;
		for (int i = 0; i < records.size(); i++) {
			ChildData rec = records.get(i);
			if (ChildRegistry.exists(CHILD_LEVEL, i)) {
				hasId = true;
				break;
			}
		}
		if (hasId) {
			boolean ok = MessageDialog.confirm(this,
					"Beim Wechsel werden die Daten aller Kinder gelöscht,\n"
							+ "samt abhängigen Daten (z.B. Sozialversicherungen)!\n"
							+ "Wollen Sie wechseln?");
			// Registry entries are deleted for every index before the list is cleared, because
			// clearing first would make records.size() zero and the loop would delete nothing.
			// Declining returns false and keeps everything.
			if (ok) {
				for (int i = 0; i < records.size(); i++) {
					ChildData rec = records.get(i);
					ChildRegistry.delete(CHILD_LEVEL, i);
				}

				records.clear();
			}
			return ok;

		} else
			return super.confirmLeave();
	}

	@Override
	public boolean confirmDelete(int row) {
		ChildData rec = TaxData.CivilStatus.children.get(row);
		// Only rows with registered dependent data get the stronger warning; their registry entry
		// is deleted as soon as the user agrees, and other rows fall back to the base
		// confirmation.
		if (ChildRegistry.exists(CHILD_LEVEL, row)) {
			boolean ok = MessageDialog
					.confirm(this,
							"Wollen Sie die Daten des Kindes löschen?\n"
									+ "Sämtliche abhängigen Daten (z.B. Sozialversicherungen) werden mitgelöscht.");
			if (ok) {
				ChildRegistry.delete(CHILD_LEVEL, row);
			}
			return ok;
		} else
			return super.confirmDelete(row);
	}

	@Override
	public int getHelpIndex() {
		return 119;
	}
}
