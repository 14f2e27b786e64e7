package ch.beldador.et.lib.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ch.beldador.compos.input.NumField;
import ch.beldador.compos.table.TableModelBase;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.Record;

/**
 * Register mit einer Liste von Datensätzen ohne eigene Frage: die Liste steht mit ihrem Hinweis
 * und dem Total der letzten Spalte ({@link #otherAmountField}) im {@link #notExistingPanel},
 * das die Unterklasse in ihre Maske setzt.
 *
 * @param <T> Typ der Datensätze
 */
public abstract class RecordListPanel<T extends Record> extends ListPanel<T> {

	private static final long serialVersionUID = 1L;

	/** Liste mit Hinweis und Total */
	protected final JPanel notExistingPanel = new JPanel(new BorderLayout());
	/** Total der letzten Spalte der Liste */
	protected final NumField otherAmountField = new NumField();

	public RecordListPanel() {
		super(false);
		remove(contentPanel);
		String subtitle = getSubtitle();
		notExistingPanel.add(new JLabel(subtitle == null ? getEmptyText() : "<html>" + getEmptyText() + "<br>" + subtitle + "</html>"),
				BorderLayout.NORTH);
		notExistingPanel.add(contentPanel, BorderLayout.CENTER);
		contentPanel.setPreferredSize(new Dimension(AppUtils.scaleInt(400), AppUtils.scaleInt(getPreferredHeight())));
		JPanel totalPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		totalPanel.add(new JLabel("Total"));
		totalPanel.add(otherAmountField);
		otherAmountField.setLength(10);
		otherAmountField.setSigned(true);
		otherAmountField.setEnabled(false);
		notExistingPanel.add(totalPanel, BorderLayout.SOUTH);
	}

	/** Hinweis über der Liste. */
	public abstract String getEmptyText();

	/** Zweite Zeile des Hinweises, null für keine. */
	protected abstract String getSubtitle();

	/** @return Höhe der Liste in Punkten */
	public int getPreferredHeight() {
		return 150;
	}

	@Override
	protected String getQuestion() {
		return "";
	}

	@Override
	public int getHelpIndex() {
		return helpNr;
	}

	@Override
	public void updateState() {
		super.updateState();
		TableModelBase<?> model = (TableModelBase<?>) table.getModel();
		Object total = model.getColumnCount() == 0 ? null : model.getTotal(model.getColumnCount() - 1);
		otherAmountField.setValue(total instanceof Number ? ((Number) total).doubleValue() : 0);
	}

	@Override
	public void setNames() {
		super.setNames();
		otherAmountField.setName(getName() + ".Total");
	}

	/** Markiert die Liste als unvollständig. */
	public void makeYellow() {
		TableWidget.setPanelEnabled(contentPanel, null, true);
	}
}
