/*
 * Lets the user enter an IBAN in six text segments laid out left to right: five of four characters
 * and a last one of one character, treated as one value. The value is read by joining the segments
 * with single spaces. It is written by normalizing a string with TextFields.normalizeIban and
 * splitting the result back into six parts. Shared listeners on every segment move focus to the
 * next segment once four characters are typed, and validate the whole value when focus leaves the
 * panel. Ctrl+C and Ctrl+V copy or paste the whole IBAN instead of a single segment, and checkIban
 * accepts only values that normalize and start with "CH".
 */
package ch.beldador.compos.input;

import ch.beldador.compos.CompoLib.CharSets;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.TextFields;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.logging.Log;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Eingabefeld fuer eine IBAN, aufgeteilt in sechs Segmente.
 */
public final class IbanPanel extends JPanel implements Validatable, CharSets {

    /**
     * Validates the whole IBAN only when focus leaves the group of segments, so tabbing between
     * segments never raises the message.
     */
    private class FocusLossValidator extends FocusAdapter {
        @Override
        public void focusLost(FocusEvent e) {
            try {
                /* validation if focus moves outside this composite */
                if (AppUtils.containsIdentity(segments, e.getOppositeComponent())) return;
                // getIban always contains the four separating spaces, so an all-empty panel yields
                // "    ", and the trim is what keeps empty input from being reported.
                if (getIban().trim().length() > 0) checkIban(true);
            } catch (Exception exc) {
                // Any exception is logged here and not rethrown out of the focus event.
                Log.error("Exception in focusLost()", IbanPanel.class, exc);
            }
        }
    }
    
    /**
     * Moves focus to the next segment when a key release leaves a segment full with the caret at
     * its end.
     */
    private class AutoAdvanceKeyListener extends KeyAdapter {
        @Override
        public void keyReleased(KeyEvent e) {
            try {
                if (e.getComponent() == null) return;
                // The last segment has no successor; returning here also keeps segments[i + 1]
                // inside the array for the index found below.
                if (e.getComponent() == getLastSegment()) return;
                int i = AppUtils.indexOfObject(segments, e.getComponent());
                if (-1 == i) return;
                /* action keys (e.g. arrows) do not advance */
                if (e.isActionKey()) return;
                TextField f = (TextField) e.getComponent(); //cast safe (check above)
                // Advancing needs exactly four characters and a caret at position 4 with no
                // selection, so editing inside a full segment, e.g. with the caret at 2 in "CH23",
                // stays in that segment.
                if (f.getText().length() != 4) return;
                if ((f.getSelectionStart() != 4)  || (f.getSelectionEnd() != 4)) return;

                segments[i + 1].requestFocusInWindow();
            } catch (Exception exc) {
                Log.error("Exception in keyTyped()", IbanPanel.class, exc);
            }
        }
    }
    
