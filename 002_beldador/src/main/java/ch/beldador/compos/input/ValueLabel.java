package ch.beldador.compos.input;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * Zeigt einen berechneten Wert, der nicht eingegeben wird, im Rahmen eines Eingabefeldes.
 */
public class ValueLabel extends JLabel
{
    private static final long serialVersionUID = 1L;

    public ValueLabel()
    {
        setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("TextField.border"),
                                                     BorderFactory.createEmptyBorder(0, 2, 0, 2)));
    }
}
