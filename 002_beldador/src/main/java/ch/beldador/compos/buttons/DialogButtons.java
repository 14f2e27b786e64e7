package ch.beldador.compos.buttons;

import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Schaltflächen der Dialoge.
 */
public class DialogButtons extends JButton
{
	private static final long serialVersionUID = 1L;

	public DialogButtons(String text)
	{
		super(text);
	}

	/** Schaltfläche ohne Text; Text und Icon setzt der Aufrufer */
	public DialogButtons()
	{
		super();
	}

	public DialogButtons(String text, javax.swing.Icon icon)
	{
		super(text, icon);
	}

	/** Schaltfläche, die den Befehl ausführt (Text, Tooltip und Kürzel aus dem Befehl) */
	public DialogButtons(Action action)
	{
		super(action);
	}

	/**
	 * Lädt ein Icon aus den Ressourcen des Programms.
	 *
	 * @param path Pfad der Bilddatei, z.B. "/ch/beldador/compos/reso/ok.gif"
	 * @return das Icon oder null, wenn die Datei fehlt
	 */
	public static ImageIcon loadIcon(String path)
	{
		URL url = DialogButtons.class.getClassLoader().getResource(path.replaceFirst("^/", ""));
		return url == null ? null : new ImageIcon(url);
	}

	/**
	 * Schaltfläche eines Meldungsdialogs; liefert beim Klick ihren Resultat-Code.
	 */
	public static class DialogButton extends JButton
	{
		private static final long serialVersionUID = 1L;

		public final int resultCode;
		/** Schliesst der Klick den Dialog? */
		public boolean closesDialog = true;

		public DialogButton(String text, int resultCode)
		{
			super(text);
			this.resultCode = resultCode;
			if (text.length() > 0) setMnemonic(Character.toUpperCase(text.charAt(0)));
		}

		public DialogButton(String text, int resultCode, String iconPath)
		{
			this(text, resultCode);
			setIcon(loadIcon(iconPath));
		}
	}

	/** Schaltfläche "OK" eines Meldungsdialogs (Resultat 1) */
	public static class OkButton extends DialogButton
	{
		private static final long serialVersionUID = 1L;

		public OkButton()
		{
			super("OK", 1, "/ch/beldador/compos/reso/ok.gif");
		}
	}

	/**
	 * Schaltfläche "OK" eines Datumsdialogs (Resultat 1): sie schliesst den Dialog nicht selbst, der
	 * Dialog schliesst sich erst mit einem gültigen Datum.
	 */
	public static class DateButton extends DialogButton
	{
		private static final long serialVersionUID = 1L;

		public DateButton()
		{
			super("OK", 1, "/ch/beldador/compos/reso/ok.gif");
			closesDialog = false;
		}
	}

	/** Schaltfläche "Abbrechen" eines Meldungsdialogs (Resultat -1) */
	public static class CancelButton extends DialogButton
	{
		private static final long serialVersionUID = 1L;

		public CancelButton()
		{
			super("Abbrechen", -1, "/ch/beldador/compos/reso/cancel.gif");
		}
	}

	/** Schaltfläche "Kursliste" einer Maske: sucht den Titel in der Kursliste */
	public static class KurslisteButton extends JButton
	{
		private static final long serialVersionUID = 1L;

		public KurslisteButton()
		{
			super("Kursliste");
		}
	}

	/** Schaltfläche "Ablehnen" (Resultat -1) */
	public static class RejectButton extends DialogButton
	{
		private static final long serialVersionUID = 1L;

		public RejectButton()
		{
			super("Ablehnen", -1, "/ch/beldador/compos/reso/cancel.gif");
		}
	}
}
