/*
 * Edits one inheritance record in a tabbed dialog whose tabs depend on whether the inheritance is
 * still undistributed or already distributed. The panels share the record, and the real estate
 * panel keeps its own property list, which is copied back into the shared property list in
 * TaxData.AppContext only after validation succeeds. For an undistributed inheritance, a
 * "Verteilen" button saves the current record and builds a distributed copy. It can also hand
 * matching properties over to that copy, then passes the copy to the ErbschaftenPage listener as
 * the source of an action event. The cancel button is rewired to warn before discarding real
 * estate changes.
 */
package ch.beldador.et.ag.inheritance;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.DateInputDialog;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons.DateButton;
import ch.beldador.compos.buttons.DialogButtons.DialogButton;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.et.ag.debts.ErbschaftenPage;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TableModels;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TabbedRecordDialog;
import ch.beldador.et.lib.records.EditableRecord;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class InheritancePanel extends TabbedRecordDialog<Inheritance> {
	/**
	 * @uml.property name="heirPanel"
	 * @uml.associationEnd
	 */
	protected InheritanceDetailPanel heirPanel;
	/**
	 * The panel for assigning properties to heirs.
	 * @uml.property name="realEstatePanel"
	 * @uml.associationEnd
	 */
	protected PropertyLinkPanel realEstatePanel;
	/**
	 * @uml.property name="managementCostsPanel"
	 * @uml.associationEnd
	 */
	protected ManagementCostsPanel managementCostsPanel;
	/**
	 * @uml.property name="assetsPanel"
	 * @uml.associationEnd
	 */
	protected AssetsPanel assetsPanel;
	/**
	 * @uml.property name="debtsPanel"
	 * @uml.associationEnd
	 */
	protected DebtsPanel debtsPanel;
	/**
	 * @uml.property name="otherIncomePanel"
	 * @uml.associationEnd
	 */
	protected OtherIncomePanel otherIncomePanel;
	/**
	 * @uml.property name="summaryPanel"
	 * @uml.associationEnd
	 */
	protected SummaryPanel summaryPanel;
	/**
	 * Receives the newly built distributed inheritance as the source of a "Verteilen" action event
	 * once a distribution finishes.
	 */
	private final ErbschaftenPage listener;
	/**
	 * When true, einrichten disables the dialog's cancel button.
	 */
	private boolean distribution = false;

	/**
	 * Message text for reminder to reduce estate if any benefits were distributed to the heir.
	 */
	static final String reduceEstateMessage = "Bitte reduzieren Sie die unverteilte Erbschaft um die verteilten Vermögenswerte."
			+ "\n\nDie erhaltenen Vermögenswerte erfassen Sie unter den entsprechenden Positionen.";

	public InheritancePanel(Inheritance record, ErbschaftenPage listener, boolean distribution) {
		super(record);
		this.distribution  = distribution;
		this.listener = listener;
		// Each sub-panel is created once here and reused across tab rebuilds. Only the summary and
		// heir tabs are added now; rebuildTabs lays out the full set.
		heirPanel = new InheritanceDetailPanel(record, this);
		assetsPanel = new AssetsPanel(this);
		realEstatePanel = new PropertyLinkPanel(record);
		managementCostsPanel = new ManagementCostsPanel(this);
		debtsPanel = new DebtsPanel(this);
		otherIncomePanel = new OtherIncomePanel(this);
		summaryPanel = new SummaryPanel(record, this);

		tabs.add(summaryPanel);
		tabs.add(heirPanel);
	}

	@Override
	protected void rebuildTabs() {
		// The selection is remembered before removeAll so it can be restored if the same panel is
		// still shown afterwards.
		Component selectedComponent = tabs.getSelectedComponent();
		tabs.removeAll();
		tabs.addTab("Erbschaft", heirPanel);

		// Undistributed inheritances get all asset tabs. A distributed, non-legacy record shows
		// only two tabs: "Erbschaft" and "Liegenschaften (ab Teilung)".
		if (!record.distributed) {
			tabs.addTab("Zusammenfassung", summaryPanel);
			tabs.addTab("Vermögen/Wertschriften/Guthaben", assetsPanel);
			tabs.addTab("Vermögensverwaltungskosten", managementCostsPanel);
		}
		if (!record.isLegacy()){
			tabs.addTab("Liegenschaften" + (record.distributed ? " (ab Teilung)" : ""), realEstatePanel);
		}
		if (!record.distributed) {
			tabs.addTab("Schuldzinsen und Schulden (ohne Hypotheken)", debtsPanel);
			tabs.addTab("übr. Einkommen und Vermögen", otherIncomePanel);
		}
		// findTab returns -1 when the previously selected panel was dropped, and the selection is
		// then left as removeAll and addTab set it.
		if (null != selectedComponent && tabs.findTab(selectedComponent) > -1) {
			tabs.setSelectedComponent(selectedComponent);
		}
	}


	@Override
	public void einrichten() {
		// Only a new record asks for its mode, and it must do so before super.einrichten so the
		// record's distributed flag is set when the dialog is set up.
		if (((DetailDialog) parentWin).isNew) {
			int mode = askDistributionMode();
			// A cancelled mode dialog marks the detail dialog as failed and stops before any setup
			// runs.
			if (mode == -1) {
				((DetailDialog) parentWin).setResult(false);
				return;
			}
		
			// Mode 1 or 2 marks the record as distributed; any other non-cancel value leaves it
			// undistributed.
			record.distributed = (mode == 2) || (mode == 1);
			if (record.distributed) { // distribution now
				record.setDistributionMode(true);
			} else { // Legacy
				record.setDistributionMode(false);
			}
		}
		super.einrichten();
		if(this.distribution )	{
			((DetailDialog) parentWin).btnCancel.setEnabled(false);
		}
		// Sub-panels for assets, debts, summary, costs and other income are set up only for a
		// distributed record.
		if (record.distributed) {
			debtsPanel.einrichten();
			assetsPanel.einrichten();
			summaryPanel.einrichten();
			managementCostsPanel.einrichten();
			otherIncomePanel.einrichten();
		}
		
		if (!record.distributed) { // only an undistributed inheritance can be distributed
			DialogButton distributeButton = new DialogButton("Verteilen", -1, "/ch/beldador/compos/reso/hand.png");
			distributeButton.setName("Erbschaften.Verteilen");
			distributeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// abrechnen validates and copies the real estate into the shared list first; a
					// failed validation aborts the whole distribution without asking anything.
					if (abrechnen()) {
						MessageDialog yn = new MessageDialog(null,
								"Wollen Sie wirklich diese unverteilte Erbschaft verteilen?", "Verteilen",
								1, DialogListener.JA_NEIN, true);
						if (yn.getResult() != 1) {
							return;
						}
						// isNew is read before it is cleared below, so the id choice for the new
						// record still reflects whether this record was new.
						boolean isNew = ((DetailDialog) parentWin).isNew;

						// The default date is 1.1. of the tax year when the death date is on or
						// before it, otherwise the death date itself. The latest date allowed is
						// 31.12. of the tax year.
						DateInputDialog dateDialog = new DateInputDialog(parentWin, "Geben Sie bitte das Verteilungsdatum an", "Verteilungsdatum",
								1, new DialogButton[]{new DateButton()}, "Verteilungsdatum",
								CompoLib.isDateOnOrBefore(record.deathDate, "1.1." + AppSettings.instance.getYear())	? "1.1." + AppSettings.instance.getYear()
																													: record.deathDate,
								"31.12." + AppSettings.instance.getYear());
						if (dateDialog.getResult() != 1) {
							return;
						}
						Inheritance newHeir = null;
						// A record that was new gets id + 1; an existing one is copied with the
						// Inheritance(record) constructor.
						if (isNew) {
							newHeir = new Inheritance(record.id + 1, record);
						} else {
							newHeir = new Inheritance(record);
						}
						newHeir.distributed = true;
						((DetailDialog) parentWin).isNew = false;
						((DetailDialog) parentWin).btnOK.doClick();
						newHeir.distributionDate = dateDialog.getDate();
						PropertyList properties = (PropertyList) realEstatePanel.getList();
						for (int i = 0; i < properties.size(); i++) {
							PropertyRecord propertyToDistribute = properties.get(i);
							// Only properties whose herkunft equals this inheritance's id are
							// considered. Both ids are narrowed to byte, so only the low eight
							// bits are compared.
							if (propertyToDistribute.herkunft == (byte) record.id) {
								// A property is offered only if its aufgabe is empty and the user
								// confirms distribution. Confirming writes the distribution date
								// into that same record's aufgabe, which the date parsing below
								// relies on.
								if ((propertyToDistribute.aufgabe == null
										|| AppUtils.isNullOrEmpty(propertyToDistribute.aufgabe)) && confirmDistribution(propertyToDistribute, newHeir.distributionDate)) {
									if (confirmTakeover(propertyToDistribute)) {
										// The heir's property is a deep copy, so the source
										// property keeps its aufgabe entries while the copy is
										// reset below.
										PropertyRecord distributedProperty = AppUtils.deepCopy(propertyToDistribute);
										int maxSortOrder = 0;

										// The copy is placed after every existing property. For
										// example, a largest sortOrder of 4 gives the copy 5. The
										// result is narrowed to byte.
										for (PropertyRecord dd : (PropertyList) TaxData.AppContext.properties) {
											maxSortOrder = Math.max(maxSortOrder, dd.sortOrder);
										}
										distributedProperty.sortOrder = (byte) (maxSortOrder + 1);
										// Linking the copy to the new distributed record's id is
										// what makes it show up as that record's real estate.
										distributedProperty.herkunft = (byte) newHeir.id;
										// the transfer date is the day after the distribution date
										SimpleDateFormat formatter = new SimpleDateFormat("d.M.yyyy");
										formatter.setLenient(false);
										Calendar calendar = new GregorianCalendar();
										try {
											calendar.setTime(formatter.parse(propertyToDistribute.aufgabe));
											// add on DAY_OF_MONTH rolls over into the next month
											// or year, so a distribution on the last day of a
											// month starts the heir's ownership on the first day
											// of the next.
											calendar.add(Calendar.DAY_OF_MONTH, 1);
											// The copy becomes an acquisition with no end date:
											// antrittsGrund 2, the new start date, and aufgabe
											// cleared with aufgabeGrund 0. recalculate then runs
											// on these values.
											distributedProperty.kaufVerkauf = true;
											distributedProperty.antrittsGrund = 2;
											distributedProperty.antritt = CompoLib.parseDateDefault(formatter.format(calendar.getTime()));
											distributedProperty.aufgabe = "";
	
											distributedProperty.aufgabeGrund = 0;
											distributedProperty.recalculate();
											// A self-use start that is set is moved to the new
											// start date, so it never precedes the heir's
											// ownership.
											if (null != distributedProperty.selfUseSince && !AppUtils.isNullOrEmpty(distributedProperty.selfUseSince)) {
												distributedProperty.selfUseSince = distributedProperty.antritt;
											}
										} catch (ParseException e2) {
											e2.printStackTrace();
										}
										((PropertyList) TaxData.AppContext.properties).add(distributedProperty);
									}
								}
							}
						}
						MessageDialog.showNoticeDefault(reduceEstateMessage);

						listener.handleAction(new ActionEvent(newHeir, -1, "Verteilen"));
					}
				}
			});
			((DetailDialog) parentWin).addButton(distributeButton);
		}
		// The dialog's default cancel listener is replaced, so cancelling always goes through the
		// real estate warning below.
		if (null != parentWin && parentWin instanceof DetailDialog) {
			((DetailDialog) parentWin).btnCancel.removeActionListener(((DetailDialog) parentWin).btnListener);
			((DetailDialog) parentWin).btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ev) {
					// If a linked real estate changed, we have to warn the user that changes might be gone.
					if (realEstatePanel.modified) {
						MessageDialog md = new MessageDialog(InheritancePanel.this.parentWin,
								"Sie haben Änderungen an den Liegenschaften vorgenommen. Wenn Sie die Änderungen an der Erbschaft verwerfen, gehen auch die Änderungen an den Liegenschaften verloren."
										+ "\nWollen Sie wirklich abbrechen?",
								"Bestätigung", 1, DialogListener.JA_NEIN);
						// Answering no (result 0) keeps the dialog open with all edits intact.
						if (md.getResult() == 0) {
							return;
						}
					}		

					// Focus listeners are cleared and focus moved here before the dialog is
					// disposed with a false result.
					CompoLib.clearFocusOwnerListeners(InheritancePanel.this.parentWin);
					InheritancePanel.this.requestFocusInWindow();

					((DetailDialog) parentWin).result = false;
					((DetailDialog) parentWin).dispose();
				}
			});
		}
	}

	/**
	 * Validates the input and copies the real estate items into the shared list.
	 *
	 * @return true if validation succeeded, false otherwise
	 */
	private boolean validateAndSave(boolean prompt) {
		// Base validation always runs first; its result is combined with the duplicate check
		// below.
		boolean result = super.abrechnen();
		// an undistributed inheritance without any entries fails and gets its tabs marked
		if ((record.distributed) || (hasAssetEntries() || hasRealEstateForHeir())) {
			// The duplicate check runs when prompting on a new record that passed validation, or
			// whenever the record is modified.
			if (prompt && result && ((DetailDialog) parentWin).isNew || ((EditableRecord)record).isModified()) {
				result &= checkConsistency();
			}
			if (result) {
				// The shared list is cleared and refilled from the panel's list, so the panel's
				// list replaces the shared one on success.
				TaxData.AppContext.properties.clear();
				for (int i = 0; i < realEstatePanel.getList().size(); i++) {
					((PropertyList) TaxData.AppContext.properties).add(realEstatePanel.getList().get(i));
				}
				// An already dirty context stays dirty; otherwise it becomes dirty only if the
				// panel's list holds at least one property.
				if (!TaxData.AppContext.dirty)
					TaxData.AppContext.dirty = realEstatePanel.getList().size() > 0;
			}
		} else {
				// With no entries at all, every data panel is reset and its tab flagged as an
				// error, so the save fails visibly.
				result = false;
				assetsPanel.clearValue();
				debtsPanel.clearValue();
				realEstatePanel.makeYellow();
				otherIncomePanel.clearValue();
				managementCostsPanel.clearValue();
				tabs.setTabError(tabs.indexOfComponent(assetsPanel), true);
				tabs.setTabError(tabs.indexOfComponent(debtsPanel), true);
				tabs.setTabError(tabs.indexOfComponent(realEstatePanel), true);
				tabs.setTabError(tabs.indexOfComponent(otherIncomePanel), true);
				tabs.setTabError(tabs.indexOfComponent(managementCostsPanel), true);
		}
		return result;
	}

	@Override
	public boolean abrechnen() {
		return validateAndSave(true);
	}

	/**
	 * Ist dieselbe Erbschaft (verstorbene Person, Todestag, Art) schon erfasst, fragt der Benutzer,
	 * ob sie trotzdem gespeichert wird.
	 */
	private boolean checkConsistency() {
		// Stops at the first other inheritance with a different id, the same distributed flag, and
		// equal last name, first name and death date. The user's answer then decides the result.
		for (Inheritance other : TaxData.AppContext.inheritances) {
			if (other.id != record.id && other.distributed == record.distributed && other.lastName.equals(record.lastName)
					&& other.firstName.equals(record.firstName) && other.deathDate.equals(record.deathDate)) {
				MessageDialog md = new MessageDialog(parentWin, "Diese Erbschaft ist bereits erfasst.\nWollen Sie sie trotzdem speichern?",
						"Bestätigung", 1, DialogListener.JA_NEIN);
				return md.getResult() == 1;
			}
		}
		// No match means the record is saved without asking.
		return true;
	}

	/**
	 * Get the real estate panel.
	 * 
	 * @return realEstatePanel
	 */
	public PropertyLinkPanel getRealEstatePanel() {
		return realEstatePanel;
	}

	/**
	 * Clears the values of the asset, debt, other income and management cost panels.
	 */
	public void clearAssetValues() {
		assetsPanel.clearValue();
		debtsPanel.clearValue();
		otherIncomePanel.clearValue();
		managementCostsPanel.clearValue();
	}
	
	public boolean hasAssetEntries() {
		// True as soon as any one of the four panels holds at least one item.
		return !(assetsPanel.getItems().isEmpty() && debtsPanel.getItems().isEmpty() && otherIncomePanel.getItems().isEmpty() && managementCostsPanel.getItems().isEmpty());
	}

	public boolean hasRealEstateForHeir() {
		if (realEstatePanel.getList().isEmpty()) {
			return false;
		} else {
			for (int i = 0; i < realEstatePanel.getList().size(); i++) {				
				// The same byte narrowing as in the distribution loop decides which properties
				// belong to this inheritance.
				if (((PropertyRecord) realEstatePanel.getList().get(i)).herkunft == (byte) record.id) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Asks the user whether a new inheritance or a distribution is recorded.
	 *
	 * @return the chosen option, -1 if cancelled
	 */
	private int askDistributionMode() {
		return new InheritanceTypeDialog(17).getResult();
	}
	private boolean confirmTakeover(PropertyRecord legacy) {
		MessageDialog dlg = new MessageDialog(parentWin, "Übernehmen " + AppSettings.getSalutation() + " die folgende Liegenschaft?" + "\n\n"
				+ TableModels.PropertyModel.TYPES[legacy.propertyType] + "\n" + legacy.street + "\n" + legacy.postalCode + " " + legacy.city + "\n", "Übernahme",
				1, DialogListener.JA_NEIN);

		// Only a yes answer (result 1) takes the property over.
		return dlg.getResult() == 1;

	}
	private boolean confirmDistribution(PropertyRecord verteilung, String distributionDate) {
		MessageDialog dlg = new MessageDialog(parentWin, "Wird folgende Liegenschaft verteilt?" + "\n\n" + TableModels.PropertyModel.TYPES[verteilung.propertyType] + "\n" + verteilung.street + "\n"
				+ verteilung.postalCode + " " + verteilung.city + "\n", "Verteilung", 1, DialogListener.JA_NEIN);
				// On yes, the property is changed in place: the distribution date becomes its
				// aufgabe, it is marked as sold, and aufgabeGrund becomes 3.
				if(dlg.getResult() == 1) {
					verteilung.aufgabe = distributionDate;
					verteilung.kaufVerkauf = true;
					verteilung.aufgabeGrund = 3;
					// A self-use start on or after the distribution date is moved back to that
					// date, so self-use never begins after the property is given up.
					if (CompoLib.isDateOnOrBefore(verteilung.aufgabe, verteilung.selfUseSince)) {
						verteilung.selfUseSince = verteilung.aufgabe;
					}
					return true;
				}
				else
					return false;

	}
		
	/**
	 * Wraps the text in html tags.
	 */
	private String wrapHtml(String s) {
		return "<html>" + s + "</html>";
	}
	@Override
	public void setNames() {
		// The root name "Erbschaften" is set before each sub-panel names its own components.
		final String elterncode = "Erbschaften";
		setName(elterncode);
		heirPanel.setNames();
		realEstatePanel.setNames();
		managementCostsPanel.setNames();
		assetsPanel.setNames();
		debtsPanel.setNames();
		otherIncomePanel.setNames();
		summaryPanel.setNames();
	}
	
}
