/*
 * Shows the filer's and, if present, the spouse's income months as a strip of twelve coloured
 * squares, and lists each detected gap as a row with person, editable reason and from/to months.
 * einrichten loads the account data, builds the month header and strips, and adds gap rows through
 * addGapRow. Reason fields are collected in gapFields in creation order, filer first and spouse
 * after. abrechnen copies the texts back into the gap entries in that same order and validates
 * them. Every reason field shares one focus listener that revalidates silently and calls
 * reloadBisher when the overall validity flips.
 */
package ch.beldador.et.ag.income;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import ch.beldador.compos.input.TextField;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.model.Gaps;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.panels.ActionSets;

public class GapsDialog extends ActionSets {
	private final JPanel spacerPanel = new JPanel();
	private final JPanel titlePanel;
	private final JPanel monthHeaderPanel = new JPanel();
	private final JLabel personLabel = new JLabel();
	private final JPanel monthsContainer = new JPanel();
	private final JLabel spouseLabel = new JLabel();
	private final JPanel personMonthsPanel = new JPanel();
	private final JPanel spouseMonthsPanel = new JPanel();
	private final JLabel whoLabel = new JLabel();
	private final JLabel reasonLabel = new JLabel();
	private final JLabel fromLabel = new JLabel();
	private final JLabel toLabel = new JLabel();
	private final JPanel gapsPanel = new JPanel();

	public GapsDialog() {

		setLayout(new GridBagLayout());

		JTextPane headerText = new JTextPane();
		headerText.setBackground(null);
		headerText.setText("EasyTax stellt zeitliche Lücken [...] fest");
		headerText.setText("EasyTax stellt zeitliche Lücken beim Erwerb fest. (Haupterwerb und Erwerbsausfallentschädigungen)");
		AppUtils.stylePane(headerText);
		headerText.setFocusable(false);
		headerText.setEditable(false);
		GridBagConstraints headerTextConstraints = new GridBagConstraints();
		headerTextConstraints.weightx = 1.0;
		headerTextConstraints.fill = GridBagConstraints.BOTH;
		headerTextConstraints.anchor = GridBagConstraints.NORTHWEST;
		headerTextConstraints.gridx = 0;
		headerTextConstraints.gridy = 0;
		this.add(headerText, headerTextConstraints);

		GridBagConstraints spacerPanelConstraints = new GridBagConstraints();
		spacerPanelConstraints.weighty = 1.0;
		// Row 20 lies below the header, month and gap panels, and weighty 1 lets this spacer take
		// all leftover height, keeping the content at the top.
		spacerPanelConstraints.gridy = 20;
		spacerPanelConstraints.gridx = 0;
		this.add(spacerPanel, spacerPanelConstraints);
		spacerPanel.setLayout(new GridBagLayout());

		titlePanel = new JPanel();
		titlePanel.setLayout(new GridBagLayout());
		GridBagConstraints titlePanelConstraints = new GridBagConstraints();
		titlePanelConstraints.anchor = GridBagConstraints.WEST;
		titlePanelConstraints.fill = GridBagConstraints.BOTH;
		titlePanelConstraints.weightx = 1.0;
		titlePanelConstraints.gridx = 0;
		titlePanelConstraints.gridy = 1;
		this.add(titlePanel, titlePanelConstraints);
		titlePanel.setBorder(createTitledBorder(""));
		GridBagConstraints personLabelConstraints = new GridBagConstraints();
		personLabelConstraints.ipadx = 10;
		personLabelConstraints.anchor = GridBagConstraints.WEST;
		personLabelConstraints.gridy = 1;
		personLabelConstraints.gridx = 0;
		titlePanel.add(personLabel, personLabelConstraints);
		personLabel.setText(AppSettings.PERSON_TYPE_0);
		GridBagConstraints monthsContainerConstraints = new GridBagConstraints();
		monthsContainerConstraints.weightx = 1.0;
		monthsContainerConstraints.gridy = 0;
		monthsContainerConstraints.gridx = 2;
		titlePanel.add(monthsContainer, monthsContainerConstraints);
		monthsContainer.setLayout(new GridBagLayout());
		GridBagConstraints spouseLabelConstraints = new GridBagConstraints();
		spouseLabelConstraints.ipadx = 10;
		spouseLabelConstraints.anchor = GridBagConstraints.WEST;
		spouseLabelConstraints.gridy = 2;
		spouseLabelConstraints.gridx = 0;
		// One GridLayout with twelve columns and open rows is shared by the header, filer and
		// spouse strips, so their cells line up month by month.
		GridLayout monthsLayout = new GridLayout(0, 12);
		monthsLayout.setHgap(2);
		monthsLayout.setVgap(2);
		GridBagConstraints monthHeaderConstraints = new GridBagConstraints();
		monthHeaderConstraints.fill = GridBagConstraints.HORIZONTAL;
		monthHeaderConstraints.gridy = 0;
		monthHeaderConstraints.gridx = 1;
		titlePanel.add(monthHeaderPanel, monthHeaderConstraints);
		monthHeaderPanel.setLayout(monthsLayout);
		GridBagConstraints personMonthPanelConstraints = new GridBagConstraints();
		personMonthPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		personMonthPanelConstraints.weightx = 0.0;
		personMonthPanelConstraints.gridy = 1;
		personMonthPanelConstraints.gridx = 1;
		titlePanel.add(personMonthsPanel, personMonthPanelConstraints);
		personMonthsPanel.setLayout(monthsLayout);
		titlePanel.add(spouseLabel, spouseLabelConstraints);
		spouseLabel.setText(AppSettings.PERSON_TYPE_1);
		GridBagConstraints spouseMonthPanelConstraints = new GridBagConstraints();
		spouseMonthPanelConstraints.insets = new Insets(2, 0, 0, 0);
		spouseMonthPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
		spouseMonthPanelConstraints.gridy = 2;
		spouseMonthPanelConstraints.gridx = 1;
		titlePanel.add(spouseMonthsPanel, spouseMonthPanelConstraints);
		spouseMonthsPanel.setLayout(monthsLayout);

		gapsPanel.setLayout(new GridBagLayout());
		GridBagConstraints gapPanelConstraints = new GridBagConstraints();
		gapPanelConstraints.anchor = GridBagConstraints.WEST;
		gapPanelConstraints.fill = GridBagConstraints.BOTH;
		gapPanelConstraints.weightx = 1.0;
		gapPanelConstraints.gridx = 0;
		gapPanelConstraints.gridy = 2;
		this.add(gapsPanel, gapPanelConstraints);
		gapsPanel.setBorder(createTitledBorder("Bitte begründen Sie die fehlenden Monate"));
		GridBagConstraints whoLabelConstraints = new GridBagConstraints();
		whoLabelConstraints.anchor = GridBagConstraints.WEST;
		whoLabelConstraints.gridy = 0;
		whoLabelConstraints.gridx = 0;
		gapsPanel.add(whoLabel, whoLabelConstraints);
		whoLabel.setText(" Wer");
		GridBagConstraints reasonLabelConstraints = new GridBagConstraints();
		reasonLabelConstraints.anchor = GridBagConstraints.WEST;
		reasonLabelConstraints.weightx = 1.0;
		reasonLabelConstraints.gridy = 0;
		reasonLabelConstraints.gridx = 1;
		gapsPanel.add(reasonLabel, reasonLabelConstraints);
		reasonLabel.setText(" Grund");
		GridBagConstraints fromLabelConstraints = new GridBagConstraints();
		fromLabelConstraints.gridy = 0;
		fromLabelConstraints.gridx = 2;
		gapsPanel.add(fromLabel, fromLabelConstraints);
		fromLabel.setText("von");
		GridBagConstraints toLabelConstraints = new GridBagConstraints();
		toLabelConstraints.gridy = 0;
		toLabelConstraints.gridx = 3;
		gapsPanel.add(toLabel, toLabelConstraints);
		toLabel.setText("bis");
	}

