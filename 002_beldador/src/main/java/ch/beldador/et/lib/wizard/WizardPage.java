package ch.beldador.et.lib.wizard;

/**
 * Eine Seite des Assistenten, wie sie eine {@link WizardPageDefinition} nennt.
 */
public interface WizardPage {
}
