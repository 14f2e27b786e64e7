/*
 * Builds the Swing options panel for outputting the tax forms. The user picks definitive or
 * provisional output and which forms to include, and the choice goes to the printer or to a PDF
 * file. The constructor lays out the widgets. einrichten then puts the radios into their group,
 * picks the starting print type, wires the listeners and prompts about saving and unvisited masks.
 * refreshCheckStates derives each form checkbox from FormAvailability and the print type. doPrint
 * copies the choices into the static fields of TaxFormPrinter and TaxFormPrinter.PrintOptions
 * before calling TaxFormPrinter.print, and setNames resets previewShown.
 */
package ch.beldador.et.ag.print;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.et.ag.budget.FormAvailability;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.IncompleteMasksDialog;
import ch.beldador.et.lib.dialogs.PanelDialog;
import ch.beldador.et.ag.budget.TaxFormPrinter.PrintDestination;
import ch.beldador.et.lib.panels.PanelRegistry;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PrintOptionsPanel extends PanelDialog.ContentPanel{
    /**
     * The panel's own print button; einrichten hides it when the panel sits in a PanelDialog,
     * whose OK button then takes the print type text instead.
     */
    private final DialogButtons printButton;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    CheckBox abbreviationsCheck;
    /**
     * Its listener keeps abbreviationsCheck in step with it, so both the selection and the enabled
     * state of the abbreviation list follow this box.
     */
    CheckBox schedulesCheck;
    private final CheckBox attachmentsCheck;
    private final CheckBox propertyCheck;
    private final CheckBox pensionCheck;
    private final CheckBox employmentCheck;
    private final CheckBox personalSituationCheck;
    private final CheckBox mainFormCheck;
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private final RadioGroup printTypeGroup = new RadioGroup();
    /**
     * Shown only while the definitive radio is selected; the print type listener toggles it.
     */
    final JPanel definitiveNoticePanel = new JPanel();
    /**
     * Hidden when the constructor gets canPrint false, and hidden again by the print type listener
     * whenever provisional output is chosen.
     */
    final JPanel previewOptionsPanel = new JPanel();
    /**
     * Its text is set by updateAttachmentNote, depending on whether uploaded files exist.
     */
    private final JLabel attachmentNoteLabel = new JLabel();
    /**
     * Kept so that einrichten can choose the starting radio after the radios have joined
     * printTypeGroup.
     */
    private final boolean preselectPreview;
    final RadioButton definitiveRadio = new RadioButton();
    final RadioButton provisionalRadio = new RadioButton();
    private final JPanel contentPanel = new JPanel();
    /**
     * Its state becomes PrintOptions.showPreview in doPrint; in provisional mode with printing
     * enabled it is forced on.
     */
    private final CheckBox previewCheck = new CheckBox();


    /**
     * Defaults to output being allowed and no forced preview, so definitive output is preselected
     * when einrichten finds it enabled.
     */
    public PrintOptionsPanel() {
        this(true, false);
    }

    /**
     * canPrint goes to the superclass and also picks the texts and which panels are visible;
     * preselectPreview makes provisional output the starting choice.
     */
    public PrintOptionsPanel(boolean canPrint, boolean preselectPreview) {
        super(canPrint);
        this.preselectPreview = preselectPreview;
        JLabel hinweisTxt;
        JLabel infoLabel;

        setLayout(new BorderLayout());

        hinweisTxt = new JLabel();
        hinweisTxt.setBorder(new EmptyBorder(3, 6, 6, 6));
        hinweisTxt.setText("hinweis");
        // The top notice differs: with canPrint it asks the user to sign the printed pages,
        // without it it only speaks of saving a PDF file.
        if(canPrint) {
            hinweisTxt.setText("<html>Sie k\u00f6nnen nun die Formulare Ihrer Steuererkl\u00e4rung ausdrucken. Diese sind durchnummeriert. Vergessen Sie nicht, die einzelnen Ausdrucke zu unterschreiben.</html>");
        } else {
            hinweisTxt.setText("<html>Sie k\u00f6nnen nun die Formulare Ihrer Steuererkl\u00e4rung als PDF-Datei speichern.</html>");
        }
        AppUtils.styleLabel(hinweisTxt);
        add(hinweisTxt, BorderLayout.NORTH);
        // contentPanel stacks its rows in one column: 0 print type, 1 definitive notice, 2 form
        // checkboxes, 3 preview option, 4 attachment note, 5 buttons, and a filler at row 20 that
        // takes all spare height.
        add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new GridBagLayout());

        JPanel grpDruckArt = new JPanel();
        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.weightx = 1.0;
        gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.gridy = 0;
        gridBagConstraints_2.gridx = 0;
        contentPanel.add(grpDruckArt, gridBagConstraints_2);

        definitiveNoticePanel.setBorder(new EmptyBorder(3, 6, 6, 6));
        definitiveNoticePanel.setLayout(new BorderLayout());
        infoLabel = new JLabel("<html>Der definitive Druck ist uneingeschr\u00e4nkt m\u00f6glich. Nach dem definitiven Druck k\u00f6nnen weiterhin \u00c4nderungen vorgenommen werden. \u00c4nderungen erfordern jeweils wieder einen neuen Ausdruck!</html>");
        AppUtils.styleLabel(infoLabel);
        definitiveNoticePanel.add(infoLabel, BorderLayout.CENTER);
        GridBagConstraints infoLabels_GridBagConstraints = new GridBagConstraints();
        GridBagConstraints notice_GbConstraints2 = new GridBagConstraints();
        notice_GbConstraints2.weightx = 1.0;
        notice_GbConstraints2.fill = GridBagConstraints.HORIZONTAL;
        notice_GbConstraints2.gridy = 1;
        notice_GbConstraints2.gridx = 0;
        contentPanel.add(definitiveNoticePanel, notice_GbConstraints2);

        FlowLayout theLayout1 = new FlowLayout();
        theLayout1.setVgap(0);
        theLayout1.setHgap(0);
        theLayout1.setAlignment(FlowLayout.LEFT);
        grpDruckArt.setLayout(theLayout1);
        grpDruckArt.setBorder(createTitledBorder());

        // The radio labels follow canPrint; the group is hidden anyway when canPrint is false.
        if(canPrint) {
            definitiveRadio.setText("definitiver Druck");
            provisionalRadio.setText("Vorschau");
        } else {
            definitiveRadio.setText("definitive PDF-Datei");
            provisionalRadio.setText("provisorische Vorschau");
        }

        grpDruckArt.add(definitiveRadio);
        grpDruckArt.add(provisionalRadio);
        // With canPrint false the user cannot see or change the print type, but einrichten still
        // selects one of the radios.
        grpDruckArt.setVisible(canPrint);
        definitiveRadio.setMnemonic('d');
        provisionalRadio.setMnemonic('p');
        previewCheck.setMnemonic('v');
        // This selection happens before the radios join printTypeGroup; einrichten makes the
        // selection that counts.
        if(preselectPreview) {
            provisionalRadio.setSelected(true);
        }

        JPanel grpHauptformulare = new JPanel();
        GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
        gridBagConstraints_7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_7.weightx = 1.0;
        gridBagConstraints_7.gridy = 2;
        gridBagConstraints_7.gridx = 0;
        contentPanel.add(grpHauptformulare, gridBagConstraints_7);
        grpHauptformulare.setLayout(new GridBagLayout());
        grpHauptformulare.setBorder(createTitledBorder());
        mainFormCheck = new CheckBox();
        mainFormCheck.setText("Hauptformular");
        GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
        // gridwidth 2 lets each single form span both columns, because row 6 holds the schedule
        // and abbreviation boxes side by side.
        gridBagConstraints_16.gridwidth = 2;
        gridBagConstraints_16.anchor = GridBagConstraints.WEST;
        gridBagConstraints_16.weightx = 1.0;
        gridBagConstraints_16.gridy = 0;
        gridBagConstraints_16.gridx = 0;
        grpHauptformulare.add(mainFormCheck, gridBagConstraints_16);

        personalSituationCheck = new CheckBox();
        personalSituationCheck.setText("Personen-, Verm\u00f6gens- und Abschlusssituation");
        GridBagConstraints gridBagConstraints_26 = new GridBagConstraints();
        gridBagConstraints_26.gridwidth = 2;
        gridBagConstraints_26.anchor = GridBagConstraints.WEST;
        gridBagConstraints_26.gridy = 1;
        gridBagConstraints_26.gridx = 0;
        grpHauptformulare.add(personalSituationCheck, gridBagConstraints_26);

        employmentCheck = new CheckBox();
        employmentCheck.setText("Erwerbst\u00e4tigkeit");
        GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
        gridBagConstraints_17.gridwidth = 2;
        gridBagConstraints_17.anchor = GridBagConstraints.WEST;
        gridBagConstraints_17.gridy = 2;
        gridBagConstraints_17.gridx = 0;
        grpHauptformulare.add(employmentCheck, gridBagConstraints_17);

        pensionCheck = new CheckBox();
        pensionCheck.setText("Renten aus Sozialversicherungen und Vorsorge");
        GridBagConstraints gridBagConstraints_23 = new GridBagConstraints();
        gridBagConstraints_23.gridwidth = 2;
        gridBagConstraints_23.anchor = GridBagConstraints.WEST;
        gridBagConstraints_23.gridy = 3;
        gridBagConstraints_23.gridx = 0;
        grpHauptformulare.add(pensionCheck, gridBagConstraints_23);

        propertyCheck = new CheckBox();
        propertyCheck.setText("Liegenschaften");
        GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
        gridBagConstraints_18.gridwidth = 2;
        gridBagConstraints_18.anchor = GridBagConstraints.WEST;
        gridBagConstraints_18.gridy = 4;
        gridBagConstraints_18.gridx = 0;
        grpHauptformulare.add(propertyCheck, gridBagConstraints_18);

        attachmentsCheck = new CheckBox();
        attachmentsCheck.setText("ben\u00f6tigte Beilagen");
        GridBagConstraints gridBagConstraints_53 = new GridBagConstraints();
        gridBagConstraints_53.gridwidth = 2;
        gridBagConstraints_53.anchor = GridBagConstraints.WEST;
        gridBagConstraints_53.gridy = 5;
        gridBagConstraints_53.gridx = 0;
        grpHauptformulare.add(attachmentsCheck, gridBagConstraints_53);


        schedulesCheck = new CheckBox();
        // Selecting the schedule also selects and enables the abbreviation list; deselecting it
        // clears and disables the list.
        schedulesCheck.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                abbreviationsCheck.setSelected(schedulesCheck.isSelected());
                abbreviationsCheck.setEnabled(schedulesCheck.isSelected()); //Abkürzungsliste nur zusammen mit dem Verzeichnis
            }
        });
        schedulesCheck.setText("Wertschriftenverzeichnis");
        // Schedules sit in column 0 and abbreviations in column 1 of row 6; only the abbreviation
        // cell has weightx, so it takes the extra width.
        GridBagConstraints gridBagConstraints_19 = new GridBagConstraints();
        gridBagConstraints_19.anchor = GridBagConstraints.WEST;
        gridBagConstraints_19.gridy = 6;
        gridBagConstraints_19.gridx = 0;
        grpHauptformulare.add(schedulesCheck, gridBagConstraints_19);

        abbreviationsCheck = new CheckBox();
        abbreviationsCheck.setText("\u00dcbersicht Abk\u00fcrzungen");
        GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();
        gridBagConstraints_20.anchor = GridBagConstraints.WEST;
        gridBagConstraints_20.weightx = 1.0;
        gridBagConstraints_20.gridy = 6;
        gridBagConstraints_20.gridx = 1;
        grpHauptformulare.add(abbreviationsCheck, gridBagConstraints_20);
        GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
        gridBagConstraints_12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_12.gridy = 3;
        gridBagConstraints_12.gridx = 0;
        contentPanel.add(previewOptionsPanel, gridBagConstraints_12);

        previewOptionsPanel.setLayout(new GridBagLayout());
        previewOptionsPanel.setBorder(createTitledBorder());
        GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
        gridBagConstraints_11.weightx = 1.0;
        gridBagConstraints_11.anchor = GridBagConstraints.WEST;
        gridBagConstraints_11.gridy = 0;
        gridBagConstraints_11.gridx = 0;
        previewOptionsPanel.add(previewCheck, gridBagConstraints_11);

        previewCheck.setText("Druckvorschau");
        // Without printing there is no preview choice, so the whole preview block is hidden.
        previewOptionsPanel.setVisible(canPrint);

        JPanel attachmentNotePanel = new JPanel();
        GridBagConstraints attachmentNoteConstraints = new GridBagConstraints();
        attachmentNoteConstraints.fill = GridBagConstraints.HORIZONTAL;
        attachmentNoteConstraints.gridy = 4;
        attachmentNoteConstraints.gridx = 0;
        contentPanel.add(attachmentNotePanel, attachmentNoteConstraints);
        attachmentNotePanel.setLayout(new BorderLayout());
        attachmentNotePanel.setBorder(createTitledBorder());
        AppUtils.styleLabel(attachmentNoteLabel);
        // Called once during construction; it is public so the note can be recomputed later.
        updateAttachmentNote();
        attachmentNotePanel.add(attachmentNoteLabel, BorderLayout.CENTER);

        JPanel grpButtons_ri = new JPanel();
        GridBagConstraints buttonsConstraints = new GridBagConstraints();
        buttonsConstraints.fill = GridBagConstraints.HORIZONTAL;
        buttonsConstraints.gridy = 5;
        buttonsConstraints.gridx = 0;
        contentPanel.add(grpButtons_ri, buttonsConstraints);
        FlowLayout theFlowLayout = new FlowLayout();
        theFlowLayout.setAlignment(FlowLayout.RIGHT);
        grpButtons_ri.setLayout(theFlowLayout);

        printButton = new DialogButtons();
        // The panel's own button goes straight to doPrint.
        printButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doPrint();
            }
        });
        printButton.setText("Drucken");
        grpButtons_ri.add(printButton);

        printButton.setIcon(DialogButtons.loadIcon("/ch/beldador/compos/reso/print.gif"));
        printButton.setMnemonic('r');

        // Empty panel with weighty 1.0 at row 20 that soaks up vertical space and keeps the rows
        // above packed at the top.
        JPanel buffer_ri = new JPanel();
        GridBagConstraints fillerConstraints = new GridBagConstraints();
        fillerConstraints.weighty = 1.0;
        fillerConstraints.gridy = 20;
        fillerConstraints.gridx = 0;
        contentPanel.add(buffer_ri, fillerConstraints);


    }

    /**
     * Runs the setup that needs the radio group, the main frame and the parent window: starting
     * selections, listeners and user prompts.
     */
    @Override
    public void einrichten() {
        helpNr = 91;
        // Grouping happens here, so the two radios exclude each other only from this point on.
        printTypeGroup.add(definitiveRadio);
        printTypeGroup.add(provisionalRadio);
        // In example mode definitive output is disabled, which then forces the provisional choice
        // below.
        definitiveRadio.setEnabled(!AbstractFraMain.getInstance().isExampleMode());
        // Definitive is chosen only when no preview was requested and the definitive radio is
        // enabled; for example, in example mode with preselectPreview false the else branch still
        // picks provisional.
        if (!preselectPreview && definitiveRadio.isEnabled()) {
            definitiveRadio.setSelected(true);
        } else {
            provisionalRadio.setSelected(true);
        }
        // Only shows a warning; setup and printing go on regardless of the result.
        if (!AppUtils.isMemoryAvailable(4)) {
            MessageDialog.showWarning("Es steht sehr wenig Arbeitsspeicher zur Verf\u00fcgung.\nEventuell k\u00f6nnen beim Drucken Probleme auftreten.",
                    "Wenig Speicher");
        }
        // When printEnabled is false, doPrint sends output to PDF, so the preview option is
        // cleared and locked.
        if (printEnabled) {
            previewCheck.setSelected(true);
        } else {
            previewCheck.setSelected(false);
            previewCheck.setEnabled(false);
        }
        // Aligns the form checkboxes with the selection just made, before the listener runs for
        // the first time.
        refreshCheckStates();

        // adapts button text and preview options to the selected print type
        ActionListener printTypeListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // When printing is disabled only the checkboxes are refreshed; the button text,
                // the preview option and the notice stay as set.
                if (printEnabled) {
                    String text = "Drucken";
                    boolean provisorisch = provisionalRadio.isSelected();
                    if (provisorisch) {
                        text = "Vorschau";
                    }
                    // The text goes to whichever button starts printing: the dialog's OK button or
                    // this panel's own button.
                    if (parentWin instanceof PanelDialog) {
                        ((PanelDialog) parentWin).btnOK.setText(text);
                    } else {
                        printButton.setText(text);
                    }
                    // Provisional output always previews: the box is disabled, its panel hidden
                    // and the box selected. Definitive output lets the user choose.
                    previewCheck.setEnabled(!provisorisch);
                    previewOptionsPanel.setVisible(!provisorisch);
                    if (provisorisch) {
                        previewCheck.setSelected(true);
                    }
                    // getSelectedButton relies on one radio being selected, which the code above
                    // ensures before this first call.
                    definitiveNoticePanel.setVisible(printTypeGroup.getSelectedButton().equals(definitiveRadio));
                }
                refreshCheckStates();
            }
        };
        printTypeGroup.addActionListener(printTypeListener);
        // Invoked once with a null event to apply the starting state; the listener never reads its
        // event.
        printTypeListener.actionPerformed(null);

        // The confirm dialog only appears outside example mode and when AbstractFraMain.dataFile
        // is null, because && stops early; saving happens only if the user agrees.
        if (!AbstractFraMain.getInstance().isExampleMode() && AbstractFraMain.dataFile == null && MessageDialog.confirm(null,
                "Ihre erfassten Daten wurden bisher noch nicht gespeichert.\nM\u00f6chten Sie vor dem Drucken speichern?")) {
            AbstractFraMain.getInstance().saveFile(false);
        }
        // If the panel registered under id 55 is not marked visited, definitive output is disabled
        // and provisional is forced. doClick fires the radio's action as a user click would, so
        // listeners that react to clicks run too.
        if (!PanelRegistry.visited.get(PanelRegistry.indexOf((short) 55))) {
            MessageDialog.showNotice(CompoLib.waitCursorOwner, "Um definitiv drucken zu k\u00f6nnen, m\u00fcssen Sie zuerst alle Masken bis zum Programmende durchlaufen.");
            definitiveRadio.setEnabled(false);
            provisionalRadio.setSelected(true);
            provisionalRadio.doClick();
        }

        // Every form checkbox gets the listener below.
        final CheckBox[] formChecks = {abbreviationsCheck, schedulesCheck, attachmentsCheck, propertyCheck,
                pensionCheck, employmentCheck, personalSituationCheck, mainFormCheck};
        // Alt-click selects only the clicked form
        ActionListener exclusiveSelectListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A plain click returns at once and leaves the normal toggle. An Alt-click clears
                // every other form, then selects the clicked one again, because the click itself
                // may have just deselected it. For example, Alt-clicking a checked pension box
                // leaves only pensions checked.
                if ((e.getModifiers() & ActionEvent.ALT_MASK) == 0) {
                    return;
                }
                for (int i1 = 0; i1 < formChecks.length; i1++) {
                    if (formChecks[i1] != e.getSource()) {
                        formChecks[i1].setSelected(false);
                    }
                }
                ((CheckBox) e.getSource()).setSelected(true);
            }
        };
        for (int i = 0; i < formChecks.length; i++) {
            formChecks[i].addActionListener(exclusiveSelectListener);
        }
        // Inside a PanelDialog the dialog's OK button is used, so the panel's own button is
        // hidden.
        printButton.setVisible(!(parentWin instanceof PanelDialog));
    }

    /**
     * Returns true with no checks.
     */
    @Override
    public boolean abrechnen() {
        return true;
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Preselects the forms contained in the declaration; they can only be
	 * deselected in provisional mode.
	 */
	public void refreshCheckStates() {

        // The main form stays enabled in provisional mode even when unselected. Every other box is
        // enabled only if it ends up selected, so a form the declaration lacks can never be
        // ticked; for example, if hasEmployment is false the box is cleared and locked in both
        // modes.
        mainFormCheck.setSelected(FormAvailability.hasMainForm());
        boolean provisorisch = provisionalRadio.isSelected();
        mainFormCheck.setEnabled(provisorisch);

		personalSituationCheck.setSelected(FormAvailability.hasPersonalSituation());
		personalSituationCheck.setEnabled(provisorisch && personalSituationCheck.isSelected());

		employmentCheck.setSelected(FormAvailability.hasEmployment());
		employmentCheck.setEnabled(provisorisch && employmentCheck.isSelected());


		pensionCheck.setSelected(FormAvailability.hasPensions());
		pensionCheck.setEnabled(provisorisch && pensionCheck.isSelected());

		propertyCheck.setSelected(FormAvailability.hasProperty());
		propertyCheck.setEnabled(provisorisch && propertyCheck.isSelected());

		// Attachments are selected only in provisional mode, so definitive output always leaves
		// them cleared and disabled.
		attachmentsCheck.setSelected(provisorisch && FormAvailability.hasAttachments());
		attachmentsCheck.setEnabled(provisorisch && attachmentsCheck.isSelected());

		schedulesCheck.setSelected(FormAvailability.hasSecurities());
		schedulesCheck.setEnabled(provisorisch && schedulesCheck.isSelected());
		// Abbreviations follow the schedule's selection but, like attachments, only in provisional
		// mode; this overrides the schedule listener's state whenever the checks are refreshed.
		abbreviationsCheck.setSelected(provisorisch && schedulesCheck.isSelected());
		abbreviationsCheck.setEnabled(provisorisch && abbreviationsCheck.isSelected());

        
    }


	///////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void doPrint() {

        // The matching reset to false happens in setNames.
        ch.beldador.et.ag.budget.TaxFormPrinter.previewShown = true;
        // Read from the radio at print time, so the choice made when the button is pressed is the
        // one that counts.
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.provisional = provisionalRadio.isSelected();

        if (!ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.provisional) {

            // Clears the entry for the panel with id 56 in PanelRegistry.incomplete before the
            // unverified panels are gathered.
            PanelRegistry.incomplete.clear(PanelRegistry.indexOf((short) 56));

            // masks with unprocessed imported data or missing input
            ArrayList notYetVerified = PanelRegistry.getUnverifiedPanels();
            // Only definitive output is checked. Choice 0 falls back to a provisional preview and
            // goes on printing. Choice 1 opens the chosen mask and stops. Any other result stops
            // without printing.
            if (notYetVerified.size() > 0) {
                IncompleteMasksDialog dialog = new IncompleteMasksDialog(notYetVerified) {
                    @Override
                    public String getMessage() {
                        return  "<html>Sie haben importierte Daten, die Sie noch nicht bearbeitet haben (gelbe Listeneintr\u00e4ge auf der jeweiligen Maske) oder "
                                + "Masken mit einer fehlenden Eingabe (gelb markiert).<br>Solange dieser Zustand besteht, k\u00f6nnen Sie nur die provisorische Vorschau verwenden."
                                + "</html>";
                    }
                };

                switch (dialog.getResult().choice) {
                    case 0:

                        provisionalRadio.setSelected(true);
                        // doClick fires the radio's action as a user click would, so listeners
                        // that react to clicks run before the states below are read.
                        provisionalRadio.doClick();
                        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.showPreview = true;
                        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.provisional = true;
                        break;
                    case 1:
                        AbstractFraMain.getInstance().loadPanelById(dialog.getResult().mask);
                        return;
                    default:
                        return;
                }


            }



        }



        // Every option below is taken from the widgets' current state, after any fallback to
        // provisional above.
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.showPreview = previewCheck.isSelected();


		// Each form checkbox is copied into one static PrintOptions flag, in the fixed pairing
		// written here, before print is called.
		ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.includeOverview = mainFormCheck.isSelected();
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.includeAttachments = personalSituationCheck.isSelected();
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.includeIncome = employmentCheck.isSelected();
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.includeWealth = pensionCheck.isSelected();
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.includeSummary = propertyCheck.isSelected();
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.includeSupplement = attachmentsCheck.isSelected();
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.includeForeignIncome = schedulesCheck.isSelected();
        ch.beldador.et.ag.budget.TaxFormPrinter.PrintOptions.includeForeignSupplement = abbreviationsCheck.isSelected();

        // printEnabled picks the destination: printer when true, PDF file when false.
        ch.beldador.et.ag.budget.TaxFormPrinter.print(
                printEnabled ? PrintDestination.PRINTER : PrintDestination.PDF);
	}

    /**
     * The extra sentences appear only when the current upload entry has real files; with none,
     * just the basic reminder about copies is shown.
     */
    public void updateAttachmentNote() {
        if(TaxData.uploads.current().getFiles().getRealItems().isEmpty()) {
            attachmentNoteLabel.setText("<html>Bitte Kopien der Belege (Format A4) und keine Originale beilegen.</html>");
        } else {
            attachmentNoteLabel.setText("<html>Bitte Kopien der Belege (Format A4) und keine Originale beilegen."
                    + "<br/>Die bereits hinzugef\u00fcgten Belege werden nicht mit der Steuererkl\u00e4rung ausgedruckt "
                    + "und auch nicht elektronisch \u00fcbermittelt.</html>");
        }
    }

	@Override
	public void setNames() {
        // Every component name is this prefix plus a dotted path.
        final String SELF = "Drucken";

		this.setName(SELF);



        // DRUCKART
        definitiveRadio.setName(SELF + ".Art.Definitiv");
        provisionalRadio.setName(SELF + ".Art.Provisorisch");

        // Wertschriftenverzeichnis
        abbreviationsCheck.setName(SELF+".WV.Abk\u00fcrzungen");
        schedulesCheck.setName(SELF+".WV.Verzeichnis");

		//Beilagen
        attachmentsCheck.setName(SELF+".Beilagen");

		//Liegenschaften
        propertyCheck.setName(SELF+".Liegenschaften");

		//Renten
        pensionCheck.setName(SELF+".Renten");

		//Erwerbseinkommen
        employmentCheck.setName(SELF+".Erwerb");

        //Personen-, Vermögens- und Abschlusssituation
        personalSituationCheck.setName(SELF+".PersVermAbschl");

		//Hauptformular
        mainFormCheck.setName(SELF+".Hauptformular");



		//VORSCH
        previewCheck.setName(SELF + ".Vorschau");

		//BUTTON
        printButton.setName(SELF + ".Button.Drucken");

        // Clears the flag that doPrint sets to true.
        ch.beldador.et.ag.budget.TaxFormPrinter.previewShown = false;
	}

}
