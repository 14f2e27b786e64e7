/*
 * Builds and runs the single main window of the tax application: menus, two tool bars, a split
 * pane for the receipt and work panels, and a status area, wired to actions inherited from
 * AbstractFraMain. Construction loads the INI settings into the menu toggles and the display
 * scale, then lays out the window. It then may offer an update, installs receipt drag-and-drop,
 * shows the window and finally runs the start dialog; exitApp writes the same settings back before
 * the process ends. The window switches between the step-by-step panel view and a form view, where
 * currentPanel is a FormPage showing either the clickable Personalien image or a form chosen by
 * key. Export, preview and PDF paths set the running operation in ActionSets and commit the
 * current panel before handing over to writers or print dialogs, while static state such as
 * instance, TaxData, PanelRegistry and AppSettings is read and written throughout.
 */
package ch.beldador.et.aargau;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.actions.CommandAction;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.DialogConstants.NavButton;
import ch.beldador.compos.DialogConstants.NavComponent;
import ch.beldador.compos.DialogConstants.NavMenuItem;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.ag.export.vest.VestXmlWriter;
import ch.beldador.et.ag.forms.FormPage;
import ch.beldador.et.ag.print.PrintOptionsPanel;
import ch.beldador.et.ag.print.UploadPanel;
import ch.beldador.et.ag.unterjaehrig.BeispielePage;
import ch.beldador.et.ag.unterjaehrig.UnterjaehrigPanel;
import ch.beldador.et.ag.unterjaehrig.VersionCheckPage;
import ch.beldador.et.ag.budget.TaxFormPrinter;
import ch.beldador.et.ag.printing.personalien.PersonalienRenderer;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.ChangeTracker;
import ch.beldador.et.tax.utils.FileDataSource;
import ch.beldador.et.tax.utils.FileValidator;
import ch.beldador.et.tax.utils.StoragePathDialog;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.upload.UploadState;
import ch.beldador.et.ag.verana.xml.VeranaXmlWriter;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.SystemCommands;
import ch.beldador.et.lib.config.Globals;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.dialogs.AbstractFraMain;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.DropHandler;
import ch.beldador.et.lib.dialogs.ErrorDialog;
import ch.beldador.et.lib.dialogs.SaveFileChooser;
import ch.beldador.et.lib.dialogs.LaunchArgs;
import ch.beldador.et.lib.dialogs.PanelDialog;
import ch.beldador.et.lib.dialogs.StartDialog;
import ch.beldador.et.lib.dialogs.SupportInfoDialog;
import ch.beldador.et.lib.dialogs.dnd.DragDrop;
import ch.beldador.et.lib.dialogs.display.DisplayMode;
import ch.beldador.et.lib.forms.FormNavigation;
import ch.beldador.et.lib.form.FormRenderer;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.wizard.WizardPageDefinition;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.form.ValueStore;
import ch.beldador.et.lib.transfer.BelegHelper;
import ch.beldador.et.lib.transfer.FileList;
import ch.beldador.et.lib.transfer.FileListItem;
import ch.beldador.et.lib.transfer.veredler.BelegSituation;
import ch.beldador.et.lib.transfer.veredler.SituationConverter;
import ch.beldador.et.lib.update.UpdateErrorInfo;
import ch.beldador.logging.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.bind.JAXBException;

/**
 * Swing main frame whose single instance is kept in the inherited static instance field;
 * buildLayout already stores this there while the constructor is still running, so other code can
 * reach the frame before createInstance returns.
 */
public final class MainFrame extends AbstractFraMain {

    // --------------------------------------------------------------------------
    // Actions
    // --------------------------------------------------------------------------
    private final Action updateAction = CommandAction.create("Update...", null, "upd", null, event -> checkUpdates());
    /**
     * Passes the auto-update check box to the version check page, but only while the current panel
     * has page id 61, the same id getStartPanel returns; any exception, such as a failing cast or
     * an index outside PanelRegistry.panels, is swallowed, so toggling the box on other panels
     * only changes the check box.
     */
    private final Action autoUpdateAction =
            CommandAction.create("Beim Start nach Updates suchen", null, "autoupd", null, event -> {
                try {
                    if (PanelRegistry.panels.get(currentPanelIndex).pageId == 61) {
                        ((VersionCheckPage) currentPanel).setAutoUpdate(this.autoUpdateItem.isSelected());
                    }
                } catch (Exception e1) {
                }
            });

    /**
     * Public so other code can read the choice; buildLayout selects it unless the setting
     * 'Autoupdate' is exactly 'Nein', and exitApp writes it back as 'Ja' or 'Nein'.
     */
    public final JCheckBoxMenuItem autoUpdateItem = new JCheckBoxMenuItem(autoUpdateAction);

    /**
     * Yellow banner at the right end of the top row; onExampleModeChanged shows it only while
     * example mode is on, and clicking it opens help.
     */
    private final JLabel exampleModeLabel = new JLabel("<html><strong>Beispielmodus</strong></html>");
    private final JMenuBar menuBar = new JMenuBar();
    private final JMenu fileMenu = new JMenu("Datei");
    private final JMenuItem saveAsItem = new JMenuItem("Speichern unter...");
    private final JMenu helpMenu = new JMenu("Hilfe");
    private final JMenuItem infoItem = new JMenuItem("Info...");
    private final JMenuItem storagePathItem = new JMenuItem("Speicherpfad...");
    private final JMenuItem supportInfoItem = new JMenuItem("Support-Informationen...");

    /**
     * Toggle-Action für die Verwendung der lokalen Kursliste.
     */
    private final Action offlineCourseAction = CommandAction.create(
            "Offline-Kursliste", "Lokale Kursliste verwenden.", "offlineKL", null, 'o',
            event -> AppUtils.getGlobals().setOfflineCourses(this.offlineCourseItem.isSelected()));

    private final JCheckBoxMenuItem offlineCourseItem = new JCheckBoxMenuItem(offlineCourseAction);

    /**
     * Toggle-Action für die Abfrage fehlender Erträge und des Bond Floor Pricing per Internet.
     */
    private final Action internetCourseAction = CommandAction.create(
            "Internet-Kursliste",
            "Fehlende Erträge und Bond Floor Pricing per Internet abfragen.", "inetKL", null, 'k',
            event -> AppUtils.getGlobals().setInternetCourses(this.internetCourseItem.isSelected()));

    private final JCheckBoxMenuItem internetCourseItem = new JCheckBoxMenuItem(internetCourseAction);

    /** Aktion für automatisches Einlesen der eStA-Barcodes. */
    private final Action estaBarcodeAction = CommandAction.create("eStA-Barcodes automatisch einlesen",
            "Automatisches Einlesen der eStA-Barcodes aus als Beleg hinzugefügten "
                    + "Depotauszügen. Ist dies aktiviert, werden im Wertschriftenverzeichnis angefügte Belege automatisch nach Daten gescannt.",
            "esta", null, 'e',
            event -> ((AppSettings) AppUtils.getGlobals()).setDebug(this.estaBarcodeItem.isSelected()));

    private final JCheckBoxMenuItem estaBarcodeItem = new JCheckBoxMenuItem(estaBarcodeAction);

    private final JMenu viewMenu = new JMenu("Ansicht");
    private final JMenu optionsMenu = new JMenu("Optionen");
    private final JToolBar toolBar2 = new JToolBar();
    /**
     * Created in buildLayout; setFormView selects it when the form view opens on a panel of mode
     * 1.
     */
    NavButton personalienButton;

    private final JMenuItem testItem = new JMenuItem("zuweisen Test");
    private final JMenu extrasMenu = new JMenu("Extras");

    /**
     * Hands true to showPreview, whereas printForm hands false; both then open a PrintOptionsPanel
     * in preview mode.
     */
    protected final Action previewAction = CommandAction.create("Vorschau", null, "preview", null, 'r',
            event -> showPreview(true));
    private final DialogButtons previewButton = new DialogButtons(previewAction);

    /**
     * Layer UI placed over panelMain by buildLayout; the drag callbacks switch it active while an
     * acceptable drag hovers and inactive again on drop or exit.
     */
    final DropHandler dropHandler = new DropHandler(this);

