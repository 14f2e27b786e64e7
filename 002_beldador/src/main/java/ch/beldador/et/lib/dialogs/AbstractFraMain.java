/*
 * Base class for the application's main window: a singleton JFrame that keeps most of its Swing
 * parts in static fields and wires named Actions to toolbar buttons and menu items. Panels are
 * stepped through by index. commitPanel hands the shown panel's input to its abrechnen method.
 * loadPanel builds the next panel reflectively from PanelRegistry and puts it into centerPanel.
 * The file commands (new, open, import, search, save) clear panel state, read or write through
 * abstract subclass methods, load a panel and then refresh save, print and status through
 * onFileLoaded. ActionSets.setAction marks the operation in progress, and most paths reset it to
 * DEFAULT in a finally block. The class also checks for updates through install4j, scales the UI
 * per display mode and hooks into macOS application events by reflection.
 */
package ch.beldador.et.lib.dialogs;

import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.SystemCommands;
import ch.beldador.et.lib.transfer.BelegHelper;
import ch.beldador.et.lib.config.Globals;
import ch.beldador.et.lib.control.app.AppController;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.dialogs.display.DisplayMode;
import ch.beldador.et.lib.dialogs.display.DisplayModeButton;
import ch.beldador.et.lib.dialogs.display.DisplayModeButtonImpl;
import ch.beldador.et.lib.dialogs.display.DisplayModeInfo;
import ch.beldador.et.lib.errors.ErrorInfo;
import ch.beldador.et.lib.files.ExtensionFileFilter;
import ch.beldador.et.lib.pages.OverviewPanel;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.wizard.WizardPageDefinition;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.prior.PriorYearData;
import ch.beldador.et.lib.view.ViewSettings;
import ch.beldador.et.lib.view.ViewState;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.actions.CommandAction;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.TextField;
import ch.beldador.logging.Log;

import com.install4j.api.beans.ErrorHandlingMode;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.api.update.ApplicationDisplayMode;
import com.install4j.api.update.UpdateChecker;
import com.install4j.api.update.UpdateDescriptorEntry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Basisklasse des Hauptfensters von EasyTax
 */
public abstract class AbstractFraMain extends JFrame implements DialogListener {

	/**
	 * Shared singleton read by getInstance, confirmSaveChanges and the macOS handlers. This class
	 * only ever clears it. It must be set before initMacIntegration runs, which asserts it.
	 */
	protected static AbstractFraMain instance = null;

	/**
	 * Singleton-Instanz
	 */
	public static AbstractFraMain getInstance() {
		return instance;
	}

	/**
	 * Schliesst das Hauptfenster (im Event-Dispatch-Thread) und gibt die Instanz frei
	 */
	public static void disposeInstance() {
		// Dispose runs on the event dispatch thread. Exceptions from dispose or from the thread
		// handoff are swallowed at both levels.
		try {
			if (instance != null) {
				Runnable disposer = () -> {
					try {
						instance.dispose();
						instance = null;
					} catch (Exception e) {

					}
				};
				if (SwingUtilities.isEventDispatchThread()) {
					disposer.run();
				} else {
					// invokeAndWait throws if called on the event dispatch thread itself, which is
					// why the check above runs the disposer directly in that case. Off that
					// thread, the caller blocks until the frame is disposed.
					SwingUtilities.invokeAndWait(disposer);
				}
			}
		} catch (Exception e) {

		}
		// Cleared again outside the try, so getInstance returns null afterwards even if dispose or
		// invokeAndWait failed.
		instance = null;
	}

	protected static final String NEIN = "Nein";
	protected static final String JA = "Ja";
	/**
	 * Read by getDataFile and getImportFile under the keys "DataFile" and "ImportFile". Nothing in
	 * this class writes to it.
	 */
	protected static final Properties settings = new Properties();
	/**
	 * File of the current declaration. Null means no target yet, so saveFile always shows the
	 * chooser. saveFile and loadFile set it. newFile, importData and searchData(true) clear it.
	 */
	public static File dataFile = null;
	public static File importFile = null;

	/**
	 * -1 means no panel is shown. loadPanel returns early when asked for the current index, so
	 * callers that need a fresh load set -1 first. The byte type caps usable indices at 127.
	 */
	public static byte currentPanelIndex = -1;
	/**
	 * Panel currently placed in centerPanel. It is null before the first load, or when creating
	 * the panel class failed.
	 */
	public static ActionSets currentPanel = null;

	protected JPanel panelMain;
	/**
	 * Only touched through getLastPanelIndex and setLastPanelIndex at the end of the class.
	 */
	private static byte lastPanelIndex = -1;

	protected static final ButtonGroup viewButtonGroup = new ButtonGroup();
	protected static final ButtonGroup navButtonGroup = new ButtonGroup();
	/**
	 * Statuszeile
	 */
	public static final TextField statusField = new TextField();

	protected static final JPanel buttonPanel = new JPanel();
	/**
	 * Maskendarstellung
	 */
	public static final JPanel centerPanel = new JPanel();

	protected static final JPanel headerPanel = new JPanel();
	protected final BorderLayout headerLayout = new BorderLayout();
	public static final JSplitPane splitPane = new JSplitPane();

	public int leftPanelWidth = AppUtils.scaleInt(235);
	/**
	 * Built during field initialization, so the abstract getBelegHelper runs before the subclass
	 * constructor body. Its implementation must not depend on subclass instance fields.
	 */
	public final BelegPanel belegPanel = new BelegPanel(getBelegHelper());

	/**
	 * Reads the check state of historyMenuItem, which toggleHistoryMode keeps in step with the
	 * split pane.
	 */
	public boolean isHistoryVisible() { return historyMenuItem.isSelected(); }

	/** Beim Start nach Updates suchen? */
	abstract public boolean isAutoUpdateEnabled();

	/**
	 * Linke Panel des Splitters mit den Maskentiteln
	 */
	protected static final JPanel leftPanel = new JPanel();
	protected static final JPanel spacerPanel = new JPanel();
	protected static final JLabel titleLabel1 = new JLabel();
	protected static final JLabel titleLabel2 = new JLabel();
	protected static final JLabel titleLabel3 = new JLabel();
	/**
	 * loadPanel fills these three labels from the panel's titles and hides any label that has no
	 * title.
	 */
	protected static final JLabel[] titleLabels = {titleLabel1, titleLabel2, titleLabel3};

	protected static final BorderLayout layoutMain = new BorderLayout();
	protected static final JPanel northPanel = new JPanel();
	protected static final BorderLayout layoutNorth = new BorderLayout();
	protected static JPanel westPanel;
	protected static final BorderLayout layoutWest = new BorderLayout();
	protected static final GridLayout gridLayout1 = new GridLayout();
	protected static final GridLayout gridLayout2 = new GridLayout();
	/**
	 * setDisplayMode uses twice this panel's preferred width as the lower bound for panelMain's
	 * minimum width.
	 */
	protected static final JPanel measurePanel = new JPanel();
	protected static final JLabel versionLabel = new JLabel();

	public static final JPanel rightPanel = new JPanel();

	public static final JMenu windowMenu = new JMenu("Fenster");
	public static final JMenu navigationMenu = new JMenu("Navigation");

	protected ChildDialog activeDialog = null;
	/**
	 * Empty handler. The action only supplies the label for the font size submenu built from it
	 * below.
	 */
	protected final Action fontSizeAction = new CommandAction("Schriftgrösse", null, "schrftgrd", null, -1) {
		@Override
		public void actionPerformed(ActionEvent e) {

		}
	};
	/**
	 * Last mode passed to setDisplayMode. It may be a custom mode that matches none of the
	 * DisplayMode constants.
	 */
	public DisplayModeInfo displayMode;
	protected final DisplayModeButton displayModeButton = new DisplayModeButtonImpl();

	protected final Action browserAction = new CommandAction("Browser wählen...", null, "brwsr", null, 'l') {
		@Override
		public void actionPerformed(ActionEvent e) {
			openBrowser();
		}
	};

	protected final JMenuItem fontSizeMenu = new JMenu(fontSizeAction);
	protected final JMenuItem browserMenuItem = new JMenuItem(browserAction);
	/**
	 * Passes true so the user is asked through confirmLeavePanel before the current declaration is
	 * dropped.
	 */
	protected final Action newAction = new CommandAction("Neu...", null, "new", null, 'n') {
		@Override
		public void actionPerformed(ActionEvent e) {
			newFile(true);

		}
	};

	protected final Action openAction = new CommandAction("Öffnen...", "Öffnen", "open", null, 'o') {
		@Override
		public void actionPerformed(ActionEvent e) {
			openFile();
		}
	};

	/**
	 * Passes null so importData starts in the folder of the last import file.
	 */
	protected final Action importAction = new CommandAction("Importieren...", null, "import", null, 'i') {
		@Override
		public void actionPerformed(ActionEvent e) {
			importData(null);
		}
	};

	/**
	 * Both search actions go to searchData. The flag selects importing (true) or opening (false).
	 */
	protected final Action searchImportAction = new CommandAction("Suchen (Import)...", null, "suchenImport", null, 'u') {
		@Override
		public void actionPerformed(ActionEvent e) {
			searchData(true);
		}
	};

	protected final Action searchAction = new CommandAction("Suchen...", null, "suchen", null, 'c') {
		@Override
		public void actionPerformed(ActionEvent e) {
			searchData(false);
		}
	};

