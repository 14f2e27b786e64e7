package ch.beldador.et.ag.dividend;

/**
 * Darstellung der Valorennummer im Ausdruck des Wertschriftenverzeichnisses: die Ziffern in Dreiergruppen,
 * von rechts her durch Punkte getrennt (z.B. 1.234.567); der Umbruch in der schmalen Spalte erfolgt an den Punkten.
 */
final class ValorFormat
{
    private ValorFormat()
    {
    }

    /** @return die Nummer mit Punkten gruppiert; eine Nummer, die nicht nur aus Ziffern besteht, unverändert */
    static String formatValor(String valor)
    {
        if (!valor.matches("\\d+"))
        { return valor; }

        StringBuilder sb = new StringBuilder(valor);
        for (int i = sb.length() - 3; i > 0; i -= 3)
        { sb.insert(i, '.'); }
        return sb.toString();
    }
}