	/**
	 * row is one running index across both persons; the first filer's gaps come first, then the
	 * spouse's.
	 */
	void addGapRow(int person, int row) {

		GridBagConstraints gapRowConstraints = new GridBagConstraints();

		// Row 0 of gapsPanel holds the column headings, so gap rows start one below.
		gapRowConstraints.gridy = row + 1;
		gapRowConstraints.fill = GridBagConstraints.HORIZONTAL;

		// Converts the running index into an index within the person's own gaps; e.g. with 2 filer
		// gaps, row 3 for person 1 gives 3 - 1 * 2 = 1, while for person 0 the index equals row.
		Gaps.GapEntry gap = TaxData.Accounts.persons[person].gap(row - person * TaxData.Accounts.persons[0].gaps.size());

		TextField personField = new TextField();
		personField.setEnabled(false);
		personField.setDefaultText(AppSettings.PERSON_TYPE_0);
		personField.setText((person == 0) ? AppSettings.PERSON_TYPE_0 : AppSettings.PERSON_TYPE_1);
		gapRowConstraints.gridx = 0;
		gapsPanel.add(personField, gapRowConstraints);

		TextField reasonField = new TextField();
		reasonField.setName("Lücken." + ((person == 0) ? "Erfasser" : "Ehepartner") + "." + row);

		// abrechnen maps reasons back by position in this list, so the order rows are added must
		// stay filer first, then spouse.
		gapFields.add(reasonField);

		reasonField.addFocusListener(focusListener);
		reasonField.setLength(61);
		reasonField.setText(gap.reason);
		gapRowConstraints.gridx = 1;
		gapsPanel.add(reasonField, gapRowConstraints);

		TextField fromField = new TextField();
		fromField.setDefaultText("12.2888");
		fromField.setEnabled(false);
		// The stored month counts from zero; adding one and padding to two digits turns fromMonth
		// 2 into "03", shown as "03." followed by the tax year.
		String x = String.valueOf(gap.fromMonth + 1);
		if (x.length() < 2)
			x = "0" + x;
		fromField.setText(x + "." + DataManager.getInstance().getTaxYear());
		gapRowConstraints.gridx = 2;
		gapsPanel.add(fromField, gapRowConstraints);

		TextField toField = new TextField();
		toField.setDefaultText("12.2888");
		toField.setEnabled(false);
		x = String.valueOf(gap.toMonth + 1);
		if (x.length() < 2)
			x = "0" + x;
		toField.setText(x + "." + DataManager.getInstance().getTaxYear());
		gapRowConstraints.gridx = 3;
		gapsPanel.add(toField, gapRowConstraints);
	}

