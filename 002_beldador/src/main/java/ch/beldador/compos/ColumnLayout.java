package ch.beldador.compos;

import java.awt.GridLayout;

/**
 * Ordnet die Komponenten untereinander in einer Spalte an (z.B. Optionen einer Auswahl).
 */
public class ColumnLayout extends GridLayout
{
	private static final long serialVersionUID = 1L;

	/** @param gap Abstand zwischen den Zeilen in Pixeln */
	public ColumnLayout(int gap)
	{
		super(0, 1, 0, gap);
	}
}
