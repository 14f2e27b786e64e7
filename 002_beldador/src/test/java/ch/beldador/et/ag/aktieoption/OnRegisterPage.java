package ch.beldador.et.ag.aktieoption;

import org.junit.jupiter.api.BeforeEach;

import ch.beldador.compos.chooser.ImportChooser;
import ch.beldador.et.ag.unterjaehrig.WillkommenPage;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.SecuritiesList;
import ch.beldador.et.aargau.ProgramWindow;

/**
 * Tests, die in einer neuen Erklärung auf der Seite "Wertschriftenverzeichnis" beginnen, wie der Benutzer sie vom
 * Start aus aufruft.
 */
public abstract class OnRegisterPage {

	/** Was der Benutzer in den Dialogen tut */
	public interface Step {
		void run() throws Exception;
	}

	protected SecuritiesList list;
	protected SecuritiesTablePanel page;

	@BeforeEach
	protected void registerPage() throws Exception {
		ProgramWindow.start();
		TaxData.reset();
		// Read after reset, so it is the list of the fresh declaration.
		list = TaxData.AppContext.securities;
		ProgramWindow.show(1, WillkommenPage.class);
		page = ProgramWindow.show(SecuritiesTablePanelTest.PAGE, SecuritiesTablePanel.class);
	}

	/** "Neu" im Wertschriftenverzeichnis, Art wählen; der Benutzer bedient dann die Maske der Position. */
	protected void newPosition(String kind, Step steps) throws Exception {
		// The user runs on its own thread, started before the click, because the chooser opened by
		// importButton is modal and holds the clicking thread until it closes.
		Thread user = new Thread(() -> {
			try {
				SecuritiesTablePanelTest.user(ImportChooser.class, c -> {
					c.list.setSelectedValue(kind, false);
					c.btnOK.doClick();
				});
				steps.run();
			} catch (Exception e) {
				// This ends only the user thread; join does not rethrow, so a failed step shows up
				// in the test's later assertions.
				throw new IllegalStateException(e);
			}
		});
		user.start();
		page.importButton.doClick();
		user.join();
	}
}