	@Override
	public void einrichten() {

		helpNr = -1;

		// Month labels 1 to 12 head the columns of the shared twelve-column layout.
		for (int j = 1; j <= 12; j++) {
			JLabel monthLabel = new JLabel(String.valueOf(j));
			monthLabel.setHorizontalAlignment(SwingConstants.CENTER);
			monthHeaderPanel.add(monthLabel);
		}

		// Account data must be loaded before gap counts and month flags are read.
		TaxData.Accounts.load();

		// The filer's gap count is where the spouse's running row indices begin.
		int spousePivot = TaxData.Accounts.persons[0].gaps.size();
		int spouseGaps = TaxData.Accounts.persons[1].gaps.size();

		// Create person months and gap descriptions
		if (!TaxData.Accounts.persons[0].monthFlags().isEmpty()) {
			// A non-empty month flag list is read at indices 0 to 11, so it must hold at least
			// twelve entries.
			for (int j = 0; j < 12; j++) {
				Component square = createMonthSquare(TaxData.Accounts.persons[0].monthFlags().get(j));
				personMonthsPanel.add(square);
			}
			// Filer gap rows are only built when the filer has month flags.
			for (int j = 0; j < spousePivot; j++)
				addGapRow(0, j);
		}

		// Without spouse month flags the spouse label and strip are hidden and no spouse rows are
		// added.
		if (!TaxData.Accounts.persons[1].monthFlags().isEmpty()) {
			spouseLabel.setVisible(true);
			spouseMonthsPanel.setVisible(true);
			for (int j = 0; j < 12; j++) {
				Component square;
				square = createMonthSquare(TaxData.Accounts.persons[1].monthFlags().get(j));
				spouseMonthsPanel.add(square);
			}
			// Spouse rows continue the running index after the filer's, e.g. 2 filer gaps and 3
			// spouse gaps give rows 2, 3 and 4.
			for (int j = spousePivot; j < spousePivot + spouseGaps; j++)
				addGapRow(1, j);
		} else {
			spouseLabel.setVisible(false);
			spouseMonthsPanel.setVisible(false);
		}
	}

	/**
	 * A set month is drawn white, an unset one in RGB (0, 127, 127); the size is 21 scaled by
	 * AppUtils.
	 */
	Component createMonthSquare(boolean set) {
		JPanel square = new JPanel();
		square.setPreferredSize(new Dimension(AppUtils.scaleInt(21), AppUtils.scaleInt(21)));
		square.setBackground(set ? Color.WHITE : new Color(0, 127, 127));
		return square;
	}

	public void onReset() {
	}

	final ArrayList<TextField> gapFields = new ArrayList<>();

	/**
	 * Copies each reason field back into its gap entry, then validates all reasons.
	 */
	@Override
	public boolean abrechnen() {

		int exPivot = TaxData.Accounts.persons[0].gaps.size();
		int exGaps = TaxData.Accounts.persons[1].gaps.size();

		// Filer gap j takes the text of gapFields j.
		for (int j = 0; j < exPivot; j++) {
			TaxData.Accounts.persons[0].gap(j).reason = gapFields.get(j).getText();
		}
		// Spouse gap j takes gapFields j + exPivot; e.g. with 2 filer gaps, spouse gap 0 reads
		// gapFields 2.
		for (int j = 0; j < exGaps; j++) {
			TaxData.Accounts.persons[1].gap(j).reason = gapFields.get(j + exPivot).getText();
		}

		// When the HISTORY action is set, validation still decides the result but neither
		// highlights fields nor shows errors.
		return validateEntries(!isActionSet(ActionSets.ActionId.HISTORY));
	}

	/**
	 * Validates every reason field; markErrors switches both highlighting and error messages on or
	 * off together.
	 */
	boolean validateEntries(boolean markErrors) {
		FormValidator theValidator = new FormValidator(gapFields.toArray(new Validatable[0]));
		theValidator.highlight = markErrors;
		theValidator.showErrors = markErrors;
		boolean ok = theValidator.validate();

		return ok;
	}

	@Override
	public void setNames() {
		setName("Lücken");
	}

	/**
	 * Revalidates without marking errors and calls reloadBisher only when validity changed since
	 * the last focus loss.
	 */
	FocusAdapter focusListener = new FocusAdapter() {

		@Override
		public void focusLost(FocusEvent event) {
			boolean t = validateEntries(false);
			if (t != lastValid)
				reloadBisher();
			lastValid = t;
		}
	};

	/**
	 * Starts false, so the first focus loss that finds all reasons valid already calls
	 * reloadBisher.
	 */
	boolean lastValid = false;
}
