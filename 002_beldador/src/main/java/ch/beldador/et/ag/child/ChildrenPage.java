package ch.beldador.et.ag.child;

import ch.beldador.compos.InfoLabel;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.lib.records.RecordList;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.registry.ChildRegistry;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DataPanel;
import ch.beldador.et.lib.table.RecordListPage;
import ch.beldador.et.tax.utils.TableModels;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.ChildData;
import ch.beldador.et.ag.utils.data.records.ChildRecords;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ChildrenPage extends
		RecordListPage<ChildData> {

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
		contentPanel.add(infoLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0,
						0, 0, 0), 0, 0));
		infoLabel.setVisible(getRecords().ja);
		choice.addListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				infoLabel.setVisible(choiceButton.isSelected());
			}
		});

	}

	@Override
	public boolean abrechnen() {
		if (TaxData.CivilStatus.children.size() == 0) {
			TaxData.CivilStatus.children.setState(ChildRecords.DEFAULT_STATE);
		}
		if (TaxData.CivilStatus.children.getState() != ChildRecords.PARENTS_STATE) {
			TaxData.Parents.get(0).setValue(0);
			TaxData.Parents.get(1).setValue(0);
		}
		if (TaxData.CivilStatus.children.isActive() && !TaxData.Parents.hasData()) {
			// cap the current value at the value of entry 66
			short limit = PanelRegistry.entries.get((short) 66).getValue();
			if (PanelRegistry.getCurrentValue() > limit)
				PanelRegistry.currentValue.set(limit);
		}
		AbstractFraMain.getInstance().belegPanel.refresh();
		return super.abrechnen();
	}

	@Override
	public DataPanel<ChildData> createDialog(ChildData record) {
		return new ChildDialog(record);
	}

	@Override
	public RecordList<ChildData> getRecords() {
		return TaxData.CivilStatus.children;
	}

	@Override
	public ChildData createRecord() {
		return new ChildData();
	}

	@Override
	protected String getTitle() {
		return "Kinder";
	}

	@Override
	public String getListTitle() {
		return "Liste der Kinder";
	}

	@Override
	public TableModelBase<ChildData> createTableModel() {
		return new TableModels.ChildTableModel();
	}

	@Override
	protected String getQuestion() {
		return "Haben Sie minderjährige"
				+ " oder in beruflicher Ausbildung stehende Kinder, für deren Unterhalt Sie aufkommen?";
	}

	@Override
	public String getHint() {

		return null;
	}

	@Override
	public boolean confirmChildSwitch() {
		ChildRecords records = TaxData.CivilStatus.children;

		if (records.isEmpty())
			return true;

		boolean hasId = false;
		for (int i = 0; i < records.size(); i++) {
			ChildData rec = records.get(i);
			if (ChildRegistry.isRegistered(rec.getName(), rec.getBirthDate())) {
				hasId = true;
				break;
			}
		}
		if (hasId) {
			boolean ok = MessageDialog.confirm(owner,
					"Beim Wechsel werden die Daten aller Kinder gelöscht,\n"
							+ "samt abhängigen Daten (z.B. Sozialversicherungen)!\n"
							+ "Wollen Sie wechseln?");
			if (ok) {
				for (int i = 0; i < records.size(); i++) {
					ChildData rec = records.get(i);
					ChildRegistry.unregister(rec.getName(),
							rec.getBirthDate());
				}

				records.clear();
			}
			return ok;

		} else
			return super.confirmChildSwitch();
	}

	@Override
	public boolean confirmDelete(int row) {
		ChildData rec = TaxData.CivilStatus.children.get(row);
		if (ChildRegistry.isRegistered(rec.getName(), rec.getBirthDate())) {
			boolean ok = MessageDialog
					.confirm(this,
							"Wollen Sie die Daten des Kindes löschen?\n"
									+ "Sämtliche abhängigen Daten (z.B. Sozialversicherungen) werden mitgelöscht.");
			if (ok) {
				getRecords().remove(row);
				ChildRegistry.unregister(rec.getName(),
						rec.getBirthDate());
			}
			return ok;
		} else
			return super.confirmDelete(row);
	}

	@Override
	public int getHelpNumber() {
		return 119;
	}
}