	/**
	 * overwrite true writes straight to dataFile when one is known, and shows a chooser only for a
	 * new declaration.
	 */
	protected final Action saveAction = new CommandAction("Speichern", null, "save", null, 's') {
		@Override
		public void actionPerformed(ActionEvent e) {
			saveFile(true);
		}
	};

	protected final Action pdfAction = new CommandAction("PDF-Datei erstellen...", null, "pdf", null, 'r') {
		@Override
		public void actionPerformed(ActionEvent e) {
			exportPdf();
		}
	};

	protected final Action printAction = new CommandAction("Drucken", null, "print", null, 'p') {
		@Override
		public void actionPerformed(ActionEvent e) {
			printForm();
		}
	};

	protected final Action exitAction = new CommandAction("Beenden", null, "exit", null, 'B') {
		@Override
		public void actionPerformed(ActionEvent e) {
			exitApp();
		}
	};

	/**
	 * Label and mnemonic come from getHelpLabel during field initialization. The subclass must
	 * return a non-empty string without relying on its own fields, or charAt(0) fails.
	 */
	protected final Action helpAction = new CommandAction(getHelpLabel(), null, "help", null, getHelpLabel().charAt(0)) {
		@Override
		public void actionPerformed(ActionEvent e) {
			openHelp();
		}
	};

	/**
	 * Both blank actions have empty labels and do nothing. They only back the two XML buttons,
	 * whose texts reloadPanel sets.
	 */
	protected final Action blankAction1 = new CommandAction("", null, "", null, 'x') {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	};

	protected final Action blankAction2 = new CommandAction("", null, "", null, 'x') {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	};

	/**
	 * Toggles form view. assistantAction below always leaves it.
	 */
	protected final Action formViewAction = new CommandAction("Ansicht", "Formularansicht", "form", null, 'S') {
		@Override
		public void actionPerformed(ActionEvent e) {
			setFormView(!isFormView());
		}
	};

	protected final Action assistantAction = new CommandAction("Assistent", "zurück zum Assistenten", "assi", null, 'S') {
		@Override
		public void actionPerformed(ActionEvent e) {
			setFormView(false);
		}
	};

	/**
	 * Mnemonic 0, so this action gets no keyboard shortcut letter.
	 */
	protected final Action previousYearAction = new CommandAction("Vorjahr", "Vorjahresdaten einblenden", "vj", null, 0) {
		@Override
		public void actionPerformed(ActionEvent e) {
			toggleDataMode();
		}
	};

	/**
	 * Back and forward share navigate. navigate treats any action command other than "fwd" as
	 * backward.
	 */
	protected final Action backAction = new CommandAction("Zurück", null, "bak", null, 'Z') {
		@Override
		public void actionPerformed(ActionEvent e) {
			navigate(e);
		}
	};

	protected final Action historyAction = new CommandAction("Bisher", null, "histo", null, 'I') {
		@Override
		public void actionPerformed(ActionEvent e) {
			showHistory();
		}
	};

	protected final Action historyAndReceiptsAction = new CommandAction("Verlauf / Belege", null, "bisher", null, 'U') {
		@Override
		public void actionPerformed(ActionEvent e) {
			updateHistoryDivider();
		}
	};

	protected final Action historyModeAction = new CommandAction("Verlauf", null, "bisherModus", null, 'I') {
		@Override
		public void actionPerformed(ActionEvent e) {
			toggleHistoryMode();
		}
	};

	protected final Action forwardAction = new CommandAction("Weiter", null, "fwd", null, 'W') {
		@Override
		public void actionPerformed(ActionEvent e) {
			navigate(e);
		}
	};

	protected static final Action autoCourseListAction = new CommandAction("Kursliste automatisch", null, "autokl", null, 'k') {
		@Override
		public void actionPerformed(ActionEvent e) {
		}
	};

	/**
	 * Check items whose selection mirrors UI state. toggleHistoryMode sets the first. The divider
	 * listener and updateHistoryDivider read or set the second.
	 */
	public final JCheckBoxMenuItem historyMenuItem = new JCheckBoxMenuItem(historyModeAction);
	public final JCheckBoxMenuItem receiptsMenuItem = new JCheckBoxMenuItem(historyAndReceiptsAction);

	protected static final JToolBar toolBar = new JToolBar();

	/**
	 * Shared help button. loadPanel copies each panel's helpNr into it, and openHelp clicks it
	 * programmatically.
	 */
	public static final HelpButton helpDialog = new HelpButton();

	protected final DialogButtons formViewButton = new DialogButtons(formViewAction);
	protected final DialogButtons historyButton = new DialogButtons(historyAction);
	protected final DialogButtons forwardButton = new DialogButtons(forwardAction);
	protected final DialogButtons backButton = new DialogButtons(backAction);
	protected final DialogButtons exitButton2 = new DialogButtons(exitAction);
	protected final DialogButtons newButton = new DialogButtons(newAction);
	protected final DialogButtons openButton = new DialogButtons(openAction);
	protected final DialogButtons saveButton = new DialogButtons(saveAction);
	protected final DialogButtons printButton = new DialogButtons(printAction);
	protected final DialogButtons pdfButton = new DialogButtons(pdfAction);
	protected final DialogButtons helpButton = new DialogButtons(helpAction);
	protected final DialogButtons exitButton = new DialogButtons(exitAction);
	protected final DialogButtons assistantButton = new DialogButtons(assistantAction);
	protected final DialogButtons previousYearButton = new DialogButtons(previousYearAction);

	/**
	 * der nachfolgende Button wird für den Button 'VEST XML' verwendet
	 */
	protected final DialogButtons vestXmlButton = new DialogButtons(blankAction1);
	/**
	 * der nachfolgende Button wird für den Button 'Verana XML' verwendet
	 */
	protected final DialogButtons veranaXmlButton = new DialogButtons(blankAction2);

	abstract protected String getHelpLabel();

	abstract protected void exportPdf();

	final static int NO_PANEL = -2;