    /**
     * Shared by every form-key menu item and tool button built in buildLayout; the event source
     * must be a NavComponent, because onFormSelected casts it.
     */
    private final ActionListener menuActionListener = new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent event) {
            onFormSelected(event);
        }
    };

    /**
     * Erzeugt die einzige Instanz des Hauptfensters.
     */
    public static void createInstance() {
        // A second call throws. The whole window, including the start dialog, is built and shown
        // inside the constructor, and buildLayout has already set instance, so this assignment
        // stores the same object again.
        if (null != instance)
            throw new IllegalStateException("FraMain existiert bereits");
        // Erzeugen des Frames und dessen Inhalte
        instance = new MainFrame();
    }

    /**
     * Liefert die einzige Instanz des Hauptfensters.
     */
    public static MainFrame getInstance2() {
        // Returns null before createInstance has run; the cast throws if instance holds another
        // AbstractFraMain subclass.
        return (MainFrame) instance;
    }

    /** @return {@code true}, wenn ein Update beim Starten gesucht werden soll. */
    @Override
    public boolean isAutoUpdateEnabled() {
        return autoUpdateItem.isSelected();
    }

    @Override
    public void setSaveEnabled(final boolean b) {
        // Sets the Internet course-list check box and fires its action with a null event, so
        // AppUtils.getGlobals().setInternetCourses follows at once without a click; buildLayout
        // passes the stored choice combined with the online check.
        internetCourseItem.setSelected(b);
        internetCourseAction.actionPerformed(null);
    }

    @Override
    public void setPrintEnabled(final boolean b) {
        // Same pattern for the offline course list, and the item is also hidden when b is false,
        // so an offline list that is not available can neither be seen nor stay switched on.
        offlineCourseItem.setSelected(b);
        offlineCourseAction.actionPerformed(null);
        offlineCourseItem.setVisible(b);
    }

    public void setEstaVisible(final boolean b) {
        // Hiding also clears the check box, but the action is not fired, so the flag in
        // AppSettings keeps its value until the item is clicked again.
        estaBarcodeItem.setVisible(b);
        if (!b)
            estaBarcodeItem.setSelected(false);
    }

    /**
     * Erzeugt das Hauptfenster und baut dessen Inhalte auf.
     *
     * @see #createInstance Wird durch createInstance aufgerufen.
     */
    public MainFrame() {
        // These two names are set before buildLayout, whereas the menu names further down are
        // assigned only after buildLayout has returned, which is after the window and start dialog
        // code has run.
        internetCourseItem.setName("FraMain.InternetKL");
        offlineCourseItem.setName("FraMain.OfflineKL");
        try {
            // Fenster-Einstellungen
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            // With DO_NOTHING_ON_CLOSE the window itself never closes; closing goes through
            // exitApp, which can decline in example mode and otherwise ends the process with
            // System.exit.
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(final WindowEvent e) {
                    exitApp();
                }
            });
            // A missing icon is only logged so start-up continues.
            try {
                setIconImage(getAppIcon().getImage());
            } catch (final Exception e1) {
                Log.warn("cant find app icon");
            }
            // eigentliche Main-Routine aufrufen
            buildLayout();
        } catch (final Exception e1) {
            // Any exception escaping buildLayout is logged and construction still completes;
            // because buildLayout shows the window and runs the start dialog at its very end, an
            // early failure also skips those steps.
            Log.error("Fehler bei Initialisierung.", e1);
        }
        extrasMenu.setName("Menu.Extras");
        fileMenu.setName("Menu.Datei");
        helpMenu.setName("Menu.Hilfe");
        navigationMenu.setName("Menu.Navigation");
        optionsMenu.setName("Menu.Optionen");
        viewMenu.setName("Menu.Ansicht");
        infoItem.setName("Menu.Info");
        supportInfoItem.setName("Menu.SysInfo");
        saveAsItem.setName("Menu.SpeichernUnter");
    }

    @Override
    public ImageIcon getAppIcon() {
        return DialogButtons.loadIcon("reso/icon.gif");
    }

    /**
     * Baut Menüs, Werkzeugleisten und Panels des Hauptfensters auf, zeigt das Fenster und danach den Startdialog.
     *
     * @throws Exception Beliebige Exception, die bei der Initialisierung erzeugt wird.
     */
    private final void buildLayout() throws Exception {
        // The JLayer puts dropHandler, acting as layer UI, over the entire content panel, so drag
        // feedback covers every child; panelMain is created inline and kept in the inherited
        // field.
        setContentPane(new JLayer<>(this.panelMain = new JPanel(), this.dropHandler));
        this.panelMain.setFocusable(false);
        this.panelMain.setLayout(this.layoutMain);
        try {
            // A missing settings file and a NullPointerException are both ignored, so start-up
            // continues with the built-in defaults; any other I/O error is logged and the defaults
            // are used as well.
            settings.load(new FileInputStream(AppSettings.instance.getSettingsFile()));
        } catch (final java.io.FileNotFoundException e1) {
        } // ok
        catch (final NullPointerException e1) {
        } // ok
        catch (final java.io.IOException e1) {
            Log.error("INI-Datei konnten nicht geöffnet werden.", e1);
        }
        // A missing 'Browser' key becomes 'auto'; PDFs open in the browser only when
        // 'PDF_in_Browser' is exactly 'Ja'.
        SystemCommands.browser = settings.getProperty("Browser");
        if (SystemCommands.browser == null)
            SystemCommands.browser = "auto";
        SystemCommands.pdfInBrowser = "Ja".equals(settings.getProperty("PDF_in_Browser"));
        boolean enableSaveItem = true;
        // The Internet course list stays on unless the setting is 'Nein' or AppUtils.isOnline
        // returns false; if either check throws, the default true is kept. Example: key absent and
        // online gives true, key 'Nein' gives false even when online.
        try {
            enableSaveItem = !"Nein".equals(settings.getProperty("Internet-KL")) && AppUtils.isOnline();
        } catch (final Exception x) {
        }
        setSaveEnabled(enableSaveItem);
        // The offline course list is offered only when AppSettings allows it and the launch
        // arguments name a non-empty offline list with offline use switched on; otherwise
        // setPrintEnabled deselects and hides the item.
        setPrintEnabled(AppSettings.instance.isOfflineListAllowed() && !LaunchArgs.current.offlineList.isEmpty()
                && LaunchArgs.current.offlineEnabled);
        setEstaVisible(true);
        // Barcode reading defaults to on: only an explicit 'EstaActive=Nein' turns it off. The
        // check box is synced afterwards, because setting the flag does not touch the menu item.
        AppSettings.instance.setDebug(!"Nein".equals(settings.getProperty("EstaActive", "Ja")));
        estaBarcodeItem.setSelected(AppSettings.instance.isDebug());
        AppUtils.fontScale = AppUtils.parseScale(settings.getProperty("Schriftgrad"));

        // A parsed scale under 0.5 is replaced: large screens whose menu font is taller than 20
        // pixels get the XL scale, all others NORMAL. The else binds to the inner if, so neither
        // branch runs when the stored scale is 0.5 or more.
        if (AppUtils.fontScale < 0.5)
            if (AppUtils.isLargeScreen() && this.menuBar.getFontMetrics(this.menuBar.getFont()).getHeight() > 20)
                AppUtils.fontScale = DisplayMode.XL.getScale();
            else
                AppUtils.fontScale = DisplayMode.NORMAL.getScale();
        // A positive stored 'BisherWidth' moves the divider now; zero, negative or unparsable
        // values (parseIntOr falls back to -1) leave only the default scaleInt(234) remembered,
        // which setFormView applies later.
        this.leftPanelWidth = AppUtils.parseIntOr(settings.getProperty("BisherWidth"), -1);
        if (this.leftPanelWidth > 0)
            this.splitPane.setDividerLocation(this.leftPanelWidth);
        else
            this.leftPanelWidth = AppUtils.scaleInt(234);
        // The history mode is toggled once always and a second time unless 'BisherModus' is
        // 'Nein'; so 'Nein' leaves it flipped once from its initial state, while 'Ja' or a missing
        // key returns it to the initial state after two toggles.
        toggleHistoryMode();
        if (!"Nein".equals(settings.getProperty("BisherModus")))
            toggleHistoryMode();

        // CompoLib's static status label becomes versionLabel, the bottom line of the window, so
        // CompoLib.showStatusTemporarily writes there.
        CompoLib.statusLabel = this.versionLabel;
        // F1 zum Öffnen der Hilfe
        {
            // Bound with WHEN_IN_FOCUSED_WINDOW so F1 reaches helpDialog whichever child has
            // focus; the help menu item below carries F1 as its accelerator as well.
            final String actionName = "f1-action";
            this.panelMain.getActionMap().put(actionName, new AbstractAction() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    helpDialog.doClick();
                }
            });
            this.panelMain.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0),
                    actionName);
        }

        // Published here, still inside the constructor, so the rest of the layout, the update
        // prompt and the start dialog can already use instance and the wait-cursor owner.
        instance = this;

        CompoLib.waitCursorOwner = instance;

        this.headerPanel.setLayout(this.headerLayout);
        this.menuBar.setBorder(null);
        // File menu order: new, open (Ctrl+O), search, import, search-import, save (Ctrl+S), save
        // as, PDF, update, auto-update toggle, print (Ctrl+P) and exit (Alt+B).
        this.fileMenu.add(new JMenuItem(this.newAction));
        this.fileMenu.addSeparator();
        final JMenuItem openItem = new JMenuItem(this.openAction);
        openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        this.fileMenu.add(openItem);
        this.fileMenu.add(new JMenuItem(this.searchAction));

        this.fileMenu.addSeparator();
        this.fileMenu.add(new JMenuItem(this.importAction));
        this.fileMenu.add(new JMenuItem(this.searchImportAction));
        final JMenuItem saveItem = new JMenuItem(this.saveAction);
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        this.fileMenu.add(saveItem);
        this.fileMenu.add(this.saveAsItem);
        this.fileMenu.add(new JMenuItem(this.pdfAction));
        this.fileMenu.addSeparator();
        this.fileMenu.add(new JMenuItem(this.updateAction));
        this.fileMenu.add(this.autoUpdateItem);
        this.fileMenu.addSeparator();
        final JMenuItem printItem = new JMenuItem(this.printAction);
        printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        this.fileMenu.add(printItem);
        this.fileMenu.addSeparator();
        final JMenuItem exitItem = new JMenuItem(this.exitAction);
        exitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK));
        this.fileMenu.add(exitItem);

        // Any value other than 'Nein', including a missing key, switches the start-up update check
        // on.
        if ("Nein".equals(settings.getProperty("Autoupdate")))
            this.autoUpdateItem.setSelected(false);
        else
            this.autoUpdateItem.setSelected(true);

        // Save as calls the inherited saveFile with false; plain save uses the inherited
        // saveAction.
        this.saveAsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                saveFile(false);
            }
        });

        // The VEST and Verana export buttons are visible from the start only in non-production
        // builds; elsewhere the Ctrl+Alt+B handler below reveals them.
        this.vestXmlButton.setText("VEST");
        this.vestXmlButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                saveVestXml();
            }
        });
        this.vestXmlButton.setVisible(AppSettings.instance.isNonProduction());

        this.veranaXmlButton.setText("Verana");
        this.veranaXmlButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                saveVeranaXml();
            }
        });
        this.veranaXmlButton.setVisible(AppSettings.instance.isNonProduction());

        // Ctrl+Alt+B blendet die VEST- und Verana-Schaltflächen ein
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {
            @Override
            public boolean postProcessKeyEvent(final KeyEvent e) {
                // Runs for every key event of the application after normal dispatch; returning
                // false lets further post-processors see the event too.
                if (e.getKeyCode() == KeyEvent.VK_B && e.isControlDown() && e.isAltDown()) {
                    MainFrame.this.vestXmlButton.setVisible(true);
                    MainFrame.this.veranaXmlButton.setVisible(true);
                }
                return false;
            }
        });

        // Non-focusable buttons leave keyboard focus in the input panel when clicked.
        this.formViewButton.setFocusable(false);
        this.historyButton.setFocusable(false);
        this.backButton.setFocusable(false);
        this.forwardButton.setFocusable(false);
        this.exitButton2.setFocusable(false);
        this.assistantButton.setFocusable(false);
        // The row height follows the label font and is recomputed on every updateUI, such as a
        // look-and-feel or font change. Example: text height 16 gives (int)((16 + 5) * 1.3) = 27,
        // plus 3 = 30 pixels; width 0 is fine because the panel sits in a BorderLayout NORTH slot,
        // which only uses height.
        this.westPanel = new JPanel() {
            @Override
            public void updateUI() {
                super.updateUI();
                int height = (int) ((CompoLib.getTextSize(new JLabel(), "X").height + 5) * 1.3) + 3;
                setPreferredSize(new Dimension(0, height));
            }
        };
        this.westPanel.setLayout(this.layoutWest);

        this.northPanel.setLayout(this.gridLayout1);
        this.versionLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        this.versionLabel.setText(" ");
        this.layoutMain.setHgap(6);
        this.layoutMain.setVgap(6);
        this.westPanel.setBorder(BorderFactory.createEtchedBorder());

        // Top row: the tool bar on the west, the example banner on the east; the centre holds
        // statusField in panel view or spacerPanel in form view, swapped by setFormView.
        this.panelMain.add(this.buttonPanel, BorderLayout.NORTH);
        this.buttonPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        this.buttonPanel.setLayout(new BorderLayout());
        this.buttonPanel.add(this.exampleModeLabel, BorderLayout.EAST);
        this.exampleModeLabel.setBorder(new EmptyBorder(0, 10, 0, 10));
        this.exampleModeLabel.setBackground(Color.yellow);
        this.exampleModeLabel.setOpaque(true);
        this.exampleModeLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.exampleModeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                helpDialog.helpNr = KeyEvent.VK_J;
                helpDialog.doClick();
            }
        });
        this.exampleModeLabel.setVisible(false);
        this.toolBar.setBorderPainted(false);
        this.toolBar.setFloatable(false);
        this.buttonPanel.add(this.toolBar, BorderLayout.WEST);
            // Tool buttons show icons only, at a fixed 26 by 26 pixels; only the preview button
            // gets its own tool tip here.
            newButton.setText("");
            openButton.setText("");
            saveButton.setText("");
            printButton.setText("");
            pdfButton.setText("");
            helpButton.setText("");
            exitButton.setText("");
            this.vestXmlButton.setText("");
            this.veranaXmlButton.setText("");
            this.previewButton.setText("");
            newButton.setFocusable(false);
            openButton.setFocusable(false);
            saveButton.setFocusable(false);
            printButton.setFocusable(false);
            pdfButton.setFocusable(false);
            helpButton.setFocusable(false);
            exitButton.setFocusable(false);
            this.vestXmlButton.setFocusable(false);
            this.veranaXmlButton.setFocusable(false);
            this.previewButton.setFocusable(false);
            this.previewButton.setToolTipText("Vorschau");
            final Dimension toolButtonSize = new Dimension(26, 26);
            newButton.setPreferredSize(toolButtonSize);
            openButton.setPreferredSize(toolButtonSize);
            saveButton.setPreferredSize(toolButtonSize);
            printButton.setPreferredSize(toolButtonSize);
            pdfButton.setPreferredSize(toolButtonSize);
            helpButton.setPreferredSize(toolButtonSize);
            exitButton.setPreferredSize(toolButtonSize);
            this.vestXmlButton.setPreferredSize(toolButtonSize);
            this.veranaXmlButton.setPreferredSize(toolButtonSize);
            this.previewButton.setPreferredSize(toolButtonSize);
            // All icons load in one try block, so the first missing icon stops every later one
            // from being set and only a warning is logged.
            try {
                this.formViewButton.setIcon(DialogButtons.loadIcon("reso/table.gif"));
                this.historyButton.setIcon(DialogButtons.loadIcon("reso/history.gif"));
                this.forwardButton.setIcon(DialogButtons.loadIcon("reso/forwd.gif"));
                this.backButton.setIcon(DialogButtons.loadIcon("reso/back.gif"));
                newButton.setIcon(DialogButtons.loadIcon("reso/new.gif"));
                openButton.setIcon(DialogButtons.loadIcon("reso/open.gif"));
                saveButton.setIcon(DialogButtons.loadIcon("reso/save.gif"));
                printButton.setIcon(DialogButtons.loadIcon("reso/print.gif"));
                this.previewButton.setIcon(DialogButtons.loadIcon("reso/lupe.png"));
                pdfButton.setIcon(DialogButtons.loadIcon("reso/pdf.gif"));
                helpButton.setIcon(DialogButtons.loadIcon("reso/help.gif"));
                exitButton.setIcon(DialogButtons.loadIcon("reso/exit.gif"));
                this.exitButton2.setIcon(DialogButtons.loadIcon("reso/cancel.gif"));
                this.vestXmlButton.setIcon(DialogButtons.loadIcon("reso/save.gif"));
                this.veranaXmlButton.setIcon(DialogButtons.loadIcon("reso/save.gif"));
            } catch (final Exception e1) {
                Log.warn("error: can't find one or more icons.");
            }
        // Main tool bar order: new, open, save, print, preview, PDF, help and exit, with
        // separators after save and PDF.
        this.toolBar.add(newButton);
        this.toolBar.add(openButton);
        this.toolBar.add(saveButton);
        this.toolBar.addSeparator();
        this.toolBar.add(printButton);
        this.toolBar.add(this.previewButton);
        this.toolBar.add(pdfButton);
        this.toolBar.addSeparator();
        this.toolBar.add(helpButton);
        this.toolBar.add(exitButton);
            // The second tool bar sits in spacerPanel, which setFormView puts into the top row
            // only in form view; it holds the P button followed by one button per form element.
            this.spacerPanel.setLayout(new BorderLayout());
            this.spacerPanel.add(this.toolBar2, BorderLayout.WEST);
            this.toolBar2.setBorderPainted(false);
            this.toolBar2.setFloatable(false);
            this.toolBar2.addSeparator();

            final Font toolButtonFont = new Font("", Font.BOLD, 12);
            // Personalien gets its own button and menu item, each linked to the other, and both
            // call setViewMode('P') directly instead of going through menuActionListener, whose
            // onFormSelected takes the window title from FormRenderer.findElement.
            this.personalienButton = new NavButton('p', " P ");
            this.personalienButton.setToolTipText("Personalien");
            final NavMenuItem personalienMenu = new NavMenuItem('p', "Personalien");
            // The accelerator is the plain P key with no modifier.
            personalienMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, 0));
            personalienMenu.link(this.personalienButton);
            this.personalienButton.link(personalienMenu);
            this.personalienButton.setFocusable(false);
            this.personalienButton.setFont(toolButtonFont);
            personalienMenu.addActionListener(event -> setViewMode('P'));
            this.personalienButton.addActionListener(event -> setViewMode('P'));
            this.navButtonGroup.add(personalienMenu);
            this.windowMenu.add(personalienMenu);
            this.viewButtonGroup.add(this.personalienButton);
            this.toolBar2.add(this.personalienButton);

            // Each form element gets a linked menu item and tool button labelled with its key, and
            // its alias key without modifier as accelerator. The new components are stored back on
            // the element as glyphDef and glyphStyle; setFormView later reads glyphStyle through
            // FormRenderer.findElement to select the right button.
            for (byte iElem = 0; iElem < FormRenderer.elements.size(); iElem++) {
                final FormRenderer.Element formElement = FormRenderer.elements.get(iElem);
                final NavMenuItem menu = new NavMenuItem(formElement.key, formElement.description);
                final NavButton button = new NavButton(formElement.key, " " + formElement.key + " ");
                menu.setAccelerator(KeyStroke.getKeyStroke(formElement.alias, 0));
                button.setFont(toolButtonFont);
                button.setToolTipText(formElement.description);
                menu.link(button);
                button.link(menu);
                menu.addActionListener(this.menuActionListener);
                button.addActionListener(this.menuActionListener);
                button.setFocusable(false);
                this.navButtonGroup.add(menu);
                this.windowMenu.add(menu);
                this.viewButtonGroup.add(button);
                this.toolBar2.add(button);
                formElement.glyphDef = menu;
                formElement.glyphStyle = button;
            }

            // The receipts item starts checked only when the divider already leaves more than 10
            // pixels for the top component.
            receiptsMenuItem.setSelected(this.splitPane.getDividerLocation() > 10);

        // The navigation menu gets forwardAction with Alt+W and backAction with Alt+Z; setFormView
        // swaps this menu with windowMenu in the menu bar.
        final JMenuItem cancelMenuItem = new JMenuItem(this.forwardAction);
        cancelMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_DOWN_MASK));
        this.navigationMenu.add(cancelMenuItem);
        final JMenuItem switchPanelItem = new JMenuItem(this.backAction);
        switchPanelItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.ALT_DOWN_MASK));
        this.navigationMenu.add(switchPanelItem);
        this.viewMenu.add(this.historyMenuItem);
        this.viewMenu.add(new JMenuItem(this.assistantAction));
        this.viewMenu.add(new JMenuItem(this.formViewAction));
        this.buttonPanel.add(this.statusField);
        // Disabled so the field cannot be edited, while its disabled text colour is set to the
        // normal text field foreground so the text is not greyed out.
        this.statusField.setEnabled(false);
        this.statusField.setDisabledTextColor(UIManager.getColor("TextField.foreground"));
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1.0;
        constraints.gridy = 4;
        constraints.gridx = 0;
        // Fixes the tool bar width at 253 pixels and keeps whatever height the layout asks for.
        this.toolBar.setPreferredSize(new Dimension(253, this.toolBar.getPreferredSize().height));
        this.centerPanel.setBorder(AppSettings.SECTION_BORDER);
        this.centerPanel.setLayout(new BorderLayout());
        this.gridLayout1.setHgap(1);
        // Info shows title and version; the storage-path item opens StoragePathDialog through
        // showSysInfo; the support item opens SupportInfoDialog, which needs no further call.
        this.infoItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                MainFrame.this.showInfo(e);
            }
        });
        this.storagePathItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                MainFrame.this.showSysInfo(e);
            }
        });
        this.supportInfoItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                new SupportInfoDialog();
            }
        });

        // Navigation row, left side: help, form view, history, then the two export buttons; the
        // right side below holds back, forward and the second exit button.
        this.northPanel.add(this.helpDialog);
        this.northPanel.add(this.formViewButton);
        this.northPanel.add(this.historyButton);
        this.northPanel.add(this.vestXmlButton);
        this.northPanel.add(this.veranaXmlButton);

        this.measurePanel.add(this.backButton);
        this.measurePanel.setLayout(new GridLayout());
        this.measurePanel.add(this.forwardButton);
        this.measurePanel.add(this.exitButton2);

        // The bottom of the window is headerPanel: the navigation row on top and versionLabel as
        // status line below it.
        this.panelMain.add(this.headerPanel, BorderLayout.SOUTH);
        this.headerPanel.add(this.versionLabel, BorderLayout.CENTER);
        this.headerPanel.add(this.westPanel, BorderLayout.NORTH);
        this.westPanel.add(this.northPanel, BorderLayout.WEST);
        this.westPanel.add(new JPanel(), BorderLayout.CENTER); // spacer
        this.westPanel.add(this.measurePanel, BorderLayout.EAST);
        this.belegPanel.setMinimumSize(new Dimension(0, 0));
        this.splitPane.setBottomComponent(this.centerPanel);

        this.panelMain.add(this.splitPane, BorderLayout.CENTER);

            // navigationMenu and windowMenu get mnemonics here but are added to the menu bar only
            // by setFormView, one at a time.
            this.fileMenu.setMnemonic('d');
        this.viewMenu.setMnemonic('a');
            this.navigationMenu.setMnemonic('n');
            this.windowMenu.setMnemonic('f');
            this.helpMenu.setMnemonic('h');
        // Menu bar order: file, view, options, help; setFormView inserts the navigation or window
        // menu directly after view.
        this.menuBar.add(this.fileMenu);
        this.menuBar.add(this.viewMenu);
        this.menuBar.add(this.optionsMenu);
        this.menuBar.add(this.helpMenu);

        // Help menu
        final JMenuItem firstHelpItem = new JMenuItem(this.helpAction);
        firstHelpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        this.helpMenu.add(firstHelpItem);
        this.helpMenu.addSeparator();

        // Help entries open bundled PDFs or web pages; the number passed last goes to the menu
        // item classes and is not used in this file.
        this.helpMenu.add(new PdfMenuItem("Wegleitung", "Wegleitung.pdf", 119));
        this.helpMenu.addSeparator();
        this.helpMenu.add(new PdfMenuItem("Lohnausweis", "Lohnausweis.pdf", 110));
        this.helpMenu.addSeparator();
        this.helpMenu.add(new PdfMenuItem("Devisen und Banknoten", "Devisen_Banknoten.pdf", 98));
        this.helpMenu.add(new PdfMenuItem("Devisen Jahresmittelkurse", "Jahresmittelkurse_Devisen.pdf", 100));
        // The course list address is built from a fixed base plus the product code from
        // AppSettings, so it changes with the product.
        this.helpMenu.add(new OpenFileMenuItem("Internet: Kurslisten ESTV",
                "https://www.ictax.admin.ch/" + AppSettings.instance.getProductCode() + "/de/index.html", 107));
        this.helpMenu.add(new PdfMenuItem("Erläuterung zur Besteuerung von kombinierten Produkten",
                "Erlaeuterung_k_Prod.pdf", 101));
        this.helpMenu.addSeparator();
        this.helpMenu.add(new OpenFileMenuItem("Internet: Häufige Fragen und Antworten",
                AppSettings.instance.getFaqUrl(),
                107));
        this.helpMenu.addSeparator();
        this.helpMenu
                .add(new PdfMenuItem("Fragebogen für selbständig Erwerbende", "Fragebogen_Selbststaend_Erwerb.pdf",
                        115));
        this.helpMenu.add(new PdfMenuItem("Fragebogen für Landwirte", "Fragebogen_Landwirte.pdf", 108));
        this.helpMenu.addSeparator();
            this.helpMenu.add(this.infoItem);
            this.helpMenu.add(this.storagePathItem);
            this.helpMenu.add(this.supportInfoItem);
        // Evaluated each time the help menu opens, so the storage-path item is usable only once a
        // data file is known.
        this.helpMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
                MainFrame.this.storagePathItem.setEnabled(dataFile != null);
            }

            @Override
            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
            }

            @Override
            public void popupMenuCanceled(final PopupMenuEvent e) {
            }
        });

        // optionsMenu
        this.optionsMenu.add(this.fontSizeMenu);
        // The font size menu lists one item per DisplayMode plus the display mode button's item;
        // the item matching the stored scale is clicked further down to apply it.
        for (final DisplayMode scale : DisplayMode.values())
            this.fontSizeMenu.add(scale.getMenuItem());
        this.fontSizeMenu.add(this.displayModeButton.getMenuItem());

        this.optionsMenu.setMnemonic('O');
        // The browser choice item is left out on macOS.
        if (!AppUtils.isMac())
            this.optionsMenu.add(this.browserMenuItem);

        this.optionsMenu.add(this.internetCourseItem);
        this.optionsMenu.add(this.offlineCourseItem);
        this.optionsMenu.add(this.estaBarcodeItem);

        this.extrasMenu.add(this.testItem);

        // The test item only calls ValueStore.reset; the Extras menu holding it is never added to
        // the menu bar here.
        this.testItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ValueStore.reset();
            };
        });

        this.setJMenuBar(this.menuBar);
        // Preferred and minimum size scale with the font; example: fontScale 1.25 gives 937 by 875
        // pixels, since (int)(750 * 1.25) = 937 and (int)(700 * 1.25) = 875.
        this.panelMain.setPreferredSize(
                new Dimension((int) (750.0 * AppUtils.fontScale), (int) (700.0 * AppUtils.fontScale)));
        this.panelMain
                .setMinimumSize(new Dimension((int) (750.0 * AppUtils.fontScale), (int) (700.0 * AppUtils.fontScale)));
        // Initial state: actions enabled according to the licence, panel view, first panel loaded;
        // this happens before the scale item is clicked below.
        onDataReset(); // refresh the view on the new object
        setFormView(false);
        loadPanel((byte) 0);

        // Clicks the DisplayMode item whose scale lies within 0.001 of the loaded fontScale, which
        // applies it through the item's action; if none matches, NORMAL is clicked.
        boolean scaleFound = false;
        for (final DisplayMode scale : DisplayMode.values())
            if (AppUtils.isClose(scale.getScale(), AppUtils.fontScale, 0.001)) {
                scaleFound = true;
                scale.getMenuItem().doClick();
                break;
            }
        if (!scaleFound)
            DisplayMode.NORMAL.getMenuItem().doClick();

        // Fires the resize listener once by hand with a null event, so that listener must work
        // without its event.
        this.resizeListener.componentResized(null);

        // The update check runs only when auto-update is selected; a download failure is logged as
        // a warning and start-up continues.
        if (this.autoUpdateItem.isSelected())
            try {
                checkForUpdate().ifPresent(updateEntry -> {
                    Log.info("Es ist ein Update vorhanden: " + updateEntry.getFileName());
                    String separatorLine = "\n--------------\n";
                    // The message lists file name and version and adds the optional comment
                    // between two separator lines only when it is not null or empty.
                    if (MessageDialog.confirm(this,
                        "Es steht ein Update zum Download zur Verfügung:\n-\u00a0" + updateEntry.getFileName()
                            + "\n-\u00a0Version\u00a0" + updateEntry.getNewVersion() + "\n"
                            + (updateEntry.getComment() != null && !updateEntry.getComment().isEmpty()
                                   ? separatorLine + updateEntry.getComment() + separatorLine
                                   : "")
                            + "\nSoll der Update-Assistent gestartet werden?")) {
                        // Starts the updater and then exitApp, which can still decline in example
                        // mode and leave the application running.
                        runUpdate();
                        exitApp();
                    }
                    });
            } catch (IOException e) {
                Log.warn("Autoupdate: Download fehlgeschlagen", this.getClass(), e);
            }
        else
            Log.info("Autoupdate ist deaktiviert.");

        // BELEG CONFIG

        int status_display_duration = 30000;
        // Installs three callbacks: the first decides while dragging whether files may be dropped,
        // the second handles the drop, the third runs when the drag leaves without a drop. Every
        // status message uses status_display_duration.
        DragDrop.install(this.panelMain, (files) -> {
            // Receipts are refused for partial-year entry before anything else is checked.
            if (TaxData.AppSettings.isPartialYear()) {
                CompoLib.showStatusTemporarily("Bei unterjähriger Erfassung können keine Belege angefügt werden.",
                        status_display_duration);
                return false;
            }

            // The current panel must be a WizardPageDefinition; a full file list or a panel with
            // no receipt situations refuses the drag.
            if (!getBelegHelper().getList().canAdd()
                    || ((WizardPageDefinition) PanelRegistry.panels.get(currentPanelIndex)).getSituations().isEmpty()) {
                CompoLib.showStatusTemporarily("Dieser Maske können keine (weiteren) Belege angehängt werden.",
                        status_display_duration);
                return false;
            }

            // On macOS a null file list is accepted and activates the drop handler without
            // checking names; elsewhere null or an empty list is refused.
            if (null == files && AppUtils.isMac()) {
                this.dropHandler.setActive(true);
                return true;
            } else if (null != files && !files.isEmpty()) {
                // One file with an allowed extension is enough to accept the whole drag; for
                // example one allowed file plus one with another extension still returns true.
                boolean containsAnyFileExtension =
                        files.stream().anyMatch(path -> UploadPanel.hasAllowedExtension(path.getFileName().toString()));
                if (!containsAnyFileExtension) {
                    CompoLib.showStatusTemporarily(
                            "Es werden nur folgende Dateiendungen erlaubt: " + Arrays.stream(UploadPanel.ALLOWED_EXTENSIONS).collect(Collectors.joining(", ")),
                            status_display_duration);
                } else {
                    // The hint names the single file or gives the count for several files.
                    if (files.size() == 1){
                        CompoLib.showStatusTemporarily(String.format("Loslassen: Fügt '%s' als Beleg hinzu.", files.get(0).getFileName()),
                            status_display_duration);
                    } else {
                        CompoLib.showStatusTemporarily(String.format("Loslassen: Fügt %d Dateien als Belege hinzu.", files.size()),
                            status_display_duration);
                    }
                    this.dropHandler.setActive(true);
                }
                return containsAnyFileExtension;
            } else {
                return false;
            }
        }, (files) -> {
            // Drop handling: a negative currentPanelIndex means no panel is loaded, so nothing is
            // added, while the finally still hides the wait cursor and deactivates the drop
            // handler.
            CompoLib.showWaitCursor();
            try {
                if (MainFrame.this.currentPanelIndex < 0) {
                    return;
                }

                // Paths become Files and the situations of the current panel are read now, before
                // the panel could change while the deferred task waits.
                List<File> files2 = files.stream().map(Path::toFile).collect(Collectors.toList());

                Set<? extends BelegSituation> situations =
                        ((WizardPageDefinition) PanelRegistry.panels.get(currentPanelIndex)).getSituations();
                // The actual adding is deferred with invokeLater, so the outer finally hides the
                // wait cursor and deactivates the handler before it runs; the task shows its own
                // wait cursor.
                SwingUtilities.invokeLater(() -> {
                    CompoLib.showWaitCursor();
                    List<FileListItem> dropped2 = Collections.emptyList();

                    try {
                        BelegHelper helper = MainFrame.this.getBelegHelper();
                        dropped2 = helper.dropFiles(files2, helper.getList(), situations);
                        belegPanel.refresh();
                    } finally {
                        // display summary
                        String statusMessage;
                        // The summary sits in finally, so if dropFiles throws, dropped2 keeps the
                        // empty list and the message reports that no receipts were added.
                        if (dropped2.isEmpty()) {
                            statusMessage = "Es wurden keine Belege hinzugefügt.";
                        } else if (dropped2.size() == 1) {
                            statusMessage = String
                                    .format("Beleg '%s' wurde hinzugefügt.", dropped2.get(0).getFileName());
                        } else {
                            statusMessage = String.format("Es wurden %d Belege hinzugefügt.", dropped2.size());
                        }
                        CompoLib.showStatusTemporarily(statusMessage, status_display_duration);
                        CompoLib.hideWaitCursor();
                    }
                });
            } finally {
                // Runs before the deferred task above, ending this callback's wait cursor and drag
                // state.
                CompoLib.hideWaitCursor();
                MainFrame.this.dropHandler.setActive(false);
            }
        }, () -> {
            // Leaving the window without a drop only deactivates the drop handler.
            MainFrame.this.dropHandler.setActive(false);
        });

        // BELEG ENDCONFIG

        this.setSize(AppUtils.scaleInt(1017), AppUtils.scaleInt(629));
        this.validate();

        // Centred on screen because the reference component is null; after showing, platform
        // integration and the start dialog still run inside the constructor.
        this.setLocationRelativeTo(null);

        this.setVisible(true);

        Log.info("Hauptfenster geladen. Starten des Startdialogs...");
        initMacIntegration();
        showStartDialog();
    }

    /**
     * Zeigt die Personalien oder meldet den gewählten Formularschlüssel weiter und passt die Navigationsaktionen an.
     */
    @Override
    public void setViewMode(final char key) {
        // Key 'P' builds the Personalien page here; any other key is passed on to
        // FormNavigation.listener.
        if (key == 'P')
            showPersonalien();
        else
            FormNavigation.listener.fire(key);
        // Both actions are set on every call: back is disabled only on 'P', forward only on 'B',
        // and any other key enables both.
        backAction.setEnabled(key != 'P');
        this.forwardAction.setEnabled(key != 'B');
    }

    /** Zeigt die Personalien-Seite als anklickbares Bild im Formular-Panel. */
    private void showPersonalien() {
        try {
            // The mode is set first so it is already 'P' when layout code runs below.
            FormNavigation.currentMode = 'P';
            setTitle(AppSettings.getEnvironmentPrefix() + "Personalien");
            // Reuses the scroll pane of the current FormPage; if currentPanel is null or not a
            // FormPage, the cast or access throws and a new FormPage is created and added instead.
            try {
                ((FormPage) currentPanel).scrollPane.getViewport().removeAll();
            }
            catch (final Exception e) {
                currentPanel = new FormPage();
                this.centerPanel.add(currentPanel, BorderLayout.CENTER);
            }

            // Renders into a grey-scale image; the transform scales all drawing by fontScale,
            // while the image size itself is scaled through AppUtils.scaleInt.
            final BufferedImage image =
                    new BufferedImage(AppUtils.scaleInt(1024), AppUtils.scaleInt(1500), BufferedImage.TYPE_BYTE_GRAY);
            final Graphics2D g = image.createGraphics();
            g.transform(new AffineTransform(AppUtils.fontScale, 0, 0, AppUtils.fontScale, 0, 0));
            g.setBackground(Color.white);
            g.setColor(Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            // firstPageDone is true only while layoutPage runs and is reset right after; the
            // returned sections give the vertical band of each clickable area.
            TaxFormPrinter.firstPageDone = true;
            FormRenderer.FormSection[] areas = PersonalienRenderer.layoutPage(g, AppUtils.fontScale);
            TaxFormPrinter.firstPageDone = false;

            // The image is drawn 20 pixels to the left, so its left margin is cut off.
            final JPanel panel = new JPanel() {
                @Override
                public void paintComponent(final Graphics g2) {
                    super.paintComponent(g2);
                    g2.drawImage(image, -20, 0, null);
                }
            };

            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(final MouseEvent e) {
                    // Clicks right of scaleInt(660) are ignored; otherwise the first section whose
                    // band contains y, with both ends inclusive, is used.
                    final Point p = e.getPoint();
                    if (p.x > AppUtils.scaleInt(660))
                        return;
                    final int y = p.y;
                    for (int i = 0; i < areas.length; i++) {
                        if (y < areas[i].top || y > areas[i].bottom)
                            continue;
                        short index = areas[i].code;
                        // Bereich 33 ist zweigeteilt: die rechte Hälfte gehört zu 34
                        if (index == 33 && p.x > AppUtils.scaleInt(445))
                            index = 34;
                        // Only a visible target panel is opened, by leaving form view and loading
                        // it by id; the loop stops at the first matching band even when that panel
                        // is hidden.
                        if (PanelRegistry.panels.get(PanelRegistry.indexOf(index)).isVisible()) {
                            setFormView(false);
                            loadPanelById(index);
                        }
                        break;
                    }
                }
            });
            panel.addMouseMotionListener(new MouseMotionListener() {
                @Override
                public void mouseDragged(final MouseEvent e) {
                }

                @Override
                public void mouseMoved(final MouseEvent e) {
                    // cursorType 0 is Cursor.DEFAULT_CURSOR; the hand cursor appears only over
                    // bands whose panel is visible.
                    int cursorType = 0;
                    final Point p = e.getPoint();
                    final int y = p.y;
                    if (p.x <= 660)
                        for (int i = 0; i < areas.length; i++) {
                            final FormRenderer.FormSection area = areas[i];
                            if (y >= area.top && y <= area.bottom
                                    && PanelRegistry.panels.get(PanelRegistry.indexOf(area.code)).isVisible()) {
                                cursorType = Cursor.HAND_CURSOR;
                                break;
                            }
                        }
                    panel.setCursor(Cursor.getPredefinedCursor(cursorType));
                }
            });
            // The height comes from the last section's bottom plus 20, so layoutPage must return
            // at least one section; an empty array throws here and the outer catch logs it.
            panel.setPreferredSize(new Dimension(750, areas[areas.length - 1].bottom + 20));
            ((FormPage) currentPanel).scrollPane.getViewport().add(panel);
            ((FormPage) currentPanel).scrollPane.getVerticalScrollBar().setValue(0);
            panel.setBackground(Color.WHITE);
        } catch (final Exception e) {
            Log.error("Formular 'P' konnte nicht gezeigt werden.", e);
        }
    }

    public final void saveVestXml() {
        // Example mode throws before the try, so this exception reaches the caller of saveVestXml
        // instead of the error dialog.
        if (isExampleMode())
            throw new RuntimeException("Im Beispielmodus ist speichern nicht erlaubt!");
        final String title = "VEST-XML-Adapter";
        try {
            // The action is marked as SAVE and the panel committed so TaxData holds the latest
            // input before export.
            ActionSets.setAction(ActionSets.ActionId.SAVE);
            commitPanel();

            // Proposed name: data file directory, then last name, first name and product code
            // separated by spaces, with '.xml'.
            final File f = new File(AppUtils.getDirectoryPath(getDataFile()) + TaxData.CivilStatus.TaxpayerAddress.nachname + " "
                    + TaxData.CivilStatus.TaxpayerAddress.vorname + " " + AppSettings.instance.getProductCode() + ".xml");

            final SaveFileChooser dlg = new SaveFileChooser(f, "xml",
                    "EasyTax " + AppSettings.instance.getProductCode() + " " + (TaxData.AppSettings.isPartialYear() ? "unterjährig " : "") + "AG");
            // Cancelling the chooser returns without writing.
            if (dlg.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            final File file = dlg.getSelectedFile();
            // A null selection or an existing file that cannot be written shows an error and
            // stops; a file that does not exist yet is accepted.
            if (file == null || file.exists() && !file.canWrite()) {
                MessageDialog.showError("Datei '" + file + "' nicht verfügbar.");
                return;
            }
            FileOutputStream os = null;

            try {
                os = new FileOutputStream(file);

                // Any Throwable while writing is logged and shown; when the failure wraps a
                // JAXBException, that cause is shown instead of the wrapper.
                VestXmlWriter adapter = new VestXmlWriter();
                adapter.write(os);

                os.flush();
            }
            catch (final Throwable e) {
                Log.info("I/O-Fehler in " + title, MainFrame.class,
                        e);
                Throwable cause = e;
                if (e.getCause() instanceof JAXBException) {
                    cause = e.getCause();
                }
                MessageDialog.showError("I/O-Fehler in " + title + ": " + cause);
            }
            finally {
                // The stream is closed in finally; an IOException from close reaches the outer
                // catch and the error dialog.
                if (os != null)
                    os.close();
            }
        }
        catch (

        final Throwable e) {
            // Unexpected errors, including a failing commitPanel or dialog, are logged and shown
            // in an ErrorDialog owned by instance.
            Log.info("Unerwarteter Fehler in " + title, MainFrame.class,
                    e);
            ErrorDialog.show(instance, "Unerwarteter Fehler in " + title, e);
        }
    }

    public final void saveVeranaXml() {
        if (isExampleMode())
            throw new RuntimeException("Im Beispielmodus ist speichern nicht erlaubt!");
        final String title = "Verana-XML-Adapter";
        try {
            // Same sequence as saveVestXml: mark SAVE, commit the panel, propose a file and check
            // that it is writable.
            ActionSets.setAction(ActionSets.ActionId.SAVE);
            commitPanel();

            final File f = new File(AppUtils.getDirectoryPath(getDataFile()) + TaxData.CivilStatus.TaxpayerAddress.nachname + " "
                    + TaxData.CivilStatus.TaxpayerAddress.vorname + " " + AppSettings.instance.getProductCode() + ".xml");

            final SaveFileChooser dlg = new SaveFileChooser(f, "xml",
                            "EasyTax " + AppSettings.instance.getProductCode() + " "
                            + (TaxData.AppSettings.isPartialYear() ? "unterjährig " : "") + "AG");
            if (dlg.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
                return;
            final File file = dlg.getSelectedFile();
            if (file == null || file.exists() && !file.canWrite()) {
                MessageDialog.showError("Datei nicht verfügbar.");
                return;
            }
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(file);

                VeranaXmlWriter adapter = new VeranaXmlWriter();
                // Writes the current upload's delivery data; the second argument is always 1 and
                // the third a random number from 0 to 999.
                adapter.write(os, 1L, new Random().nextInt(1000), TaxData.uploads.current().getDelivery());

                os.flush();
            }
            catch (final Throwable e) {
                Log.info("I/O-Fehler in " + title, MainFrame.class,
                        e);
                Throwable cause = e;
                if (e.getCause() instanceof JAXBException) {
                    cause = e.getCause();
                }
                MessageDialog.showError("I/O-Fehler in Verana-XML-Adapter: " + cause);
            }
            finally {
                if (os != null)
                    os.close();
            }
        } catch (final Throwable e) {
            // Unlike saveVestXml, the outer handler also unwraps a JAXBException cause before
            // logging and showing it.
            Throwable cause = e;
            if (e.getCause() instanceof JAXBException) {
                cause = e.getCause();
            }
            Log.info("Unerwarteter Fehler in " + title, MainFrame.class,
                    cause);
            ErrorDialog.show(MainFrame.this, "Unerwarteter Fehler in " + title, cause);
        }
    }

    /**
     * Verarbeitet eine beim Start übergebene Datei oder zeigt den Startdialog und führt die gewählte Aktion aus.
     */
    final void showStartDialog() {
        try {
            // A file given at launch is handled first and, if it exists and is processed, the
            // start dialog is skipped.
            final File importFile = LaunchArgs.current.importFile;
            if (null != importFile)
                try {
                    // matches needs the whole path to fit, so only the exact paths 'neu' or 'new'
                    // skip the start dialog and return at once.
                    if (importFile.getPath().matches("ne[uw]"))
                        return;
                    if (importFile.exists()) {
                        boolean isImportFile = false;
                        // The file counts as an import when its name ends with one of the import
                        // extensions and is then opened in a DetailDialog; any other existing file
                        // is loaded as a data file.
                        final String[] extensions = DataManager.getImportExtensions(0);
                        for (int ii = 0; ii < extensions.length; ii++)
                            if (importFile.getName().endsWith(extensions[ii]))
                                isImportFile = true;
                        if (isImportFile)
                            new DetailDialog(this, "Datenübernahme", new FileDataSource(importFile));
                        else
                            loadFile(importFile);
                        return;
                    }
                } catch (final Exception x) {
                    // An error with the launch file is only logged and the start dialog is shown
                    // as if no file had been given; a non-existing file reaches the dialog too.
                    Log.info("Parameter zeigt nicht auf eine gültige Datei: " + importFile, x);
                }

            // activeDialog points to the dialog while it is open and is cleared in finally, even
            // when showing it throws.
            final StartDialog dlg = new StartDialog(this, "EasyTax 2019 Kanton Aargau");
            activeDialog = dlg;
            try {
                try {
                    dlg.wappenLabel.setIcon(DialogButtons.loadIcon("reso/WappenLinks.jpg"));
                } catch (final Exception e1) {
                    Log.warn("can't find reso/WappenLinks.jpg");
                }
                dlg.titleLabel.setText("Importieren einer EasyTax-Datei (Datenübernahme)");
                dlg.titleLabel.setMnemonic('i');
                // Importing is offered only when a previous data file is known.
                dlg.importButton.setEnabled(getDataFile() != null);
                dlg.panelRef.helpNr = 20;
                dlg.pack();
                dlg.setResizable(false);
                dlg.setLocationRelativeTo(this);
                dlg.setVisible(true);

                // The choice is read once setVisible returns: 0 imports the selection, 1 opens a
                // file, 2 reloads the last data file, 10 and 11 search with true or false; any
                // other value does nothing.
                switch (dlg.choice) {
                case 0:
                    importData(dlg.getSelection());
                    break;
                case 1:
                    openFile();
                    break;
                case 2:
                    loadFile(getDataFile());
                    break;
                case 10:
                    searchData(true);
                    break;
                case 11:
                    searchData(false);
                    break;
                }
            } finally {
                activeDialog = null;
            }
        } catch (final Exception e) {
            // Any failure in the dialog is logged only as a warning without its exception.
            Log.warn("Start-Dialog kann nicht angezeigt werden.");
        }
    }

    /** Confirms save of modified data in the work area. */
    @Override
    public final int confirmLeavePanel() {
        // Delegates to the inherited confirmSaveChanges with the question text.
        return confirmSaveChanges("Wollen Sie die Daten speichern?");
    }

    /**
     * Beendet die Anwendung (im Beispielmodus erst nach Rückfrage) und schreibt die Einstellungen in die INI-Datei.
     */
    @Override
    protected void exitApp() {
        // In example mode the program does not end directly: away from panel 3 the user may end
        // example mode through newFile(false), and the method returns either way.
        if (isExampleMode()) {
            if (currentPanelIndex != PanelRegistry.indexOf((short) 3)) {
                if (MessageDialog.confirm(instance, "Möchten Sie den Beispielmodus beenden?"))
                    newFile(false);
                return;
            }
            // On panel 3, which must then be a BeispielePage, a selected end check box only shows
            // a notice; with it cleared, exiting proceeds.
            if (((BeispielePage) currentPanel).endExampleCheck.isSelected()) {
                MessageDialog.showNoticeDefault("Beenden Sie den Beispielmodus mit dem Schalter \"Nein\" auf der Maske.");
                return;
            }
        }
        super.exitApp();
        // Settings are written only when ActionSets reports EXIT as set after the superclass call;
        // otherwise the method returns and the application keeps running.
        if (!ActionSets.isActionSet(ActionSets.ActionId.EXIT))
            return;
        if (dataFile != null)
            settings.setProperty("DataFile", dataFile.toString());
        if (importFile != null)
            settings.setProperty("ImportFile", importFile.toString());
        // In form view the divider is hidden, so its location is not read; the width saved by
        // setFormView is used instead.
        if (!isFormView())
            this.leftPanelWidth = this.splitPane.getDividerLocation();
        if (this.leftPanelWidth > 0)
            settings.setProperty("BisherWidth", "" + this.leftPanelWidth);
        // Booleans are stored as 'Ja' or 'Nein', the same words buildLayout compares against when
        // loading.
        settings.setProperty("BisherModus", this.historyMenuItem.isSelected() ? "Ja" : "Nein");
        settings.setProperty("EstaActive", AppSettings.instance.isDebug() ? "Ja" : "Nein");
        settings.setProperty("Schriftgrad", "" + AppUtils.fontScale);
        if (SystemCommands.browser != null)
            settings.setProperty("Browser", SystemCommands.browser);
        settings.setProperty("PDF_in_Browser", SystemCommands.pdfInBrowser ? "Ja" : "Nein");
        settings.setProperty("Autoupdate", this.autoUpdateItem.isSelected() ? "Ja" : "Nein");
        settings.setProperty("Internet-KL", this.internetCourseItem.isSelected() ? "Ja" : "Nein");
        try {
            // A FileNotFoundException, for example when the settings directory does not exist, is
            // ignored; other failures are logged, and the process exits in both cases.
            settings.store(new FileOutputStream(AppSettings.instance.getSettingsFile()), null);
        } catch (final java.io.FileNotFoundException e) {
        } // ok
        catch (final Exception e) {
            Log.error("Fehler beim Schreiben der Einstellung in INI-Datei.", e);
        }
        System.exit(0);
    }

    /**
     * Speichert als PDF; sind noch nicht alle Masken durchlaufen, wird stattdessen eine Vorschau angeboten.
     */
    @Override
    protected void exportPdf() {
        // Stops when the current input fails verification; the PRINT action stays set during the
        // export and DEFAULT is restored in finally.
        if (!checkInputVerified())
            return;
        ActionSets.setAction(ActionSets.ActionId.PRINT);
        try {
            commitPanel();
            // A real PDF needs panel 55 visited and no unverified panels; otherwise the user is
            // offered a preview instead and nothing happens if they decline.
            if (PanelRegistry.visited.get(PanelRegistry.indexOf((short) 55)) && PanelRegistry.getUnverifiedPanels().size() <= 0) {
                final PrintOptionsPanel panel3 = new PrintOptionsPanel(false, false);
                // The first frame in Frame.getFrames() owns the dialog.
                new PanelDialog(Frame.getFrames()[0], panel3);
            } else if (MessageDialog.confirm(CompoLib.waitCursorOwner,
                    "Um als PDF speichern zu können, müssen Sie zuerst alle Masken bis zum Programmende durchlaufen.\nSoll stattdessen"
                    + " eine Vorschau erstellt werden?")) {
                final PrintOptionsPanel panel2 = new PrintOptionsPanel(true, true);
                new PanelDialog(Frame.getFrames()[0], panel2);
            }
        } finally {
            ActionSets.setAction(ActionSets.ActionId.DEFAULT);
        }
    }

    /**
     * Verifies and commits the current panel like exportPdf, then always opens the print options
     * in preview mode; checked is passed on as the second flag.
     */
    protected void showPreview(final boolean checked) {
        if (!checkInputVerified())
            return;
        ActionSets.setAction(ActionSets.ActionId.PRINT);
        try {
            commitPanel();
            final PrintOptionsPanel panel2 = new PrintOptionsPanel( true, checked);
            new PanelDialog(Frame.getFrames()[0], panel2);
        } finally {
            ActionSets.setAction(ActionSets.ActionId.DEFAULT);
        }
    }

    @Override
    protected void printForm() {
        showPreview(false);
    }

    @Override
    protected void showHistory() {
        toggleHistoryMode();
    }

    @Override
    public void setFormView(final boolean showForm) {
        // Nothing changes when verification or committing the current panel fails.
        if (!checkInputVerified())
            return;
        if (!commitPanel())
            return;
        ActionSets.setAction(ActionSets.ActionId.ANSICHT);
        try {
            // The change tracker is updated only when switching to the form view.
            if (showForm)
                ChangeTracker.update(2);
            // The current panel is removed and dropped in both directions; the form view creates a
            // new FormPage and the panel view reloads the panel below.
            if (currentPanel != null) {
                this.centerPanel.remove(currentPanel);
                System.runFinalization();
                currentPanel = null;
            }
            Border border = null;
            // The form view uses a 13-pixel bottom margin for look-and-feel type 2 and no border
            // otherwise; the panel view always uses SECTION_BORDER.
            if (AppUtils.getLafType() == 2)
                border = BorderFactory.createEmptyBorder(0, 0, 13, 0);
            this.centerPanel.setBorder(showForm ? border : AppSettings.SECTION_BORDER);
            this.historyMenuItem.setVisible(!showForm);
            // The divider location is saved before the top component is hidden, so returning to
            // panel view restores the same width.
            if (showForm)
                this.leftPanelWidth = this.splitPane.getDividerLocation();

            this.splitPane.getTopComponent().setVisible(!showForm);
            // Divider width 0 in form view hides it; 3 pixels in panel view.
            this.splitPane.setDividerSize(showForm ? 0 : 3);
            this.splitPane.setDividerLocation(this.leftPanelWidth);

            this.spacerPanel.setVisible(true);
            if (showForm) {
                // The centre of the top row shows the form key tool bar in form view and the
                // status field in panel view.
                this.buttonPanel.remove(statusField);
                this.buttonPanel.add(this.spacerPanel, BorderLayout.CENTER);
            } else {
                this.buttonPanel.remove(this.spacerPanel);
                this.buttonPanel.add(statusField, BorderLayout.CENTER);
            }
            // The top row hides only in panel view at the KLEIN scale or below; in form view it is
            // always shown because it carries the form keys.
            this.buttonPanel.setVisible(AppUtils.fontScale > DisplayMode.KLEIN.getScale() || showForm);
            this.buttonPanel.repaint();

            // Removes one of the two menus and inserts the other right after the view menu, so
            // exactly one of them appears at a time.
            final JMenu menu1 = showForm ? this.navigationMenu : this.windowMenu;
            final JMenu menu2 = showForm ? this.windowMenu : this.navigationMenu;
            this.menuBar.remove(menu1);
            this.menuBar.add(menu2, this.menuBar.getComponentIndex(this.viewMenu) + 1);
            this.menuBar.repaint();
            this.formViewAction.setEnabled(TaxData.AppSettings.isLicensed());
            this.historyButton.setVisible(!showForm);
            if (showForm) {
                NavButton viewButton = (NavButton) FormRenderer.findElement('E').glyphStyle;
                // Mode 1 shows Personalien; with currentPanel null, showPersonalien creates the
                // FormPage itself. Mode 3 falls through to default with the 'V' button; every
                // other mode uses the 'E' button and opens that form through onFormSelected.
                switch (PanelRegistry.panels.get(currentPanelIndex).getMode()) {
                    case 1:
                        setViewMode('P');
                        viewButton = this.personalienButton;
                        break;
                    case 3:
                        viewButton = (NavButton) FormRenderer.findElement('V').glyphStyle;
                    default:
                        currentPanel = new FormPage();
                        this.centerPanel.add(currentPanel, BorderLayout.CENTER);
                        this.onFormSelected(new ActionEvent(viewButton, 0, null));
                        break;
                }

                // The form view button then switches back to the assistant and changes its icon; a
                // missing icon is ignored.
                viewButton.setSelected(true);
                this.formViewButton.setAction(this.assistantAction);
                try {
                    this.formViewButton.setIcon(DialogButtons.loadIcon("reso/assi.png"));
                } catch (final Exception e) {
                }
            } else {
                // currentPanel was set to null above, so the same panel index is reloaded after
                // currentPanelIndex is reset to -1.
                final byte pi = currentPanelIndex;
                currentPanelIndex = -1;
                loadPanel(pi);
                this.formViewButton.setAction(this.formViewAction);
                try {
                    this.formViewButton.setIcon(DialogButtons.loadIcon("reso/table.gif"));
                } catch (final Exception e) {
                }
                validate();
            }
        } finally {
            ActionSets.setAction(ActionSets.ActionId.DEFAULT);
        }
    }

    // --------------------------------------------------------------------------
    // Form view
    // --------------------------------------------------------------------------

    protected final void onFormSelected(final ActionEvent e) {
        // Ignored outside form view; the source's key sets the title from the matching
        // FormRenderer element and selects that form.
        if (!isFormView())
            return;
        final NavComponent menu = (NavComponent) e.getSource();
        setTitle(AppSettings.getEnvironmentPrefix() + FormRenderer.findElement(menu.getKey()).description);
        setViewMode(menu.getKey());
    }

    @Override
    public boolean isFormView() {
        // The null test repeats what instanceof already covers, since null is never an instance.
        return currentPanel != null && (currentPanel instanceof FormPage);
    }

    /**
     * Zeigt die Grösse des Hauptpanels im Titel; mit Ctrl+Shift werden leere Felder gefüllt (Alt als zusätzliche
     * Option).
     */
    public final void onResized(final ActionEvent e) {
            // Shows the panel size in the title. The product of the two masked bits is non-zero
            // only when both Ctrl and Shift are held; example: CTRL_MASK 2 and SHIFT_MASK 1 give 2
            // * 1 = 2, so empty fields are filled, and Alt passes true as the extra flag.
            setTitle("W=" + this.panelMain.getWidth() + "  H=" + this.panelMain.getHeight());
            if ((e.getModifiers() & ActionEvent.CTRL_MASK) * (e.getModifiers() & ActionEvent.SHIFT_MASK)
                    != 0)
                CompoLib.fillEmptyFields(currentPanel, (e.getModifiers() & ActionEvent.ALT_MASK) != 0);
        currentPanel.validate();
    }

    public final void showInfo(final ActionEvent e) {
        // Shows full title and version in a fixed-size dialog centred on the frame.
        final MessageDialog dlg = new MessageDialog(this, AppUtils.getGlobals().getFullTitle() + "\nVersion " + AppUtils.getGlobals().getVersion(), "Info", 3, OK, false);
        dlg.pack();
        dlg.setResizable(false);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }

    public final void showSysInfo(final ActionEvent e) {
        // Despite its name this opens the storage path dialog; the help menu's storage-path item
        // calls it.
        new StoragePathDialog(this);
    }

    @Override
    public final void onDataReset() {
        // Saving is off in example mode even when licensed, while PDF, print and preview depend
        // only on the licence; example: licensed in example mode gives save off and print on. Form
        // view disables the form view action itself.
        final boolean enable = TaxData.AppSettings.isLicensed();
        this.saveAction.setEnabled(enable && !isExampleMode());
        this.saveAsItem.setEnabled(enable && !isExampleMode());
        this.pdfAction.setEnabled(enable);
        this.printAction.setEnabled(enable);
        this.previewAction.setEnabled(enable);
        this.formViewAction.setEnabled(enable && !isFormView());
        updateStatusText();
    }

    @Override
    protected boolean writeFile(final File f) {
        // Saving delegates to FileValidator.validate with kind 0 and returns its result.
        return new FileValidator().validate(f, (byte)0);
    }

    /** @return {@code true}, wenn noch keine Datenänderungen gespeichert wurden. */
    @Override
    public boolean hasUnsavedChanges() {
        // Unlicensed data never counts as changed; otherwise the fingerprint taken at the last
        // save is compared with a freshly computed one.
        return TaxData.AppSettings.isLicensed()
            && DataManager.savedFingerprint != DataManager.computeFingerprint();
    }

    @Override
    protected void clearPanelState() {
        TaxData.reset();
    }

    /** Select period for which to create a new file. */
    @Override
    protected int initPanelData() {
        // Returns -1 when the period dialog is cancelled, otherwise the period stored in TaxData.
        DetailDialog dlg = new DetailDialog(this, "Deklarationszeitraum wählen" + '\0', new UnterjaehrigPanel());
        if (!dlg.result)
            return -1;
        return TaxData.AppSettings.getPeriod();
    }

    @Override
    protected String getStatusPrefix() {
        // The status text uses the taxpayer's last name as prefix and first name as suffix.
        return TaxData.CivilStatus.TaxpayerAddress.nachname;
    }

    @Override
    protected String getStatusSuffix() {
        return TaxData.CivilStatus.TaxpayerAddress.vorname;
    }

    @Override
    protected short getStartPanel() {
        // Start panel id 61 is the same id autoUpdateAction checks before treating the panel as a
        // VersionCheckPage.
        return 61;
    }

    @Override
    protected byte readFile(final File f) {
        // The file kind comes from FileValidator.getKind.
        return FileValidator.getKind(f);
    }

    @Override
    protected ActionSets createPanelForFile(final File f) {
        return new FileDataSource(f);
    }

    @Override
    protected String getHelpLabel() {
        return "EasyTax Hilfe";
    }

    @Override
    protected void onExampleModeChanged(boolean enabled) {
        // Only the banner visibility follows example mode here; the save actions follow it in
        // onDataReset.
        this.exampleModeLabel.setVisible(enabled);
    }

    @Override
    public BelegHelper getBelegHelper() {
        // A new helper is created on every call, and getList reads TaxData.uploads.current() each
        // time, so it always works on the current upload's file list.
        return new BelegHelper() {

            @Override
            public FileList getList() {
                return TaxData.uploads.current().getFiles();
            }

            @SuppressWarnings("unchecked")
            private Set<SituationConverter> asConverters(final Set<? extends BelegSituation> situations) {
                // Unchecked cast: the situations are treated as SituationConverter, so UploadPanel
                // must only receive sets whose elements are converters.
                return (Set<SituationConverter>) situations;
            }

            @Override
            public List<File> selectFiles(final Set<BelegSituation> situations) {
                // The situations are not used when choosing files.
                return UploadPanel.chooseFiles();
            }

            @Override
            public void edit(final FileListItem file, final Set<BelegSituation> situations) {
                UploadPanel.editFile(file, asConverters(situations));
            }

            @Override
            public String getColumnName() {
                // The column heading is UploadPanel's size summary.
                return UploadPanel.getSizeSummary();
            }

            @Override
            public List<FileListItem> dropFiles(final List<File> files, final FileList fileList, final Set<? extends BelegSituation> situations) {
                return UploadPanel.addFiles(files, fileList, asConverters(situations));
            }

            @Override
            public String getToolTip(final FileListItem item) {
                // Tool tips show the category name of the item's file kind.
                return UploadState.categoryName(item.getDateiArtId());
            }
            @Override
            public boolean isDragAndDropEnabled() {
                return true;
            }
            @Override
            public boolean canAdd() {
                // Delegates to the current file list, the same check the drag callback uses.
                return getList().canAdd();
            }
        };
    }

    @Override
    public UpdateErrorInfo getUpdateErrorInfo() {
        // Fills the dialog data shown when the update server cannot be reached; the address is a
        // fixed base plus the lower-cased product code and a trailing slash.
        UpdateErrorInfo info = new UpdateErrorInfo();
        String title = "Update-Abfrage fehlgeschlagen";
        String message = "Es konnte keine Verbindung zum Updateserver hergestellt werden.";
        Globals globals = AppUtils.getGlobals();
        String url = "https://updates.example/";
        url = url + globals.getProductCode().toLowerCase();
        url = url + "/";
        // %n inserts platform line breaks; the text names the running title and version, repeats
        // the connection message and asks whether to open the address in the browser.
        info.setDescription(String.format(
            "Sie verwenden: %s Version %s%n%n%s Bitte überprüfen Sie auf der Webseite von EasyTax, ob eine neuere Version vorhanden ist. Laden Sie die neue Version herunter und installieren Sie diese.%n%nSoll dazu %s im Browser geöffnet werden?",
            globals.getAppTitle(), globals.getVersion(), message, url));
        info.setTitle(title);
        info.setMessage(message);
        info.setUrl(url);
        return info;
    }
}