    /**
     * Copies the complete IBAN, segments joined by spaces as getIban builds them; clipboard
     * failures are silently ignored.
     */
    private class CopyIbanAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                        new StringSelection(getIban()), 
                        null);

            } catch (Exception ex) {
                /*ignore*/
            }
        }
    }
    
    private class PasteIbanAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                // If the clipboard holds no text, getTransferData throws and the paste is dropped.
                String iban = cb.getContents(null).getTransferData(DataFlavor.stringFlavor).toString();
                // An IBAN that setIban rejects throws before any segment is written, so the fields
                // keep their previous content.
                setIban(iban);

            } catch (Exception ex) {
                /*ignore*/
            }
        }
    }
    
    /**
     * Five segments of four characters plus one single-character segment; every loop runs over
     * indexes 0 to segmentCount - 1.
     */
    private final int segmentCount = 6;
    private final IbanSegment[] segments = new IbanSegment[segmentCount];

    private IbanSegment getLastSegment() { return segments[segmentCount - 1]; }
    
    /**
     * Erzeugt die sechs Segmente (fuenf zu vier Zeichen, das letzte zu einem Zeichen).
     */
    public IbanPanel() {
        // One instance of each listener and action is shared by all six segments.
        FocusLossValidator focusLossValidator = new FocusLossValidator();
        AutoAdvanceKeyListener keyListener = new AutoAdvanceKeyListener();
        CopyIbanAction copyAction = new CopyIbanAction();
        PasteIbanAction pasteAction = new PasteIbanAction();

        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        for (int i = 0; i < segmentCount; ++i) {
            IbanSegment is = new IbanSegment();
            /* listen to and validate on focus lost */
            is.addFocusListener(focusLossValidator);
            /* forward to next field */
            is.addKeyListener(keyListener);
            /* allow alnum */
            is.setAllowedChars("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789");
            is.setKind((byte) 2);
            /* the last segment takes a single char */
            int len = i < (segmentCount - 1) ? 4 : 1;
            is.setMaxLength(len);
            // The column width is the pixel width of len + 2 zeros in the panel font: six zeros
            // for a four-character segment, three for the last one.
            is.setColumnWidth(getFontMetrics(getFont()).stringWidth("000000".substring(0, len + 2)));
            /* paste */
            is.getInputMap().put(KeyStroke.getKeyStroke("ctrl V"), "paste iban");
            is.getActionMap().put("paste iban", pasteAction);    
            /* copy */
            is.getInputMap().put(KeyStroke.getKeyStroke("ctrl C"), "copy iban");
            is.getActionMap().put("copy iban", copyAction);    
            
            this.add(is);
            segments[i] = is;
        }        
    }

    /**
     * Liest den Wert des Feldes aus.
     * 
     * @return die Segmente durch Leerzeichen getrennt, evtl. nicht normalisiert
     * @see TextFields#normalizeIban(String, StringBuffer)
     */
    public String getIban() {
        // Appends segments 0 to 4, each followed by one space, then the last segment, e.g. "CH23
        // 0900 0000 8752 3354 5" after fill; the text is returned exactly as typed.
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < segmentCount - 1; ++i  ) {
            buf.append(segments[i].getText());
            buf.append(" ");
        }
        buf.append(getLastSegment().getText());
        return buf.toString();
    }
    
    /**
     * Setzen des Wertes; null oder leer leert alle Segmente.
     * 
     * @param iban
     *            die zu setzende IBAN
     * @throws IllegalArgumentException wenn iban nicht normalisiert werden konnte
     * @see TextFields#normalizeIban(String, StringBuffer)
     */
    public void setIban(String iban) throws IllegalArgumentException {
        try {
            // Blank input clears every segment instead of being rejected.
            if (iban == null || iban.trim().length() == 0) {
                for (int i = 0; i < segmentCount; ++i) {
                    segments[i].clearValue();
                }
                return;
            }
            StringBuffer sb = new StringBuffer(32);
            // normalizeIban writes into sb; the code below expects that form to consist of six
            // space-separated groups matching the segments.
            boolean ok = TextFields.normalizeIban(iban, sb);
            if (!ok) throw new Exception();
            String[] values = ("" + sb).split(" ");
            // A normalized value that splits into any other number of groups is rejected before
            // any segment is changed.
            if (values.length != segmentCount)  throw new Exception();
            
            for (int i = 0; i < segmentCount; ++i) {
                segments[i].setText(values[i]);
            }
        } catch (Exception ex) {
            // Every failure, including exceptions thrown by normalizeIban itself, is reported as
            // IllegalArgumentException.
            throw new IllegalArgumentException("Keine g\u00fcltige IBAN.");
        }
    }

    /** 
     * @return true, wenn die eingegebene IBAN gueltig ist
     * @see TextFields#isValidIban(String)
     */
    public boolean isIbanValid() {
        return TextFields.isValidIban(getIban()); }

    /**
     * 
     * @param showMessage
     *            gesteuerte Anzeige der IBAN-Fehler-Meldung
     * @return true, wenn eine normalisierbare schweizerische IBAN erfasst ist
     * @see TextFields#normalizeIban(String, StringBuffer)
     */
    public boolean checkIban(boolean showMessage) {
        StringBuffer normalizedIban = new StringBuffer();
        String iban = getIban();
        // The length bound counts the four spaces getIban always inserts, so at least 17
        // characters must be entered before normalization is tried; a full panel gives 25.
        boolean ok = iban != null && iban.length() >= 21 && TextFields.normalizeIban(iban, normalizedIban);
        if (!ok) {
            if (showMessage) {
                new MessageDialog(
                        this,
                        "Ung\u00fcltige IBAN!\nBitte \u00fcberpr\u00fcfen Sie Ihre Eingabe.",
                        "Ung\u00fcltige Bankkontonummer", 4,
                        DialogListener.OK);
            }
            return false;
        }
        // The first two characters of the normalized form are taken as the country code; a
        // normalizable IBAN not starting with "CH" fails with its own message.
        String landCode = normalizedIban.substring(0, 2);
        if (!"CH".equals(landCode)) {
            if (showMessage) {
                new MessageDialog(
                        this,
                        "Es muss zwingend eine schweizerische IBAN"
                                + " erfasst werden."
                                + " (Beginnend mit \"CH\".)",
                        "Ung\u00fcltige Bankkontonummer",
                        4,
                        DialogListener.OK);
            }
            return false;
        }

        return true;
    }

    @Override
    public boolean hasValue() {
        // A partial or non-Swiss IBAN therefore counts as no value, and no dialog is shown.
        return checkIban(false);
    }

    @Override
    public boolean isClear() {
        for (int i = 0; i < segmentCount; ++i) if (!segments[i].isClear()) return false;
        return true;
    }

    @Override
    public void clearValue() {
        for (int i = 0; i < segmentCount; ++i) segments[i].clearValue();
    }

    @Override
    public void makeYellow() {
        for (int i = 0; i < segmentCount; ++i) segments[i].makeYellow();
    }

    @Override
    public void notYellow() {
        for (int i = 0; i < segmentCount; ++i) segments[i].notYellow();
    }
    
    @Override
    public String getText() {
        return getIban();
    }

    /**
     * Writes fixed sample text straight into the segments, without going through setIban and its
     * normalization.
     */
    @Override
    public void fill() {
        // Beispielwerte
        segments[0].setText("CH23");
        segments[1].setText("0900");
        segments[2].setText("0000");
        segments[3].setText("8752");
        segments[4].setText("3354");
        segments[5].setText("5");
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // Each segment gets the panel name plus its index, e.g. "iban" gives "iban.0" to "iban.5".
        for (int i = 0; i < segmentCount; ++i) segments[i].setName(name + "." + i);
    }

    @Override
    public boolean requestFocusInWindow() {
        try {
            Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // If a segment already owns focus, the request is declined with false, so focus is not
            // pulled back to the first segment.
            if (focusOwner != null) {
                for (int i = 0; i < segmentCount; ++i) {
                    if (focusOwner == segments[i]) return false;                
                }
            }
            // Otherwise focus goes to the first segment; any exception yields false.
            return segments[0].requestFocusInWindow(); 
        } catch (Exception e) {
            return false;
        }
    }
}
