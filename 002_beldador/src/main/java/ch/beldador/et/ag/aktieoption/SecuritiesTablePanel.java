/*
 * Shows the securities positions kept in the shared AppContext.securities list as a table section,
 * and sends every lookup, total and sort flag straight to that list. The table gets a memo button,
 * and its header loses the click-to-sort listener. New entries come from an import chooser. Edits
 * work on a deep copy of the chosen row, and the detail panel for the security's kind is built by
 * reflection. Before the section is left, abrechnen clamps the claimed costs, warns about unedited
 * imports and writes the asset positions. deleteRecord adds checks for the payout bank account and
 * for positions carried over from the previous year.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.chooser.ImportChooser;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.tax.utils.PendingSecurityDialog;
import ch.beldador.et.ag.utils.data.securities.SecurityList;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.data.TaxData.AppContext;
import ch.beldador.et.ag.utils.data.TaxData.AppSettings;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.DetailPanel;
import ch.beldador.et.lib.dialogs.ErrorDialog;
import ch.beldador.et.lib.dialogs.MemoPanel;
import ch.beldador.et.lib.dialogs.TablePanel;
import ch.beldador.et.lib.records.EditableRecord;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.lib.records.RecordView;
import ch.beldador.et.lib.types.SecurityTypes;
import ch.beldador.et.lib.types.SortKey;
import ch.beldador.logging.Log;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;

import javax.swing.SwingConstants;

/*
 * Wertschriftenliste
 */

public class SecuritiesTablePanel extends TablePanel<Security> {

