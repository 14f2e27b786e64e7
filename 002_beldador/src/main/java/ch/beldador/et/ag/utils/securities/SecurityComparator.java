package ch.beldador.et.ag.utils.securities;

import ch.beldador.et.ag.utils.securities.positions.Security;

import java.util.Comparator;

/**
 * Ordnet die Positionen nach den Abschnitten des Wertschriftenverzeichnisses: zuerst die Positionen des
 * ersten Abschnitts in dessen Reihenfolge, dann die des zweiten usw.; Positionen ohne Abschnitt am Schluss.
 */
public class SecurityComparator implements Comparator<Security> {

  private final Security[][] sections;
  /** kleines Wertschriftenverzeichnis: ohne den Abschnitt der qualifizierten Beteiligungen */
  private final boolean small;

  public SecurityComparator(Security[][] sections, boolean small) {
    this.sections = sections;
    this.small = small;
  }

  @Override
  public int compare(Security a, Security b) {
    return Integer.compare(rank(a), rank(b));
  }

  private int rank(Security position) {
    int offset = 0;
    int count = small ? Math.min(3, sections.length) : sections.length;
    for (int i = 0; i < count; i++) {
      for (int j = 0; j < sections[i].length; j++) {
        if (sections[i][j] == position) {
          return offset + j;
        }
      }
      offset += sections[i].length;
    }
    return Integer.MAX_VALUE;
  }
}
