package ch.beldador.et.lib.dialogs;

import ch.beldador.et.ag.unterjaehrig.BedienungshinweisePage;
import ch.beldador.et.ag.unterjaehrig.BeispielePage;
import ch.beldador.et.ag.unterjaehrig.DeklarationspflichtPage;
import ch.beldador.et.ag.unterjaehrig.UnterjaehrigPanel;
import ch.beldador.et.ag.unterjaehrig.VersionCheckPage;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.errors.ErrorInfo;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.transfer.BelegHelper;
import ch.beldador.et.lib.wizard.WizardPage;
import ch.beldador.et.lib.wizard.WizardPageDefinition;
import ch.beldador.et.tax.utils.FileValidator;
import ch.beldador.et.tax.utils.TestApp;

import java.awt.Dimension;
import java.io.File;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Hauptfenster für die Tests, solange MainFrame nicht zum Build gehört: es liest und schreibt
 * Erklärungen wie MainFrame (FileValidator) und kennt die Seiten des Schritts "Start".
 */
public class TestFrame extends AbstractFraMain {

	private static final long serialVersionUID = 1L;

	boolean autoUpdate = false;

	/** Das Hauptfenster der Tests, mit den Seiten des Schritts "Start". */
	public static synchronized TestFrame start() throws Exception {
		TestApp.settings();
		if (instance == null) {
			PanelRegistry.panels.clear();
			page(1, WillkommenPage.class, "Willkommen");
			page(61, VersionCheckPage.class, "Versionsüberprüfung");
			page(2, BedienungshinweisePage.class, "Bedienungshinweise");
			page(3, BeispielePage.class, "Beispiele");
			page(60, UnterjaehrigPanel.class, "unterjährige Steuererklärung");
			page(4, DeklarationspflichtPage.class, "Deklarationspflicht");
			SwingUtilities.invokeAndWait(() -> instance = new TestFrame());
		}
		return (TestFrame) instance;
	}

	/**
	 * Zeigt die Seite, wie das Hauptfenster sie zeigt; eine Seite eines späteren Schritts wird dazu
	 * zuerst unter ihrer Kennung aus TaxDeclarationPages angemeldet.
	 */
	public static <T> T show(int pageId, Class<T> page) throws Exception {
		TestFrame frame = start();
		if (PanelRegistry.indexOf((short) pageId) < 0) {
			page(pageId, page.asSubclass(WizardPage.class), page.getSimpleName());
		}
		SwingUtilities.invokeAndWait(() -> frame.loadPanelById((short) pageId));
		return page.cast(AbstractFraMain.currentPanel);
	}

	private static void page(int id, Class<? extends WizardPage> page, String title) {
		PanelRegistry.panels.add(new WizardPageDefinition((short) id, (byte) 0, (byte) 0, (byte) 0, 0, page, title,
				new String[] {title}, new String[0], Collections.emptySet()));
	}

	public void setAutoUpdate(boolean enabled) {
		autoUpdate = enabled;
	}

	@Override public Dimension getScreenSize2() { return new Dimension(1280, 1024); }
	@Override public boolean isHistoryVisible() { return false; }
	@Override public boolean isAutoUpdateEnabled() { return autoUpdate; }
	@Override protected String getHelpLabel() { return "Hilfe"; }
	@Override protected void exportPdf() { }
	@Override public boolean hasUnsavedChanges() { return DataManager.savedFingerprint != DataManager.computeFingerprint(); }
	@Override public int confirmLeavePanel() { return 0; }
	@Override protected boolean writeFile(File file) { return new FileValidator().validate(file, (byte) 0); }
	@Override protected byte readFile(File file) { return FileValidator.getKind(file); }
	@Override protected short getStartPanel() { return 61; }
	@Override public boolean isFormView() { return false; }
	@Override public void setFormView(boolean activate) { }
	@Override public void setViewMode(char mode) { }
	@Override protected void clearPanelState() { TaxData.reset(); }
	@Override public void onFileLoaded() { }
	@Override protected String getStatusPrefix() { return null; }
	@Override protected String getStatusSuffix() { return null; }
	@Override public ImageIcon getAppIcon() { return null; }
	@Override public BelegHelper getBelegHelper() { return null; }
	@Override public ErrorInfo getUpdateErrorInfo() { return new ErrorInfo(); }
	@Override protected void onExampleModeChanged(boolean enabled) { }
	@Override protected void showHistory() { }
	@Override protected void printForm() { }
	@Override protected ActionSets createPanelForFile(File importFile) { return null; }
	@Override public void setSaveEnabled(boolean b) { }
	@Override public void setPrintEnabled(boolean b) { }
}