	public SecuritiesTablePanel() {
		// add "Memo" button.
		memoButton.setVisible(true);
		try {
			// If the icon cannot be loaded, the error is ignored and the button stays without an
			// icon.
			memoButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/bemerk.gif"));
		} catch (Exception e) {
		}
		memoButton.addActionListener(new ActionListener() {

			/** {@inheritDoc} */
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					// create and display the dialog
					MemoPanel memoPanel = new MemoPanel((AppContext.securities), true);
					// The first open frame becomes the dialog owner. If no frame exists, the
					// exception is swallowed by the empty catch and no dialog appears.
					DetailDialog d = new DetailDialog(Frame.getFrames()[0], "Bemerkung", memoPanel, false, false);
					d.btnHelp.setVisible(false);
					d.setVisible(true);
				} catch (Exception e) {
				}
			}
		});

		// remove the sort listener of the table header
		MouseListener[] ml = getTable().getTableHeader().getMouseListeners();
		// Only the first sort listener found is removed, so header clicks no longer re-sort. The
		// order then comes only from the list's sortKey and sortDescending.
		for (int i = 0; i < ml.length; i++) {
			if (ml[i] instanceof TableWidget.SortMouseListener) {
				getTable().getTableHeader().removeMouseListener(ml[i]);
				break;
			}
		}
	}

	@Override
	public RecordList<Security> getRecordList() {
		// This is the global list, so the table, the totals and the sort state all share one
		// instance.
		return AppContext.securities;
	}

	@Override
	public RecordList<Security> createRecordList() {
		// Builds a separate SecurityList instance, not the one held in AppContext.
		return (new SecurityList());
	}

	@Override
	protected Security[] getRecordArray() {
		return AppContext.securities.toRecordArray();
	}

	@Override
	protected Object getFieldValue(Object record, int fieldId) {
		return ((Security) record).getField(fieldId);
	}

	@Override
	protected double getTotal(int id, int type) {
		return AppContext.securities.total(id, type);
	}

	@Override
	protected double getOverallTotal() {
		return AppContext.securities.overallTotal();
	}

	@Override
	protected double getPartialTotal(int id, int type, int i) {
		return AppContext.securities.partialTotal(id, type, i);
	}

	@Override
	protected double getCumulativeTotal(int id, int type, int i) {
		return AppContext.securities.cumulativeTotal(id, type, i);
	}

	@Override
	protected boolean isSortDescending() {
		return AppContext.securities.sortDescending;
	}

	@Override
	protected SortKey getSortKey() {
		return AppContext.securities.sortKey;
	}

	@Override
	protected void setSortDescending(boolean b) {
		AppContext.securities.sortDescending = b;
	}

	@Override
	protected DetailPanel<? extends Security> createDetailPanel(ActionEvent event, int row,
			RecordView<Security> records) {
		try {
			// The event source tells the two cases apart: the import button creates a new
			// security, and any other source edits the row at the given index.
			final boolean isImport = (event.getSource() == importButton);
			Security W = null;
			SecurityKind j;
			if (isImport) {
				ImportChooser chooser = new ImportChooser(this, "", "Wertschriften",
						SecurityKind.getImportExtensions(), (byte) SecurityTypes.SecurityType.WS_BANK.getCode(), null,
						9);

				// Show selection dialog.
				j = SecurityKind.fromSelection(chooser.showDialog());
				// A null kind ends the action without opening a panel.
				if (j == null) {
					return null;
				} else if (j.type == SecurityTypes.SecurityType.WS_S3a) {
					String bT = "Guthaben und Erträge von Anlagen der Säule 3a oder Freizügigkeitskonti "
							+ "sind steuerfrei und daher in der Steuererklärung nicht zu erfassen.\n\n"
							+ "Fondsgebundene Lebensversicherungen sind nicht im Wertschriftenverzeichnis "
							+ "sondern unter Lebensversicherungen zu erfassen.";
					new MessageDialog(null, bT, "Hinweis", 3, DialogListener.OK);
					abortAction(event);
					return null;
				}
				try {
					// If creation fails, the trace is printed and W stays null, so the panel
					// constructor below receives null.
					W = j.createSecurity();
				} catch (Exception xc) {
					xc.printStackTrace();
				}
			} else {
				// Copy the Security
				Object source = records.get(row);
				// The panel works on a deep copy, not on the record in the list.
				W = (Security) AppUtils.deepCopy((Serializable) source);
				j = SecurityKind.forType(W.type);
			}

			// create the specific dialog-type
			DetailPanel t = (DetailPanel) j.panelClass.getConstructor(Object.class).newInstance(W);
			t.setToolTipText(j.tooltip);
			return t;
		} catch (Throwable e) {
			if (e instanceof InvocationTargetException) {
				Throwable wraped = e.getCause();
				if (wraped != null) {
					// The wrapped cause replaces the wrapper, so the error dialog shows the real
					// exception.
					e = wraped;
				}
			}
			ErrorDialog.show(null, "Ein unerwarteter Fehler ist aufgetreten.\nDer Vorgang wird abgebrochen.", e);
		}
		// Reached only after an error has been shown, so callers must handle a null panel.
		return null;
	}

	@Override
	protected String getListTitle() {
		// The hint suffix and the red title color below are both driven by the same setting, so
		// they appear together.
		return "Liste der erfassten Wertschriften" + (AppSettings.showAccruedInterestHint()
				? " (keine March- / pro rata-Zinsen als Ertrag erfassen)"
				: "");
	}

	@Override
	public Color getListTitleColor() {
		return (AppSettings.showAccruedInterestHint() ? Color.RED : AppUtils.getTextColor());
	}

	@Override
	public boolean abrechnen() {
		try {
			// Costs are checked only when a positive amount is claimed.
			double rate = AppContext.securities.claimedCosts;
			if (rate > 0) {
				// check against maximum / minimum values
				double totalTransactions = AppContext.getMaxCosts();
				try {
					// The maximum goes through two-decimal text and back, so the comparison uses
					// the rounded value, for example 1234.567 becomes 1234.57. If parsing fails,
					// the unrounded maximum is kept.
					totalTransactions = AppUtils
							.parseGermanDouble(CompoLib.formatPlain(AppContext.getMaxCosts(), 2));
				} catch (ParseException pe) {
					Log.error("Fehler: Babelfishing des double hat Exception geworfen", getClass(), pe);
				}
				if (rate > totalTransactions) {
					MessageDialog.showNoticeDefault(
							"Die von Ihnen geltend gemachten höheren Einsatzkosten werden auf den maximal möglichen Betrag gekürzt.");
					AppContext.securities.claimedCosts = totalTransactions;
				}
				// This test uses the original rate, not a value clamped above. With a maximum of
				// 5000 and a claim of 500, the claim becomes 1000. With a maximum of 800 and a
				// claim of 500, it becomes 800. A claim above the maximum never meets this
				// condition.
				if ((rate < totalTransactions) && (rate < 1000)) {
					MessageDialog.showNoticeDefault(
							"Die von Ihnen geltend gemachten höheren Einsatzkosten werden auf den minimalen Betrag erhöht.");
					AppContext.securities.claimedCosts = Math.min(1000, totalTransactions);
				}
			}
		} catch (Exception e) {
		}
		try {
			// Imports are scanned only when the FWD action is set, and the loop stops after the
			// first unedited import, so at most one notice appears.
			if (ActionSets.isActionSet(ActionSets.ActionId.FWD)) {
				for (int i = 0; i < getRecordList().size(); i++) {
					if ((getRecordList().get(i) instanceof EditableRecord)
							&& ((EditableRecord) getRecordList().get(i)).isUneditedImport()) {
						MessageDialog.showNotice(this,
								"Sie haben importierte Wertschriften, die Sie noch nicht bearbeitet haben. (Ersichtlich an der gelben Einfärbung.) \n"
										+ "Solange dieser Zustand besteht, können Sie nur die provisorische Vorschau verwenden.");
						break; // no more than one warning.
					}
				}
			}
		} catch (Exception e) {
		}
		// Werte des Verzeichnisses ins Formular übertragen
		AppContext.writeAssetPositions();
		// Asset positions are written to the form before the superclass completes the section.
		return super.abrechnen();
	}

	@Override
	public int getSectionId() {
		// This id matches the section number passed to the import chooser.
		return 9;
	}

	@Override
	public TablePanel<Security>.TableModel getTableModel() {
		// The model is created lazily on first use and then reused.
		if (tableModel == null) {
			tableModel = new SecuritiesTableModel();
		}
		return tableModel;
	}

	/** Erweiterung zu {@inheritDoc} */
	@Override
	protected boolean deleteRecord(Object protot) {
		// find out what kind of Security (to check whether an account must be
		// deleted too)
		if (protot instanceof FondsPosition) {
			// confirm delete
			if (AppContext.payoutInfo.iban.equals(((FondsPosition) protot).label)) {
				boolean delete = confirmDeleteWithBankAccount();
				if (delete) {
					AppContext.payoutInfo.iban = "";
					// Clearing the IBAN marks section 38 as incomplete, so the payout data must be
					// entered again.
					PanelRegistry.incomplete.set(PanelRegistry.indexOf((short) 38), true);
				}
				return delete;
			}
		}
		// standard cases.
		try {
			assert protot instanceof Security;
			Security security = (Security) protot;
			// Previous-year securities, except WS_GRABFONDS, go through PendingSecurityDialog, and
			// its confirmation becomes the result.
			if (security.isFromPreviousYear() && (security.type != SecurityTypes.SecurityType.WS_GRABFONDS)) {
				PendingSecurityDialog dialog = new PendingSecurityDialog(security);
				dialog.setVisible(true);
				return dialog.isConfirmed();
			} else {
				if (super.deleteRecord(protot)) {
					return true;
				}
			}

		} catch (Exception xcp) {
			// hide it.
			System.err.println(xcp.getMessage());
			assert false;
			return true;
		}

		// Reached when the superclass declines the delete.
		return false;
	}

	/** {@inheritDoc} */
	@Override
	public void setNames() {
		super.setNames();
	}

	/**
	 * Zeigt einen Best\u00e4tigungsdialog f\u00fcr den Fall, dass die zu l\u00f6schende Position
	 * mit dem aktuellen Bankkonto verbunden ist.
	 * 
	 * @return {@code true}, wenn die L\u00f6schung best\u00e4tigt wurde.
	 */
	protected boolean confirmDeleteWithBankAccount() {
		String mesg = "Aktuelle Bank/Postverbindung ist als Konto für die R\u00fcckerstattung eingetragen.\n"
				+ "Trotzdem l\u00f6schen?";
		return MessageDialog.confirm(null, mesg);
	}

	/** Only show up-to-date values. */
	public final void reloadList() {
		// The detail view is reloaded before the table is redrawn.
		if (detailView != null) {
			detailView.reload();
		}
		updateTable();
	}

	// ====================================================================================
	// ==> Inner Class SecuritiesTableModel
	// ====================================================================================
	public class SecuritiesTableModel extends TablePanel<Security>.TableModel {
		public SecuritiesTableModel() {
			super();
			try {
				columns = new String[] { "Rubrik", "Art", "Bezeichnung", "Nummer/Valor", "Vermögen", "Ertrag" };
				colWidths = new int[] { -4, -4, 50, 50, -8, -8 };
				colAligns = new int[] { SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT,
						SwingConstants.LEFT, SwingConstants.LEFT, SwingConstants.LEFT };
				// The model is bound to the outer panel's shared list.
				lst = SecuritiesTablePanel.this.getRecordList();
				// initColumns runs after the column names, widths and alignments above are set,
				// since it reads them.
				initColumns();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
