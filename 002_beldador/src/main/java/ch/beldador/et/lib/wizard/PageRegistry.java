package ch.beldador.et.lib.wizard;

import ch.beldador.et.lib.form.CodeDefinition;
import ch.beldador.et.lib.panels.PanelRegistry;
import ch.beldador.et.lib.transfer.veredler.BelegSituation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Liste der Seiten eines Assistenten; {@link #register()} macht sie zu den Seiten des Hauptfensters
 * ({@link PanelRegistry#panels}).
 */
public abstract class PageRegistry {

	/** die Seiten in ihrer Reihenfolge */
	protected final List<WizardPageDefinition> pages = new ArrayList<>();

	/** Erzeugt die Seiten ({@link #pages}). */
	protected abstract void createPages();

	/** @return die Namen der Schritte, Index = {@link WizardPageDefinition#stepId} */
	public abstract String[] getStepNames();

	/** Erzeugt die Seiten und meldet sie beim Hauptfenster an. */
	public final void register() {
		pages.clear();
		createPages();
		PanelRegistry.panels.clear();
		PanelRegistry.panels.addAll(pages);
		PanelRegistry.visited.clear();
		PanelRegistry.incomplete.clear();
	}

	/** @return die Werte als Texte (Überschriften, Formularcodes) */
	protected static String[] asStrings(Object... values) {
		return Arrays.stream(values).map(String::valueOf).toArray(String[]::new);
	}

	/** @return die Codes der Formularpositionen */
	protected static String[] formCodes(CodeDefinition[] positions) {
		return Arrays.stream(positions).map(CodeDefinition::getCode).toArray(String[]::new);
	}

	/** @return die Belegsituationen als Menge */
	protected static Set<BelegSituation> situationSet(BelegSituation[] situations) {
		return new LinkedHashSet<>(Arrays.asList(situations));
	}
}
