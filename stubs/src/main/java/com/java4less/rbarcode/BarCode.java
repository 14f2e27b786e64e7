// Stand-in for java4less' RBarcode BarCode (java4less is not served): a component that draws the
// bars of its code; encoding the bars is handed on to ZXing (Maven Central). Only barType 13
// (CODE128, the receipt's barcode) is known; the check character of Code 128 is always added.
package com.java4less.rbarcode;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

public class BarCode extends Canvas {

    private static final long serialVersionUID = 1L;

    /** Code 128 (barType) */
    public static final int CODE128 = 13;

    /** Art des Strichcodes */
    public int barType = CODE128;
    /** zu codierender Text */
    public String code = "";
    /** Höhe der Striche in cm */
    public double barHeightCM = 1;
    /** Prüfzeichen anhängen (bei Code 128 immer) */
    public boolean checkCharacter = true;
    /** Bildpunkte je cm */
    public int resolution = 38;

    /** Zeichnet die Striche links oben in die Fläche der Komponente (weisser Hintergrund). */
    @Override
    public void paint(Graphics g) {
        if (barType != CODE128) {
            throw new IllegalArgumentException("Strichcode-Art nicht unterstützt: " + barType);
        }
        int width = getWidth();
        int height = getHeight();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, width, 1);
        int barHeight = Math.min(height, (int) Math.round(barHeightCM * resolution));
        g.setColor(Color.BLACK);
        for (int x = 0; x < bars.getWidth(); x++) {
            if (bars.get(x, 0)) {
                g.fillRect(x, 0, 1, barHeight);
            }
        }
    }
}
