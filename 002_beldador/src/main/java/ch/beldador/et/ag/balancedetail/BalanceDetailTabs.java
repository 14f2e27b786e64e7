/*
 * Tabbed detail panel for a FormData record. It starts with one tab holding BalanceTypePanel, and
 * BalanceTypePanel adds the OpeningClosingPanel as a second tab once a type has been shown. A
 * change listener records the first selection of tab index 1 in tabVisited. abrechnen validates
 * the inputs and may send a new, unfilled record back to the opening/closing tab. It saves through
 * the superclass only when the parent dialog is new.
 */
package ch.beldador.et.ag.balancedetail;

import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.input.TextField;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.records.EditableRecord;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.TabbedDetailPanel;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class BalanceDetailTabs extends TabbedDetailPanel<FormData> {

	/**
	 * Artenwahl Konstanten (Art und Gesellschaftsform)
	 */
	public static final Integer ART_NEW = 1;
	public static final Integer ART_EXPIRED = 2;
	public static final Integer ART_OTHER = 3;

	public static final int LABEL_WIDTH = AppUtils.scaleInt(120);
	protected static final Dimension LABEL_DIMENSION = new Dimension(LABEL_WIDTH, 0);
	public static final Dimension PANEL_SIZE = new Dimension(AppUtils.scaleInt(600), AppUtils.scaleInt(360));

	static final String HINT_TEXT = "Sollzinsen/Minussaldo erfassen Sie unter Kredite/Schulden - Maske";

	private final OpeningClosingPanel openingClosingPanel;

	protected final BalanceTypePanel balanceTypePanel;

	protected boolean tabVisited = false;

	/**
	 * When either field loses focus while holding a value, the yellow highlight of the other field
	 * is removed. Filling one field of the pair therefore clears the marking on its partner.
	 */
	void linkYellowClear(final TextField field1, final TextField field2) {
		field1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent fe) {
				if (field1.hasValue()) {
					field2.notYellow();
				}
			}
		});
		field2.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent fe) {
				if (field2.hasValue()) {
					field1.notYellow();
				}
			}
		});
	}

	public BalanceDetailTabs(final Object parent) {
		super(parent);
		// BalanceTypePanel's constructor passes owner.record to its SengPanel, so it receives
		// whatever the superclass constructor left in record at this point.
		openingClosingPanel = new OpeningClosingPanel(this);
		balanceTypePanel = new BalanceTypePanel(this);
		// Index 1 is the opening/closing tab that showArt adds. The listener removes itself on the
		// first selection of that tab, so tabVisited stays true from then on.
		tabbedPane.addChangeListener(new ChangeListener(){
			@Override
			public void stateChanged(ChangeEvent ce) {
				if(tabbedPane.getSelectedIndex() == 1){
					tabVisited = true;
					tabbedPane.removeChangeListener(this);
				}
			}
		});
	}

	@Override
	protected void addTabs() {
		String title = "Bezeichnung / Werte";
		tabbedPane.addTab(title, balanceTypePanel);
	}

	@Override
	public void setNames() {
		String prefix = "AnteileAnGemeinsamenGuthaben" + ".Detail";
		setName(prefix);
		balanceTypePanel.setNames();
		getOpeningClosingPanel().setNames();
	}

	@Override
	public void einrichten() {
		super.einrichten();
		helpNr = 147;
		getOpeningClosingPanel().einrichten();
	}

	@Override
	public boolean abrechnen() {
		if (!super.validateInputs()) {
			return false;
		}
		DetailDialog parentDialog = (DetailDialog)parentWin;
		// The conditions are joined with short-circuit &&, so askOpeningDate is only shown for a
		// new, unfilled record with an empty opening date. If it returns true, the opening/closing
		// tab is selected and saving stops with false.
		if (parentDialog.isNew &&
				!((EditableRecord) record).isFilled() && "".equals(record.getOpeningDate()) &&
				MessageDialog.askOpeningDate(this)) {
			tabbedPane.setSelectedComponent(getOpeningClosingPanel());
			return false;
		}
		// Existing records return true without calling saveRecord, so only new records are saved
		// from here.
		if (!((DetailDialog)parentWin).isNew) {
			return true;
		}
		return super.saveRecord();
	}

	public OpeningClosingPanel getOpeningClosingPanel() {
		return openingClosingPanel;
	}
}