	public AbstractFraMain() {

		// Sets the navigation tooltips before the constructor sets the remaining ones.
		statusHistoryTipSetup();

		// Tooltips setzen
		final String exitStr = "EasyTax beenden";
		exitButton.setToolTipText(exitStr);
		exitButton2.setToolTipText(exitStr);
		newButton.setToolTipText("Neue Deklaration");
		openButton.setToolTipText("Deklaration aus Datei öffnen (Ctrl + O)");
		saveButton.setToolTipText("Deklaration in Datei speichern (Ctrl + S)");
		printButton.setToolTipText("Deklaration drucken (Ctrl + P)");
		pdfButton.setToolTipText("Ausdruck als PDF speichern");
		helpButton.setToolTipText("Hilfe und Wegleitung (F1)");
		assistantButton.setToolTipText("Zurück zum Assistenten (Alt + S)");

		/*
		 * Listener, welcher beim Ändern der Fenstergrösse die Mindestgrösse und die
		 * Bildschirmauflösung prüft. Ist die Schrift für den Bildschirm zu gross, wird sie zurückgesetzt.
		 */
		resizeListener = new ComponentAdapter() {
			// Runs on every resize of the frame. It enforces the minimum size and falls back to
			// the normal display mode when a scaled layout no longer fits the screen.
			@Override
			public void componentResized(ComponentEvent e) {
				// Once set, this flag makes the listener ignore events. The too-small-screen
				// branch leaves it true for good. The Linux thread below sets it only while its
				// own setSize is pending.
				if (resizing) {
					return;
				}

				// Usable area is the screen size minus the taskbar and dock insets. For example, a
				// 1920x1080 screen with a 40-pixel bottom inset gives 1920x1040.
				Dimension screensize = getScreenSize2();
				Toolkit tk = Toolkit.getDefaultToolkit();
				Insets insets = tk.getScreenInsets(getGraphicsConfiguration());
				Dimension screenres = new Dimension(
						screensize.width - insets.left - insets.right,
						screensize.height - insets.top - insets.bottom);

				// Below 1024x768 the user is asked once whether to continue. Declining exits with
				// status 1. Accepting moves the first frame to the origin and maximizes it.
				if (screensize.width < 1024 || screensize.height < 768) {
					if (!resizing) {
						try {
							System.out.println("EasyTax sollte mit einer höheren Monitorauflösung verwendet werden!");

							if (!MessageDialog.confirm(null,
									"EasyTax benötigt eine Monitor-Auflösung von mind. 1024 x 768 Pixel (siehe Systemanforderungen).\n" +
											"Soll EasyTax trotzdem gestartet werden?")) {
								System.exit(1);
							}

							Frame.getFrames()[0].setLocation(0, 0);
							Frame.getFrames()[0].setExtendedState(Frame.MAXIMIZED_BOTH);
						} catch (Exception ignored) {
						}
					}
					resizing = true;
				} else {
					// Clamps the requested size up to getMinimumSize. doResize records whether
					// either dimension was raised.
					int minWidth = getMinimumSize().width;
					int minHeight = getMinimumSize().height;
					boolean doResize = false;
					int width = getWidth();
					int height = getHeight();

					if (getWidth() < minWidth) {
						doResize = true;
						width = minWidth;
					}
					if (getHeight() < minHeight) {
						doResize = true;
						height = minHeight;
					}


					// Only for a scale above 1 in a non-maximized window, when the window exceeds
					// the usable area by more than 50 pixels in width or 20 in height. For
					// example, with a usable height of 728, a height of 760 gives 740 > 728 and
					// triggers the reset to NORMAL and an unscaled 750x700 frame.
					if (AppUtils.fontScale > 1 && Frame.getFrames()[0].getExtendedState() == Frame.NORMAL &&
							(width - 50 > screenres.width || height - 20 > screenres.height)) {
						MessageDialog.showNoticeTitled("Für diese Einstellung ist eine höhere Auflösung des Monitors nötig.\n" +
								"Die Schriftgrösse wird zurückgesetzt.", "Information");
						DisplayMode.NORMAL.getMenuItem().doClick();
						setDisplayMode(DisplayMode.NORMAL);
						Frame.getFrames()[0].setSize(MIN_WIDTH, MIN_HEIGHT);
						// Cleared so the enlarged size computed above does not overwrite the reset
						// size.
						doResize = false;
					}

					if (doResize) {
						// The window is hidden while its size changes and shown again afterwards.
						setVisible(false);

						if (!AppUtils.isLinux()) {
							setSize(width, height);
						} else {
							// On Linux the resize is deferred to a thread. The thread sets the
							// scaled minimum size after 100 ms and keeps resizing true meanwhile,
							// so the events it causes are ignored.
							new Thread() {
								@Override
								public void run() {
									try {
										resizing = true;
										Thread.sleep(100);
										Frame.getFrames()[0].setSize(AppUtils.scaleInt(MIN_WIDTH), AppUtils.scaleInt(MIN_HEIGHT));
										resizing = false;
									} catch (InterruptedException ignored) {
									}
								}
							}.start();
						}
						setVisible(true);
					}
				}
			}
		};

		PdfViewerSetup.initPdfViewer();

		// Puts the forward button's text left of its icon.
		forwardButton.setHorizontalTextPosition(SwingConstants.LEFT);

		// Hinweis, wenn die Klasse unter ihrem ursprünglichen Namen läuft (nicht obfuskierte Version)
		boolean unobfuscated = AbstractFraMain.class.getName().equals("ch.beldador." + "et.lib.AbstractF" + "raMain");

		if (unobfuscated) {
			System.out.println("Not for release!");
			JLabel l = new JLabel("Not for release!");
			l.setHorizontalAlignment(JLabel.CENTER);
			AppUtils.applyScale(l);
			l.setForeground(Color.RED);
			belegPanel.add(l, BorderLayout.SOUTH);
			if (!AppUtils.isAssertionsEnabled()) {
				System.out.println("Asserts sollten beim Testen immer aktiviert werden!\nVerwende -ea als VM-Argument.");
			}
		}

		// Same resolution check as in the resize listener, done once at construction time.
		Dimension screensize = getScreenSize2();

		if (screensize.width < 1024 || screensize.height < 768) {
			System.out.println("EasyTax sollte mit einer höheren Monitorauflösung verwendet werden!");
			if (!MessageDialog.confirm(null,
					"EasyTax benötigt eine Monitor-Auflösung von mind. 1024 x 768 Pixel (siehe Systemanforderungen).\n" +
							"Soll EasyTax trotzdem gestartet werden?")) {
				System.exit(1);
			}
		} else if (screensize.width > 1024 && screensize.height > 800) {
			DisplayMode.KLEIN.getMenuItem().setVisible(false);
		}

		// The XL, XXL and XXXL modes are hidden only when both dimensions are small. A 1680x1050
		// screen hides them, while 1920x1080 keeps them because its width is not below 1920.
		if (screensize.width < 1920 && screensize.height < 1200) {
			DisplayMode.XL.getMenuItem().setVisible(false);
			DisplayMode.XXL.getMenuItem().setVisible(false);
			DisplayMode.XXXL.getMenuItem().setVisible(false);
		}

		// Keeps the split divider between scaled 230 and max(min, scaled(screen width - 760)). If
		// scaleInt leaves a value unchanged, a 1280-pixel-wide screen allows up to 520.
		splitPane
				.addPropertyChangeListener(new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent e) {
						if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(e
								.getPropertyName())) {
							int minBelegWidth = AppUtils.scaleInt(230);
							int maxBelegWidth = Math.max(minBelegWidth,
									AppUtils.scaleInt(screensize.width - 750 - 10));
							int belegwidth = splitPane.getDividerLocation();
							// setDividerLocation fires this listener again with the clamped value,
							// so returning here avoids running the rest twice. Positions 0 to 5
							// pass unclamped, so the pane can be fully closed.
							if (belegwidth > maxBelegWidth) {
								splitPane.setDividerLocation(maxBelegWidth);
								return;
							} else if (belegwidth > 5 && belegwidth < minBelegWidth) {
								splitPane.setDividerLocation(minBelegWidth);
								return;
							}
							// The receipts check item follows the divider: it is selected only
							// when the divider is past 10 pixels.
							receiptsMenuItem.setSelected(splitPane
									.getDividerLocation() > 10);
							try {
								// Minimum window width is scaled 750 plus 10 plus the divider
								// position, and minimum height is scaled 735. setDisplayMode
								// applies the same formula.
								setMinimumSize(new Dimension(AppUtils.scaleInt(750) + 10
										+ belegwidth, AppUtils.scaleInt(735)));
							} catch (RuntimeException e2) {

							}
						}
					}
				});

		// The title labels stack in one column. GridBagConstraints starts gridy at RELATIVE (-1),
		// so the increments give rows 0, 1 and 2. The filler in row 3 takes all extra height and
		// pushes the labels up.
		leftPanel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1;
		gbc.gridx = 0;
		gbc.insets = new Insets(20, 10, 0, 0);
		for (int i = 0; i < titleLabels.length; i++) {
			titleLabels[i].setFont(new Font("Dialog", Font.BOLD, 16));
			titleLabels[i].setForeground(AppUtils.getTitleColor());
			gbc.gridy++;
			leftPanel.add(titleLabels[i], gbc.clone());
			// Only the first label gets the 20-pixel top inset. The following labels use 10.
			gbc.insets = new Insets(10, 10, 0, 0);
		}
		gbc.gridy++;
		gbc.weighty = 1;
		leftPanel.add(new JPanel(), gbc);

		// The dock icon is set by reflection because com.apple.eawt exists only on the macOS
		// runtime. Any failure leaves the default icon.
		if (AppUtils.isMac()) {
			try {
				Object application = AbstractFraMain.class.getClassLoader().loadClass("com.apple.eawt.Application")
						.getMethod("getApplication").invoke(null);
				Method setDockIconImage = application.getClass().getMethod("setDockIconImage", Image.class);
				setDockIconImage.invoke(application, getAppIcon().getImage());
			} catch (Exception e) {
			}
		}

		// Fixed component names give each control a stable identifier, independent of its
		// displayed text.
		this.setName("FraMain");
		toolBar.setName("FraMain.Toolbar");
		helpDialog.setName("FraMain.Hilfe2");

		formViewButton.setName("FraMain.Formularansicht");
		historyButton.setName("FraMain.Bisher");
		forwardButton.setName("FraMain.Weiter");
		backButton.setName("FraMain.Zurück");
		exitButton2.setName("FraMain.Beenden2");

		newButton.setName("FraMain.Neu");
		openButton.setName("FraMain.Öffnen");
		saveButton.setName("FraMain.Speichern");
		printButton.setName("FraMain.Drucken");
		pdfButton.setName("FraMain.PDF");
		helpButton.setName("FraMain.Hilfe");
		exitButton.setName("FraMain.Beenden");

		assistantButton.setName("FraMain.Assistent");
		previousYearButton.setName("FraMain.Vorjahr");

		vestXmlButton.setName("FraMain.VestXML");
		veranaXmlButton.setName("FraMain.VeranaXML");

		// Alt+F4 (Windows) bzw. Cmd+Q (Mac) löst den Beenden-Button aus
		KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Global post-processor for key events. Alt+F4 on Windows and Cmd+Q on macOS go through
		// the exit button, so exitApp can still ask about leaving the panel.
		mgr.addKeyEventPostProcessor(ke -> {
			boolean isMac = AppUtils.isMac();
			boolean altF4Nav = !isMac && AppUtils.isWindows() && ke.getKeyCode() == KeyEvent.VK_F4 && !ke.isControlDown() && ke.isAltDown();
			boolean cmdQNav = isMac && ke.getKeyCode() == KeyEvent.VK_Q && !ke.isControlDown() && !ke.isAltDown() && ke.isMetaDown();
			if (altF4Nav || cmdQNav) {
				DialogButtons exitBtn = exitButton;
				// Acts only while the exit button is visible, enabled and on screen. Returning
				// true after consuming the event stops further processing.
				if (exitBtn.isVisible() && exitBtn.isEnabled() && exitBtn.isShowing()) {
					ke.consume();
					exitBtn.doClick();
					return true;
				}
			}
			return false;
		});

		// Removing the frame's drop target disables drag and drop onto the window itself.
		clearDropTarget();
	}

	private void clearDropTarget() {
		this.setDropTarget(null);
	}

	// Tooltips der Navigations-Buttons
	private void statusHistoryTipSetup() {
		historyButton.setToolTipText("Verlauf ein/aus");
		forwardButton.setToolTipText("Weiter zur nächsten Maske");
		backButton.setToolTipText("Zurück zur vorherigen Maske");
	}

	/**
	 * Shared between the resize listener and the Linux resize thread. See the listener for when it
	 * is set.
	 */
	static boolean resizing = false;
	public final ComponentAdapter resizeListener;

	/**
	 * Prüft die Eingabe der fokussierten Komponente und des aktuellen Panels
	 */
	protected boolean checkInputVerified() {
		// Asks the focused component's InputVerifier first, then the whole current panel through
		// CompoLib.verifyInputs. Exceptions in the first step are ignored and count as passing.
		// The cast requires ActionSets panels to be Containers.
		try {
			Component c = getFocusOwner();
			if (c instanceof JComponent) {
				InputVerifier verifier = ((JComponent) c).getInputVerifier();
				if (verifier != null && !verifier.shouldYieldFocus(((JComponent) c))) {
					return false;
				}
			}
		} catch (Exception ignored) {

		}

		if (currentPanel != null) {
			return CompoLib.verifyInputs((Container) currentPanel);
		} else {
			return true;
		}
	}

	/**
	 * Liefert true, wenn Daten gespeichert werden müssen
	 */
	abstract public boolean hasUnsavedChanges();

	/**
	 * Fragt nach dem Speichern von geänderten Daten
	 *
	 * @param message Meldungstext für den Dialog
	 */
	final protected int confirmSaveChanges(String message) {
		// Example mode asks whether to leave it. On yes, newFile(false) starts an empty
		// declaration and 0 is returned; on no, -1. Otherwise the result is 0 when nothing is
		// unsaved, or the dialog result, where 1 means save and a failed save turns into -1.
		if (isExampleMode()) {
			if (MessageDialog.confirm(AbstractFraMain.instance, "Möchten Sie den Beispielmodus beenden?")) {
				newFile(false);
				return 0;
			} else {
				return -1;
			}
		} else {
			int r = 0;
			if (hasUnsavedChanges()) {
				r = new MessageDialog(
						AbstractFraMain.instance,
						message,
						"Speichern",
						1,
						DialogListener.JA_NEIN_ABBRECHEN).getResult();
				if (r == 1) {
					if (!saveFile(true)) {
						r = -1;
					}
				}
			}
			return r;
		}
	}


	/**
	 * Frage den Benutzer, ob das Panel verlassen werden darf oder nicht
	 */
	abstract public int confirmLeavePanel();

	/**
	 * Throws in example mode, so callers must check first; onDataReset disables saving there. With
	 * overwrite and a known dataFile it writes directly, otherwise it asks for a file. dataFile
	 * changes only after a successful write.
	 */
	public final boolean saveFile(boolean overwrite) {
		if (isExampleMode()) {
			throw new RuntimeException("Im Beispielmodus ist speichern nicht erlaubt!");
		}
		try {
			// SAVE is set before commitPanel so the panel's abrechnen can see through
			// ActionSets.getAction why it is being committed.
			ActionSets.setAction(ActionSets.ActionId.SAVE);
			commitPanel();
			File file = dataFile;
			if (!overwrite || file == null) {
				Globals globals = AppUtils.getGlobals();
				try {
					DataManager dataManager = DataManager.getInstance();
					if (file == null) {
						// Without a current file, the suggestion is the default name inside the
						// directory of the last "DataFile" setting.
						file = new File(AppUtils.getDirectoryPath(getDataFile()) + dataManager.getDefaultFileName());
					}
					SaveFileChooser chooser;
					chooser = new SaveFileChooser(
							file,
							dataManager.getFileExtension(),
							"EasyTax " + dataManager.getTaxYear() + " "
									+ (dataManager.isPartialYear() ? "unterjährig " : "") + globals.getProductCode());

					// Cancelling the chooser returns false without writing, and dataFile keeps its
					// value.
					if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
						return false;
					}
					file = chooser.getSelectedFile();
				} catch (Throwable t) {
					// Fallback when the chooser cannot be built or shown. Data goes to a
					// timestamped file in java.io.tmpdir with the data extension when it can be
					// read, else no extension, and the folder is revealed to the user.
					String dateiendung;
					try {
						dateiendung = "." + DataManager.getInstance().getFileExtension();
					} catch (Exception e) {
						dateiendung = "";
					}
					file = new File(System.getProperty("java.io.tmpdir") + File.separator + "EasyTax" + new GregorianCalendar().getTimeInMillis() + dateiendung);
					System.out.println("Schwerwiegender Fehler beim Speichern!");
					System.err.println("Schwerwiegender Fehler beim Speichern!");
					System.err.println(t.getLocalizedMessage());
					System.err.println("Bitte Umgebungsvariabeln des Systems (HOME/USERPROFILE) kontrollieren. ");
					System.err.println("Es wird nun versucht die Daten in folgende Datei zu speichern: ");
					System.err.println(file.getAbsolutePath());
					MessageDialog.showCopyableText(null, "Es ist ein Fehler aufgetreten!\n" +
									"Der Dateiauswahl-Dialog kann nicht geöffnet werden.\n" +
									t.getLocalizedMessage() + "\nEs wird nun versucht die Daten in folgende Datei zu speichern:",
							file.getAbsolutePath(), "Fehler beim Speichern", 4);
					CompoLib.revealInFolder(file);
				}
			}
			if (writeFile(file)) {
				dataFile = file;
				return true;
			} else {
				new MessageDialog(null, "Fehler beim Speichern", "Fehler",
						4, DialogListener.OK);
				return false;
			}
		} catch (Exception e) {
			MessageDialog.showError("Es ist ein Fehler aufgetreten.");
			System.out.println("Fehler beim Speichern.");
			System.err.println("Fehler beim Speichern.");
			System.err.println(e.getLocalizedMessage());
			return false;
		} finally {
			// Always resets the action to DEFAULT, on success, cancel and error alike.
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}
	}

	abstract protected boolean writeFile(File file);

	abstract protected byte readFile(File file);

	public final File getDataFile() {
		// Null when the setting is absent. The same pattern applies to the import file below.
		String path = settings.getProperty("DataFile");
		File result = null;

		if (path != null) {
			result = new File(path);
		}

		return result;
	}

	public final File getImportFile() {
		String path = settings.getProperty("ImportFile");
		File result = null;

		if (path != null) {
			result = new File(path);
		}

		return result;
	}

	/**
	 * Commits the shown panel through abrechnen. A false result marks the panel index as
	 * incomplete in PanelRegistry and refreshes the status display. Without a panel it returns
	 * true.
	 */
	public static final boolean commitPanel() {
		boolean result = true;
		if (currentPanel != null) {
			result = currentPanel.abrechnen();
			PanelRegistry.incomplete.set(currentPanelIndex, !result);
			PanelRegistry.refreshStatus();
		}
		return result;
	}

	abstract protected short getStartPanel();

	abstract public boolean isFormView();

	abstract public void setFormView(boolean activate);

	/**
	 * Blendet die Vorjahresdaten ein bzw. aus
	 */
	public void toggleDataMode() {
		// Mode 'P' ignores the toggle. Otherwise the flag flips and the current view mode is
		// applied again so the change shows.
		if (ViewState.mode == 'P') {
			return;
		}
		ViewSettings.showPreviousYear = !ViewSettings.showPreviousYear;
		setViewMode(ViewState.mode);
	}

	abstract public void setViewMode(char mode);

	abstract protected void clearPanelState();

	/**
	 * Beginnt eine neue Deklaration
	 *
	 * @param confirm vorher nachfragen, ob das aktuelle Panel verlassen werden darf
	 */
	public final void newFile(boolean confirm) {
		// Example mode is left without asking. Otherwise, with confirm set, a -1 from
		// confirmLeavePanel cancels before anything changes.
		if (isExampleMode()) {
			this.setExampleMode(false);
		} else if (confirm && confirmLeavePanel() == -1) {
			return;
		}

		if (isFormView()) {
			setFormView(false);
		}

		clearPanelState();
		// Only non-annual products run initPanelData, which returns 0 here. A negative result
		// stops after clearPanelState has already run.
		if (!AppUtils.getGlobals().isAnnual() && initPanelData() < 0) {
			return;
		}

		// Reset to -1 so loadPanel(0) below is not skipped when panel 0 is already on screen.
		currentPanelIndex = -1;
		dataFile = null;

		// If form view is still active here, index 0 is set directly and setFormView(false) is
		// called instead of loadPanel.
		if (isFormView()) {
			currentPanelIndex = 0;
			setFormView(false);
		} else {
			loadPanel((byte) 0);
		}
		// onFileLoaded calls onDataReset by default, which refreshes the save, print and status
		// state for the empty declaration.
		onFileLoaded();
		CompoLib.showStatus("");
		ViewSettings.showPreviousYear = false;
	}

	public void onFileLoaded() { onDataReset(); }

	/** Wählt den Zeitraum einer neuen Erklärung (Programme mit unterjährigen Erklärungen). @return -1: abgebrochen */
	protected int initPanelData() {
		return 0;
	}

	/**
	 * Lädt die Maske mit der angegebenen ID
	 */
	final public void loadPanelById(short id) {
		// Maps the panel ID to its index through PanelRegistry.indexOf and goes through the short
		// overload.
		loadPanel(PanelRegistry.indexOf(id));
	}

	protected void onPanelLoaded() {
	}

	/**
	 * Lädt die Maske mit dem angegebenen Index. Der Index ist auf 8 Bit beschränkt.
	 */
	final public void loadPanel(short index) {
		// Indices above 127 are only logged. The cast keeps the low 8 bits, so 128 arrives as
		// -128.
		if (index > Byte.MAX_VALUE) {
			System.err.println("loadPanel(): Index von Panel ist über 127. Es muss konsequent auf short gewechselt werden!");
		}
		loadPanel((byte) index);
	}

	/**
	 * Wechselt zur Maske mit bestimmten Panel-Index
	 */
	public void loadPanel(byte panelIndex) {
		// Requesting the shown index does nothing. reloadPanel is the way to rebuild the same
		// panel.
		if (panelIndex == currentPanelIndex) {
			return;
		}

		// Altes Panel entfernen
		if (currentPanel != null) {
			// The old panel leaves centerPanel before the new one is created. Its index and
			// reference are overwritten right after.
			centerPanel.remove(currentPanel);
			System.runFinalization();
		}

		currentPanelIndex = panelIndex;
		currentPanel = null;

		WizardPageDefinition panelInfo = PanelRegistry.panels.get(currentPanelIndex);
		try {
			// The panel class is instantiated by reflection, so it needs an accessible no-argument
			// constructor. On failure currentPanel stays null and the setup block is skipped, but
			// the status text, onPanelLoaded and belegPanel still run.
			currentPanel = (ActionSets) panelInfo.getPanelClass()
					.newInstance();
		} catch (Exception ex) {
			System.err.println("Kann panel nicht erstellen: " + panelInfo.getPanelClass().getName());
			ex.printStackTrace();
		}

		if (currentPanel != null) {
			// update title labels
			for (int i = 0; i < titleLabels.length; i++) {
				// Panels may supply fewer than three titles. An exception from getTitles or the
				// array access clears and hides that label, so with two titles the third label
				// disappears.
				try {
					titleLabels[i].setText(panelInfo.getTitles()[i]);
					titleLabels[i].setVisible(true);
				} catch (Exception e) {
					titleLabels[i].setText("");
					titleLabels[i].setVisible(false);
				}
			}
			// Window title is the application title, then " Beispielmodus: " in example mode or
			// two spaces, then the panel title.
			setTitle(AppUtils.getGlobals().getAppTitle() + (isExampleMode() ? " Beispielmodus: " : "  ")
					+ panelInfo.getTitle());

			centerPanel.add(currentPanel, BorderLayout.CENTER);
			// parentWin is set before einrichten so the panel's setup can reach this frame.
			currentPanel.parentWin = this;

			currentPanel.einrichten();

			currentPanel.setNames();

			CompoLib.verifyInputs(currentPanel);

			// The current action is saved, HISTORY is set for the commit that follows, and then
			// the saved action is restored. The new panel's abrechnen thus sees HISTORY while its
			// incomplete flag is brought up to date.
			ActionSets.ActionId action = ActionSets.getAction();
			ActionSets.setAction(ActionSets.ActionId.HISTORY);

			commitPanel();

			ActionSets.setAction(action);

			helpDialog.helpNr = (currentPanel.helpNr);
			PanelRegistry.visited.set(panelIndex);

			// Forward is enabled only if PanelRegistry reports a higher next index, and back only
			// if it reports a lower previous index. On the first or last panel one of them turns
			// off.
			forwardAction.setEnabled(PanelRegistry.next(currentPanelIndex, false) > currentPanelIndex);
			backAction.setEnabled(PanelRegistry.previous(currentPanelIndex) < currentPanelIndex);

			currentPanel.validate();
			centerPanel.validate();
		}

		// Runs even when panel creation failed, so the status line and belegPanel reflect the
		// requested index.
		updateStatusText();
		onPanelLoaded();
		belegPanel.update(panelInfo);

		AppUtils.applyScale(currentPanel);
	}

	abstract protected String getStatusPrefix();

	abstract protected String getStatusSuffix();

	public void updateStatusText() {
		// The text is shown only when both parts are non-null, as " prefix suffix" with a leading
		// space. Otherwise the field is cleared.
		if (getStatusPrefix() != null && getStatusSuffix() != null) {
			statusField.setText(" " + getStatusPrefix() + " " + getStatusSuffix());
		} else {
			statusField.clearValue();
		}
	}

	/**
	 * Die Daten der Erklärung haben sich geändert: Speichern und Drucken gibt es nur mit Lizenz,
	 * die Statuszeile zeigt die neuen Angaben.
	 */
	public void onDataReset() {
		// Saving needs a license and no example mode. Printing needs only the license.
		final boolean enable = ch.beldador.et.ag.utils.data.TaxData.AppSettings.isLicensed();
		setSaveEnabled(enable && !isExampleMode());
		setPrintEnabled(enable);
		updateStatusText();
	}

	/**
	 * Lädt das aktuelle Panel neu
	 */
	final public void reloadPanel() {
		// Unlike loadPanel, this always rebuilds the panel at the same index after a commit under
		// BAK. It does not update titles, help number or navigation buttons. Any exception ends it
		// quietly, and the finally still resets the action to DEFAULT.
		try {
			ActionSets.setAction(ActionSets.ActionId.BAK);

			commitPanel();

			centerPanel.remove(currentPanel);

			currentPanel = (ActionSets) PanelRegistry.panels
					.get(currentPanelIndex).getPanelClass().newInstance();
			currentPanel.parentWin = this;

			currentPanel.einrichten();
			currentPanel.setNames();

			centerPanel.add(currentPanel, BorderLayout.CENTER);
			currentPanel.validate();
			centerPanel.validate();

			// The XML buttons get their texts here because their actions have empty labels.
			vestXmlButton.setText("VEST XML");
			veranaXmlButton.setText("Verana XML");

			System.runFinalization();
		} catch (Exception ex) {
			return;
		} finally {
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}

	}

	abstract public ImageIcon getAppIcon();

	/**
	 * Overridable source for all screen-size checks in this class.
	 */
	public Dimension getScreenSize2() {
		return Toolkit.getDefaultToolkit().getScreenSize();
	}

	public final void setDisplayMode(DisplayModeInfo dismode) {
		displayMode = dismode;
		// The extended state is captured before the UI rebuild and restored near the end, so a
		// maximized window stays maximized.
		int frameState = Frame.getFrames()[0].getExtendedState();

		double scale = dismode.getScale();
		AppUtils.fontScale = scale;

		boolean selected = false;
		// Selects each display mode menu item that matches the new mode. If none matches, the
		// custom display mode button's item is selected instead.
		for (DisplayMode s : DisplayMode.values()) {
			boolean b = s.matches(dismode);
			selected |= b;
			s.getMenuItem().setSelected(b);
		}

		if (!selected) {
			displayModeButton.getMenuItem().setSelected(true);
		}

		// Base minimum size is 750x700 times the scale, for example 937x875 at 1.25. The width is
		// raised to twice measurePanel's preferred width when that is larger.
		Dimension size = new Dimension((int) (750 * scale), (int) (700 * scale));

		try {
			int minWidth = 2 * measurePanel.getPreferredSize().width;
			if (size.width < minWidth) {
				size.width = minWidth;
			}
		} catch (Exception e) {
		}

		panelMain.setMinimumSize(size);

		AppUtils.applyScale(CompoLib.getDefaultFont());

		headerPanel.setSize(new Dimension(0, (int) (51 * scale)));

		// updateComponentTreeUI is applied to the frame and separately to the shared dialog
		// buttons and menus, which may not be in this frame's component tree.
		SwingUtilities.updateComponentTreeUI(this);

		SwingUtilities.updateComponentTreeUI(DialogListener.BTN_ABBR);
		SwingUtilities.updateComponentTreeUI(DialogListener.BTN_JA);
		SwingUtilities.updateComponentTreeUI(DialogListener.BTN_NEIN);
		SwingUtilities.updateComponentTreeUI(DialogListener.BTN_OK);

		SwingUtilities.updateComponentTreeUI(windowMenu);
		SwingUtilities.updateComponentTreeUI(navigationMenu);

		// Form view reapplies the current view mode. Otherwise reloadPanel recreates the panel so
		// it is built at the new scale.
		if (isFormView()) {
			setViewMode(ViewState.mode);
		} else {
			reloadPanel();
		}

		try {
			setMinimumSize(new Dimension(AppUtils.scaleInt(750) + 10 + splitPane.getDividerLocation(),
					AppUtils.scaleInt(735)));
		} catch (RuntimeException e) {

		}

		try {
			// extendedState == 6 == maximized
			if (frameState != 6) {
				Dimension sc = Toolkit.getDefaultToolkit().getScreenSize();
				Point pos = this.getLocationOnScreen();
				Point posNew = new Point(pos);
				Dimension oldSize = this.getSize();
				Dimension size_ = new Dimension(AppUtils.scaleInt(oldSize.width),
						AppUtils.scaleInt(oldSize.height));
				Toolkit tk2 = Toolkit.getDefaultToolkit();
				Insets insets = tk2.getScreenInsets(this.getGraphicsConfiguration());
				if (size_.width + pos.x > sc.width) {
					posNew.x = insets.left;
				}
				if (size_.height + pos.y > sc.height) {
					posNew.y = insets.top;
				}
				if (sc.width < 1024) {
					posNew = new Point(0, 0);
				}
				setLocation(posNew);
			}
		} catch (Exception ignored) {

		}

		centerPanel.setMinimumSize(new Dimension(AppUtils.scaleInt(480), AppUtils.scaleInt(460)));

		// The button panel is hidden at scales of 0.8 and below unless form view is active.
		buttonPanel.setVisible(scale > 0.8 || isFormView());
		belegPanel.table.setRowHeight(AppUtils.scaleInt(14));
		Frame.getFrames()[0].setExtendedState(frameState);

		AppUtils.applyScale(currentPanel);

		// pack runs only outside form view.
		if (!isFormView()) {
			pack();
		}
	}


	/**
	 * Unscaled base size. The resize listener resets to it directly, and setDisplayMode uses the
	 * same 750 and 700 as the base for scaling.
	 */
	final static public int MIN_WIDTH = 750;
	final static public int MIN_HEIGHT = 700;

	abstract public BelegHelper getBelegHelper();

	void openBrowser() {
		new BrowserDialog();
	}

	protected void exitApp() {
		// Exit requires valid input. abrechnen is called directly under EXIT without updating the
		// incomplete flags. A -1 from confirmLeavePanel restores DEFAULT and keeps the application
		// running.
		if (!checkInputVerified()) {
			return;
		}
		ActionSets.setAction(ActionSets.ActionId.EXIT);

		if (currentPanel != null) {
			currentPanel.abrechnen();
		}

		if (confirmLeavePanel() == -1) {
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
			return;
		}

		// EXIT is set again right before shutdown, so shutdown runs under EXIT whatever
		// confirmLeavePanel left behind.
		ActionSets.setAction(ActionSets.ActionId.EXIT);
		AppController.INSTANCE.shutdown();
	}

	/**
	 * Empty hook for subclasses.
	 */
	protected void onShutdown() {

	}

	protected final void runUpdate() {
		try {
			// The status message is kept for 30000 ms (30 seconds) while the install4j "update"
			// launcher starts.
			CompoLib.showStatusTemporarily("Es wird ein Update ausgeführt...", 30000);
			// install4j calls prepareShutdown when the updater needs this application to quit. It
			// goes through exitApp, so the user can still save.
			ApplicationLauncher.launchApplication("update", new String[0], false, new ApplicationLauncher.Callback() {
				@Override
				public void prepareShutdown() {
					Log.info("EasyTax wird für ein Update beendet.");
					exitApp();
				}

				@Override
				public void exited(int exitValue) {
					Log.info("Das i4j-Update wurde mit Code " + exitValue + " beendet.");
				}
			});

		} catch (FileNotFoundException ex) {
			// FileNotFoundException is caught before IOException, so it gets its own
			// manual-install message. Other IO failures are reported as connection problems.
			MessageDialog.showError("Update fehlgeschlagen. Laden Sie die aktuelle Version von EasyTax herunter und installieren Sie diese manuell.");
			Log.info("Update fehlgeschlagen. Update-URL: " + AppUtils.getGlobals().getUpdateUrl(), ex);

		} catch (IOException ex) {
			MessageDialog.showError("Verbindung fehlgeschlagen. Stellen Sie sicher, dass Sie mit dem Internet verbunden sind.");
			Log.info("Update fehlgeschlagen. Update-URL: " + AppUtils.getGlobals().getUpdateUrl(), ex);
		}
	}

	/**
	 * Prüft auf Aktualisierungen
	 */
	public void checkUpdates() {
		// Does nothing while the focused field's input is invalid.
		if (!checkInputVerified()) return;

		Optional<UpdateDescriptorEntry> optUpdateEntry;
		try {
			optUpdateEntry = checkForUpdate();
		} catch (IOException ex) {
			// A failed check is logged and offered as a dialog. Answering yes opens the link from
			// the subclass's ErrorInfo.
			ErrorInfo errorInfo = getUpdateErrorInfo();
			Log.warn(errorInfo.getLogMessage(), this.getClass(), ex);
			if (MessageDialog.ask(null, errorInfo.getMessage(), errorInfo.getTitle(), 2)) {
				SystemCommands.open(errorInfo.getLink());
			}
			return;
		}

		if (optUpdateEntry.isPresent()) {
			// The same leave sequence as exitApp runs under EXIT. The finally restores DEFAULT
			// before runUpdate, also when the user cancels through confirmLeavePanel.
			ActionSets.setAction(ActionSets.ActionId.EXIT);
			try {
				if (currentPanel != null) {
					currentPanel.abrechnen();
				}

				if (confirmLeavePanel() == -1) {
					return;
				}
			} finally {
				ActionSets.setAction(ActionSets.ActionId.DEFAULT);
			}

			runUpdate();

		} else {
			MessageDialog.showNoticeDefault("Es steht momentan kein Update zur Verfügung.");
		}
	}

	abstract public ErrorInfo getUpdateErrorInfo();

	/**
	 * Liefert den verfügbaren Update-Eintrag, falls vorhanden
	 */
	protected final Optional<UpdateDescriptorEntry> checkForUpdate() throws IOException {
		try {
			// Reads the update descriptor without UI, and any install4j error is answered with
			// CANCEL. A null possible entry means the installed version is current.
			UpdateDescriptorEntry possibleUpdate =
					UpdateChecker.getUpdateDescriptor(
							AppUtils.getGlobals().getUpdateUrl(),
							ApplicationDisplayMode.UNATTENDED,
							e -> ErrorHandlingMode.CANCEL).getPossibleUpdateEntry();
			if (null != possibleUpdate) return Optional.of(possibleUpdate);

		} catch (UnsatisfiedLinkError | NoClassDefFoundError ne) {
			// diese Library (install4j) wird benötigt um einen Update-Check durchzuführen.
			throw new IOException("Es scheint, dass EasyTax nicht durch Install4J installiert wurde.", ne);

		} catch (UserCanceledException e) {
			// A cancellation is only logged and ends as an empty result, the same as no update.
			Log.info("Das Update wurde durch den User abgebrochen.");
		}
		return Optional.empty();
	}

	/**
	 * Einstellen des Beispielmodus
	 */
	public void setExampleMode(boolean mode) {
		// The flag lives in DataManager, and isExampleMode reads it back from there. The subclass
		// is notified after it is stored.
		DataManager.setExampleMode(mode);
		onExampleModeChanged(mode);
	}

	public boolean isExampleMode() {
		return DataManager.isExampleMode();
	}

	protected abstract void onExampleModeChanged(boolean enabled);

	protected abstract void showHistory();

	/**
	 * Schaltet den Verlauf im Splitter ein bzw. aus
	 */
	protected void toggleHistoryMode() {
		// The split pane's enabled state doubles as the history on/off flag. Enabled means
		// belegPanel is on top and the pane can be dragged.
		if (!splitPane.isEnabled()) {
			splitPane.setTopComponent(belegPanel);
			splitPane.setEnabled(true);
			historyMenuItem.setSelected(true);
			historyButton.setText("Verlauf aus");
		} else {
			splitPane.setTopComponent(leftPanel);
			splitPane.setEnabled(false);
			historyMenuItem.setSelected(false);
			historyButton.setText("Verlauf ein");
		}
		// The divider is set to an unscaled 230 in both directions. The divider listener then
		// clamps it to the scaled limits.
		splitPane.setDividerLocation(230);
	}

	/**
	 * Übernimmt das Ein- bzw. Ausschalten des Belegbereichs
	 */
	protected void updateHistoryDivider() {
		// Switching off drops the left component's minimum width to 0 and closes the divider.
		// Switching on sets a scaled minimum of 230 and widens the divider only if it is narrower
		// than that.
		int minBelegWidth = AppUtils.scaleInt(230);
		int belegwidth = splitPane.getDividerLocation();
		if (!receiptsMenuItem.isSelected()) {
			splitPane.getLeftComponent().setMinimumSize(new Dimension(0, 0));
			splitPane.setDividerLocation(0);
		} else {
			splitPane.getLeftComponent().setMinimumSize(
					new Dimension(minBelegWidth, 0));
			if (minBelegWidth > belegwidth) {
				splitPane.setDividerLocation(minBelegWidth);
			}
		}
	}

	abstract protected void printForm();

	/**
	 * Navigiert zur nächsten bzw. vorherigen Maske
	 */
	final protected void navigate(ActionEvent event) {
		try {
			CompoLib.showStatus("");
			boolean forward = "fwd".equals(event.getActionCommand());
			// In form view, navigation moves the selection among navButtonGroup's buttons in
			// enumeration order. The first button going back and the last going forward do
			// nothing.
			if (isFormView()) {
				navButtonGroup.getElements();

				Enumeration<AbstractButton> en = navButtonGroup.getElements();
				AbstractButton[] buttons = new AbstractButton[navButtonGroup
						.getButtonCount()];
				int selectIndex = 0;
				for (int i = 0; en.hasMoreElements(); i++) {
					buttons[i] = en.nextElement();
				}
				// Finds the first selected button. For example, with five buttons and the fifth
				// selected, selectIndex is 4 and a forward request returns.
				while (selectIndex < buttons.length
						&& !buttons[selectIndex].isSelected()) {
					selectIndex++;
				}
				if (!forward && selectIndex == 0
						|| forward && selectIndex == buttons.length - 1) {
					return;
				}
				// doClick on the neighbour triggers its own handler, with FWD or BAK set so that
				// handler sees the direction.
				if (forward) {
					ActionSets.setAction(ActionSets.ActionId.FWD);
					buttons[++selectIndex].doClick();
				} else {
					ActionSets.setAction(ActionSets.ActionId.BAK);
					buttons[--selectIndex].doClick();
				}
			} else {
				byte index;
				if (forward) {
					ActionSets.setAction(ActionSets.ActionId.FWD);

					// Invalid input keeps the user on the panel. Otherwise the panel is committed
					// before the next or previous index is computed, so PanelRegistry works on
					// up-to-date data.
					if (!checkInputVerified()) {
						return;
					}

					commitPanel();

					index = PanelRegistry.next(currentPanelIndex, true);
				} else {
					ActionSets.setAction(ActionSets.ActionId.BAK);

					if (!checkInputVerified()) {
						return;
					}

					commitPanel();

					index = PanelRegistry.previous(currentPanelIndex);
				}

				// AppController is notified of navigation only when leaving a panel that is not an
				// OverviewPanel.
				if (!(currentPanel instanceof OverviewPanel)) {
					AppController.INSTANCE.onNavigation();
				}

				// If PanelRegistry returns the current index, loadPanel does nothing.
				loadPanel(index);
			}
		} catch (Exception ex) {
			// Exceptions are printed, and the finally always restores DEFAULT.
			ex.printStackTrace();
		} finally {
			ActionSets.setAction(ActionSets.ActionId.DEFAULT);
		}
	}

	final static void openHelp() {
		helpDialog.doClick();
	}

	/**
	 * Zeigt den Datei-Öffnen-Dialog und lädt die gewählte Datei
	 */
	public final void openFile() {
		File file = null;
		if (!checkInputVerified()) {
			return;
		}
		if (confirmLeavePanel() == -1) {
			return;
		}

		// The chooser starts at the current file, else at the last saved file from the settings,
		// else in the directory AppUtils derives from it.
		file = dataFile;
		if (file == null) {
			file = getDataFile();
		}

		JFileChooser dialogue;

		if (file != null && file.exists()) {
			dialogue = new JFileChooser(file);
			dialogue.setSelectedFile(file);
		} else {
			dialogue = new JFileChooser(AppUtils.getDirectoryPath(file));
		}
		dialogue.setAcceptAllFileFilterUsed(false);
		int steuerjahr = AppUtils.getGlobals().getYear();

		ExtensionFileFilter fd;
		// Annual products accept one extension. Others accept two, and the description shows both
		// years, for example "2023/2024" for the tax year 2023.
		if (AppUtils.getGlobals().isAnnual()) {
			fd = new ExtensionFileFilter(
					DataManager.getExtension(0),
					"EasyTax " + steuerjahr + " " + AppUtils.getGlobals().getProductCode());
		} else {
			fd = new ExtensionFileFilter(
					new String[]{DataManager.getExtension(0),
							DataManager.getExtension(2)},
					"EasyTax " + steuerjahr + "/" + (steuerjahr + 1) + " unterjährig " + AppUtils.getGlobals().getProductCode());
		}
		dialogue.setFileFilter(fd);
		int auswahl = dialogue.showOpenDialog(this);
		if (auswahl == JFileChooser.APPROVE_OPTION) {
			loadFile(dialogue.getSelectedFile());
		}
	}

	/**
	 * Lädt eine bestimmte Datei
	 */
	public final void loadFile(File file) {
		// A missing file only shows a message. Panel state and the current file stay as they were.
		if (!file.exists()) {
			new MessageDialog(null, "Die Datei wurde nicht gefunden.\n" + "Vermutlich wurde sie gelöscht, verschoben oder umbenannt.\n"
					+ "Verwenden Sie den Datei-Öffnen-Dialog."
					, "Fehler", 4,
					DialogListener.OK);
			return;
		}

		// Beende offenen Dialog
		try {
			// Any open child dialog is closed before the data changes under it. Errors from
			// dispose are ignored.
			ChildDialog dialog = activeDialog;
			if (dialog != null) {
				dialog.dispose();
			}
		} catch (Error e) {
		}

		// State is cleared before readFile, which returns the panel index to show or a negative
		// value on failure.
		clearPanelState();

		byte newPanelIndex = readFile(file);

		if (newPanelIndex >= 0) {
			// Sicherungsdateien (*.bs<Ziffer>) werden nicht als aktuelle Datei übernommen
			if (!file.getName().matches(".*\\.bs\\d")) {
				// For a backup file, dataFile keeps its earlier value, so the next save does not
				// write into the backup.
				dataFile = file;
			}
			if (isFormView()) {
				currentPanelIndex = newPanelIndex;
				setFormView(false);
			} else {
				// -1 forces loadPanel to rebuild even when the restored index equals the shown
				// one.
				currentPanelIndex = -1;
				loadPanel(newPanelIndex);
			}
		} else {
			// Only -1 shows an error message. Any negative result then falls back to panel 1.
			if (newPanelIndex == -1) {
				new MessageDialog(null, "Fehler beim Laden", "Fehler", 4,
						DialogListener.OK);
			}
			loadPanel((byte) 1);
		}

		onFileLoaded();
		// Runs after onFileLoaded, so onExampleModeChanged sees the newly loaded data.
		setExampleMode(false);

		if (AppUtils.getGlobals().isAnnual()) {
			ViewSettings.showPreviousYear = false;
		} else {
			// Non-annual products show previous-year data whenever PriorYearData reports it
			// available.
			ViewSettings.showPreviousYear = PriorYearData.isAvailable();
		}

		DataManager.fileOpened();
		Log.info("Datei geöffnet: '" + file.getAbsolutePath() + "'");
	}

	/**
	 * Startet den Datenimport
	 */
	protected final void importData(File file) {
		// Checks input, confirms leaving and clears the panel state. Then resetDataCounter gets
		// the chance to cancel with -1 before dataFile is dropped.
		if (!checkInputVerified()) {
			return;
		}
		if (confirmLeavePanel() == -1) {
			return;
		}

		clearPanelState();
		if (resetDataCounter() == -1) {
			return;
		}
		dataFile = null;

		// Without an explicit file, the import starts in the parent folder of the last import
		// file, taken from the static field or the settings.
		if (file == null) {
			if (importFile == null) {
				importFile = getImportFile();
			}

			if (importFile != null) {
				file = importFile.getParentFile();
			}
		}

		ActionSets importPanel = createPanelForFile(file);

		// The import runs inside a DetailDialog built around the subclass's import panel.
		// Afterwards example mode is left and the start panel is loaded.
		new DetailDialog(this, "Datenimport\0", importPanel);

		setExampleMode(false);

		ViewSettings.showPreviousYear = AppUtils.getGlobals().showPreviousYearByDefault();

		if (isFormView()) {
			setFormView(false);
		}
		// currentPanelIndex is not reset, so if the start panel is already shown, loadPanel keeps
		// the existing instance.
		loadPanel(PanelRegistry.indexOf(getStartPanel()));
	}

	abstract protected ActionSets createPanelForFile(File importFile);

	/**
	 * Default resets DataManager's counter to 0 and returns 0. Callers treat -1 as cancel.
	 */
	protected int resetDataCounter() {
		DataManager.getInstance().setCounter(0);
		return 0;
	}

	/**
	 * Sucht eine Datei und öffnet bzw. importiert sie
	 */
	public final void searchData(boolean importing) {
		// Unlike openFile and importData, no input check runs before confirmLeavePanel.
		if (confirmLeavePanel() == -1) {
			return;
		}

		if (importing) {
			clearPanelState();
			int counter = resetDataCounter();
			if (counter == -1) {
				return;
			}
			// The import continues only when the returned value equals DataManager's counter. With
			// the default implementation both are 0.
			if (counter != DataManager.getInstance().getCounter()) {
				return;
			}
			dataFile = null;
		}

		// The dialog reports success through result and hands over its choice in the static
		// SearchDialog.selectedFile.
		if (new SearchDialog(Frame.getFrames()[0], importing).result) {
			if (importing) {
				ActionSets importPanel = createPanelForFile(SearchDialog.selectedFile);
				new DetailDialog(this, "Datenimport\0", importPanel);
				loadPanel(PanelRegistry.indexOf(getStartPanel()));

				ViewSettings.showPreviousYear = AppUtils.getGlobals().showPreviousYearByDefault();
			} else {
				loadFile(SearchDialog.selectedFile);
			}
		}
	}

	/**
	 * Richtet die Integration in macOS ein (Menüleiste, Beenden, Über, Öffnen und Drucken von Dateien)
	 */
	protected final void initMacIntegration() {
		if (AppUtils.isMac()) {
			// The assertion only fires with assertions enabled. The handlers below dereference
			// instance.
			assert instance != null : "fraMain ist noch nicht initialisiert!";
			try {
				// The system properties are set before the Application object is fetched.
				System.setProperty("apple.eawt.quitStrategy", "CLOSE_ALL_WINDOWS");
				System.setProperty("apple.laf.useScreenMenuBar", "true");
				System.setProperty("com.apple.mrj.application.apple.menu.about.name", AppUtils.getGlobals().getFullTitle());
				ClassLoader classLoader = AbstractFraMain.class.getClassLoader();
				Class<?> applicationClass = classLoader.loadClass("com.apple.eawt.Application");
				Object application = applicationClass.getMethod("getApplication").invoke(null);
				try {
					// Sudden termination is disabled and the quit strategy is set to
					// CLOSE_ALL_WINDOWS, so Cmd+Q closes windows instead of ending the process. A
					// failure here is only logged.
					applicationClass.getMethod("disableSuddenTermination").invoke(application);
					Class<?> quitStrategyClass = classLoader.loadClass("com.apple.eawt.QuitStrategy");
					Object closeAllWindows = Arrays.stream(quitStrategyClass.getEnumConstants())
							.filter(constant -> ((Enum<?>) constant).name().equals("CLOSE_ALL_WINDOWS"))
							.findAny().orElseThrow(() -> new NoSuchElementException("CLOSE_ALL_WINDOWS"));
					applicationClass.getMethod("setQuitStrategy", quitStrategyClass).invoke(application, closeAllWindows);
				} catch (Exception e) {
					Log.info("Cmd+Q wird vermutlich Beenden ohne zu speichern!", e);
				}
				Class<?> listenerClass = classLoader.loadClass("com.apple.eawt.ApplicationListener");
				Method addApplicationListener = applicationClass.getMethod("addApplicationListener", listenerClass);
				// Proxy implementing the eawt ApplicationListener by reflection. Each callback
				// looks up setHandled and getFilename, then handles the event name later on the
				// event dispatch thread.
				Object applicationListener = Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class[]{listenerClass}, (proxy, invokedMethod, args) -> {
					try {
						Object appEvent = args[0];
						Class<?> eventClass = classLoader.loadClass("com.apple.eawt.ApplicationEvent");
						Method setHandled = eventClass.getMethod("setHandled", boolean.class);
						Method getFilename = eventClass.getMethod("getFilename");
						String name = invokedMethod.getName();
						SwingUtilities.invokeLater(() -> {
							try {
								if (name.equals("handleQuit")) {
									try {
										setHandled.invoke(appEvent, Boolean.TRUE);
									} catch (Exception ex) {
										Log.error(name, ex);
									}
									// Quit goes through exitAction, so the same confirmation as
									// the exit button applies.
									instance.exitAction.actionPerformed(null);
								}
								if (name.equals("handlePreferences")) {
								}
								if (name.equals("handleAbout")) {
									try {
										setHandled.invoke(appEvent, Boolean.TRUE);
									} catch (Exception ex) {
										Log.error(name, ex);
									}
									new AboutDialog();
								}
								if (name.equals("handleOpenFile")) {
									try {
										// Opening and printing from the Finder first ask to leave
										// the current panel. Returning before setHandled leaves
										// the event unhandled.
										if (instance.confirmLeavePanel() == -1) {
											return;
										}
										setHandled.invoke(appEvent, Boolean.TRUE);
										instance.loadFile(new File((String) getFilename.invoke(appEvent)));
									} catch (Exception ex) {
										Log.error(name, ex);
									}
								}
								if (name.equals("handleOpenApplication")) {
								}
								if (name.equals("handlePrintFile")) {
									try {
										if (instance.confirmLeavePanel() == -1) {
											return;
										}
										instance.loadFile(new File((String) getFilename.invoke(appEvent)));
										// The file is loaded first, so printForm prints the newly
										// opened declaration.
										instance.printForm();
									} catch (Exception ex) {
										Log.error(name, ex);
									}
								}
								if (name.equals("handleReOpenApplication")) {
									return;
								}
							} catch (Exception ex) {
								Log.error("Kann ApplicationEvent nicht verarbeiten", ex);
							}
						});
					} catch (Exception e) {
						Log.error("Kann ApplicationEvent nicht verarbeiten", e);
					}
					return null;
				});
				try {
					Class<?> appClass = Class.forName("com.apple.eawt.Application");
					Class<?> handlerClass = Class.forName("com.apple.eawt.OpenFilesHandler");
					Method setOpenFileHandler = appClass.getMethod("setOpenFileHandler", handlerClass);
					Object openFilesHandler = Proxy.newProxyInstance(MacAdapter.class.getClassLoader(), new Class[]{handlerClass},
							(proxy, invokedMethod, args) -> {
								// Only events with exactly one file are acted on. The load is
								// queued on the event dispatch thread after the usual leave
								// confirmation.
								try {
									if (args.length == 1) {
										List<?> files = (List<?>) Class.forName("com.apple.eawt.AppEvent$OpenFilesEvent")
												.getMethod("getFiles").invoke(args[0]);
										if (null != files && files.size() == 1) {
											File file = (File) files.get(0);
											Log.info("Öffne Datei: " + file);
											SwingUtilities.invokeLater(() -> {
												if (instance.confirmLeavePanel() == -1) {
													return;
												}
												instance.loadFile(file);
											});
										}
									}
								} catch (Throwable t) {
									StringWriter writer = new StringWriter();
									t.printStackTrace(new PrintWriter(writer));
									Log.error("Kann OpenFilesEvent nicht verarbeiten", t);
								}
								return null;
							});
					setOpenFileHandler.invoke(application, openFilesHandler);
				} catch (Throwable t) {
					Log.error("Kann OpenFilesHandler nicht registrieren", t);
				}
				// The listener is registered last. Any failure in the outer block is silently
				// ignored.
				addApplicationListener.invoke(application, applicationListener);
			} catch (Exception e) {
			}
		}
	}

	public abstract void setSaveEnabled(boolean b);

	public abstract void setPrintEnabled(boolean b);

	/**
	 * Opens a form file from the product's PDF folder next to the jar. On Linux it searches for an
	 * external viewer executable instead of using the system opener.
	 */
	public final class SnapFormMenuItem extends JMenuItem {
		public SnapFormMenuItem(String text, final String filename, int mnemonic) {
			super(new CommandAction(text, null, text, null, mnemonic) {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The path is jar path + "PDF" + product code + separator + file name.
					String file = AppUtils.getJarPath() + "PDF" + AppUtils.getGlobals().getProductCode() + File.separator + filename;
					System.out.println("Öffne '" + file + "'");
					if (!AppUtils.isLinux()) {
						SystemCommands.open(file);
					} else {
						// Unter Linux wird der Snapform Viewer im PATH und in bekannten Ordnern gesucht
						try {
							// Candidates are the PATH entries, split on ':', followed by three
							// fixed folders. The search stops at the first folder that contains
							// the executable.
							String p = System.getenv().get("PATH");
							ArrayList<String> pathEntries = new ArrayList<String>();
							String[] entries = p.split(":");
							for (int i = 0; i < entries.length; i++) {
								pathEntries.add(entries[i]);
							}
							pathEntries.add("/opt/SnapFormViewer");
							pathEntries.add(System.getProperty("user.home") + "/SnapFormViewer");
							pathEntries.add(new File(AppUtils.getJarPath()
									+ "/../../SnapFormViewer/").getCanonicalPath());

							File snapFormViewerExecutableFile = null;
							for (int i = 0; i < pathEntries.size(); i++) {
								snapFormViewerExecutableFile = new File(
										pathEntries.get(i) + "/" + "Snapform Viewer");
								if (snapFormViewerExecutableFile.exists()) {
									break;
								}
							}

							if (snapFormViewerExecutableFile == null) {
								throw new Exception("Snapform Viewer nicht gefunden!");
							}

							System.out.println("Snapform Viewer = "
									+ snapFormViewerExecutableFile.getPath());

							Runtime.getRuntime().exec(
									new String[]{
											snapFormViewerExecutableFile.getPath(),
											file});
						}

						catch (Throwable t) {
							// Any failure to find or start the viewer ends in an error dialog
							// naming the file.
							System.err.println(t.getLocalizedMessage());
							MessageDialog
									.showError(
											"Datei konnte nicht geöffnet werden: "
													+ file
													+ "\nVerwenden Sie den 'Snapform Viewer', um die Datei zu öffnen.");
						}
					}
				}
			});
		}
	}

	/**
	 * Same path scheme as SnapFormMenuItem, but always opened through SystemCommands.open.
	 */
	public final class PdfMenuItem extends JMenuItem {
		public PdfMenuItem(String text, final String filename, int mnemonic) {
			super(new CommandAction(text, null, text, null, mnemonic) {
				@Override
				public void actionPerformed(ActionEvent e) {
					String file = AppUtils.getJarPath() + "PDF" + AppUtils.getGlobals().getProductCode() + File.separator + filename;
					System.out.println("Öffne '" + file + "'");
					SystemCommands.open(file);
				}
			});
		}
	}


	/**
	 * Opens the given path as is through the system opener.
	 */
	public final class OpenFileMenuItem extends JMenuItem {
		public OpenFileMenuItem(String text, final String file, int mnemonic) {
			super(new CommandAction(text, null, text, null, mnemonic) {
				@Override
				public void actionPerformed(ActionEvent e) {
					System.out.println("Öffne '" + file + "'");
					SystemCommands.open(file);
				}
			});
		}
	}

	/**
	 * Static accessor pair for lastPanelIndex. Nothing else in this class reads or writes that
	 * field.
	 */
	public static byte getLastPanelIndex() {
		return lastPanelIndex;
	}

	public static void setLastPanelIndex(byte panelIndex) {
		lastPanelIndex = panelIndex;
	}
}
