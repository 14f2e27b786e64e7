package ch.beldador.et.aargau;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.lib.dialogs.LaunchArgs;
import ch.beldador.et.lib.form.ElementRegistry;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.tax.utils.TaxDeclarationPages;

import javax.swing.SwingUtilities;

/**
 * Start des Programms: {@code [-offline] [-kursliste=<Datei>] [<Datei>|neu]}.
 */
public final class EasyTaxAG {

	private EasyTaxAG() {
	}

	public static void main(String[] args) {
		new AppSettings(args);
		if (System.getProperty("install4j.appVersion") == null) // setzt sonst der Starter von install4j
			System.setProperty("install4j.appVersion", AppSettings.instance.getVersion().toString());
		LaunchArgs.parse(args);
		new TaxDeclarationPages().register();
		TaxData.reset(); // baut die Tabelle der Formularpositionen, die die Formulare lesen
		new ElementRegistry();
		SwingUtilities.invokeLater(MainFrame::createInstance);
	}
}
