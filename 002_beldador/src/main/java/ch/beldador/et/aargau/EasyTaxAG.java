package ch.beldador.et.aargau;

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
		LaunchArgs.parse(args);
		new TaxDeclarationPages().register();
		new ElementRegistry();
		SwingUtilities.invokeLater(MainFrame::createInstance);
	}
}
