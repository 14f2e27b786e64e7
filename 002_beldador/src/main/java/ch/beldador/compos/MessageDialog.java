package ch.beldador.compos;

import ch.beldador.compos.buttons.DialogButtons.DialogButton;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.TextField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ch.beldador.logging.Log;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.config.Globals;

/**
 * hwidDialog ist ein Modal Dialog zum Anzeigen von Daten.
 */
public class MessageDialog extends JDialog implements Dismissable, DialogListener
{
	private final JPanel buttonPanel;
	/**
	 * The value is -1 until a closing button or Escape sets it.
	 */
	protected int  result = -1;
    Vector<DialogButton>buttons = new Vector<>();
	protected final DialogButton[]options;
	public final JTextArea messageArea = new JTextArea();
	protected String  resultText = "";

	/**
	 * This is read once when the class is initialised. The show*Default methods instead read
	 * CompoLib.waitCursorOwner at each call.
	 */
	static Component defaultParent= CompoLib.waitCursorOwner;
    public Component parent= null;
    private static boolean autoClose=false;

    /**
	 *Konstruktor fuer den Dialog mit Button aus einer Array von DialogButton.
     * der Dialog wird sofort angezeigt!
     *
	 * @param titel 	Titel des Dialogs
	 * @param message	Text der Nachricht
	 * @param owner		Default parent
	 * @param option	Optionen
	 */
	public MessageDialog(final Component owner, final String message, final String titel, final int type, final DialogButton[] option)
	{
		this(owner,message,titel,type,option,true);
	}

	private static Window ownerWindow(Component owner)
	{
		try
		{
			Component comp=SwingUtilities.getRoot(owner);
			if(!(comp instanceof Window)){return null;}
			Window win= (Window)comp;

			return win;
		}catch (Exception exe)
		{	return null;	}
	}

	/**
	 * Konstruktor des Messagedialogs.
	 *
	 * @param titel 	Titel des Dialogs
	 * @param message	Text der Nachricht
	 * @param owner		Default parent
	 * @param option	Optionen
	 */
	public MessageDialog(final Component owner, final String message, final String titel,
						 final int type, final DialogButton[] option, boolean visible)
	{
		// The owner window must be known before super() runs. ownerWindow gives null if the root
		// is not a Window or lookup fails, and the dialog then has no owner.
		super(ownerWindow(owner));
		String lTitel = titel, lMessage = message;

		if (lTitel == null)	lTitel = "Fehler";

		if (lMessage== null)	lMessage = "Unbekannter Fehler";

		try
		{
			addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent event)
				{
					handleKey(event);
				}
			});
		} 
		catch (Exception ex)
		{
			System.out.println("Fehler bei addKeyListener();");
		}

		options = option;
		
		try
		{
			setModal(true);
			setTitle(lTitel);
			setName(lTitel);
			setResizable(false);
			
			//definiere groesse des Dialogs
			this.setSize(AppUtils.scaleInt(300), AppUtils.scaleInt(600));

			// Without an owner the dialog is centred over the shared default parent.
			if (owner == null)	parent= defaultParent;
			else				parent = owner;
		} 
		catch (Exception ex)
		{
			System.out.println("Fehler beim setzen einiger Parameter");
		}

		getContentPane().setLayout(new GridBagLayout());
		// Closing by the window frame disposes the dialog without setting a result, so it stays
		// -1.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);


		try
		{
			JLabel iconLabel = new JLabel();
			Icon icon=null;

			// Type 4 gives the error icon, 3 information, 1 question, and any other value the
			// warning icon. showWarning passes 2.
			switch (type)
			{
			case 4:
				icon= (Icon) UIManager.get("OptionPane.errorIcon");
				break;
			case 3:
				icon= (Icon) UIManager.get("OptionPane.informationIcon");
				break;
			case 1:
				icon = (Icon) UIManager.get("OptionPane.questionIcon");
				break;
			default:
				icon= (Icon) UIManager.get("OptionPane.warningIcon");
				break;
			}

			// Icons wider than 50 pixels are scaled down to 50. If the look and feel gives no
			// icon, the exception is logged and the dialog has no icon.
			if (icon.getIconWidth() > 50)
				icon= AppUtils.scaleIcon(icon, 50, this);

			iconLabel.setIcon(icon);
			GridBagConstraints cons = new GridBagConstraints();

			cons.gridheight = 2;
			cons.anchor = GridBagConstraints.NORTH;
			cons.insets = new Insets(15, 20, 10, 10);
			cons.gridy = 0;
			cons.gridx = 0;

			getContentPane().add(iconLabel, cons);
		} 
		catch (Exception ex)
		{
			Log.error("Fehler beim Laden des Icons",getClass(),ex);
		}

		// An empty message adds no message panel. A null message was already replaced above, so it
		// always shows text.
		if (lMessage.length() > 0) //**** Anzeige der Message ****
		{
			JPanel messagePanel = new JPanel();

			messagePanel.setLayout(new FlowLayout());
			GridBagConstraints cons = new GridBagConstraints();

			cons.insets = new Insets(10, 10, 10, 10);
			cons.fill = GridBagConstraints.BOTH;
			cons.anchor = GridBagConstraints.NORTHWEST;
			cons.weighty = 1;
			cons.weightx = 1;
			cons.gridy = 0;
			cons.gridx = 1;
			

			getContentPane().add(messagePanel, cons);
			messageArea.setLineWrap(true);
			messageArea.setWrapStyleWord(true);
			messageArea.setEditable(false);
			messageArea.setDoubleBuffered(true);
			messageArea.setMaximumSize(new Dimension(AppUtils.scaleInt(400),AppUtils.scaleInt(600)));
			messageArea.setMinimumSize(new Dimension(AppUtils.scaleInt(200),AppUtils.scaleInt(60)));
			messageArea.setText("Hallo Velo");
			messageArea.setText(lMessage);
			messageArea.setBackground(null);
			messageArea.setFocusable(false);
			messageArea.setSize(AppUtils.scaleInt(300), AppUtils.scaleInt(600));
			
			
			
			messagePanel.add(messageArea);
		}

		JSeparator sep1 = new JSeparator();
		GridBagConstraints seperatorConstraints = new GridBagConstraints();

		seperatorConstraints.gridwidth = 2;
		seperatorConstraints.weightx = 1;
		seperatorConstraints.insets = new Insets(0, 10, 0, 10);
		seperatorConstraints.fill = GridBagConstraints.HORIZONTAL;
		seperatorConstraints.gridy = 3;
		seperatorConstraints.gridx = 0;

		getContentPane().add(sep1, seperatorConstraints);

		buttonPanel = new JPanel();

		FlowLayout f = new FlowLayout();

		f.setHgap(10);
		f.setVgap(10);
		f.setAlignment(FlowLayout.RIGHT);
		buttonPanel.setLayout(f);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridx = 0;
		getContentPane().add(buttonPanel, gridBagConstraints);

		//**** action listener fuer alle erzeugten Buttons einsetzen
		final ActionListener l = new ActionListener()
		{
			// Only buttons with closesDialog get this listener. Other buttons leave the dialog
			// open and do not change the result.
			public void actionPerformed(ActionEvent actionevent)
			{
				result = ((DialogButton) actionevent.getSource()).resultCode;
				resultText = ((DialogButton) actionevent.getSource()).getText();
				setVisible(false);
				dispose();
			}
		};

		//**** Buttons einfuegen und ihnen den ActionListener zuweisen
		for (int i = 0; i < option.length; i++)
		{
			// A button that has no name gets one from its position, for example "Dialog.Button0".
			if (option[i].getName()==null)
				option[i].setName("Dialog.Button" + i);

			DialogButton b = option[i];
			// With a font scale below 1 the gap between icon and text shrinks to 1 pixel, and
			// otherwise it is 4.
			b.setIconTextGap(AppUtils.fontScale<1?1:4);

			buttonPanel.add(b);
			buttons.add(i,b);

			if (b.closesDialog) b.addActionListener(l);
		}

		// Groesse des Dialogs anpassen
		pack();
		setLocationRelativeTo(parent);

		// setVisible(true) on a modal dialog blocks until the dialog is hidden or disposed. So the
		// constructor returns only after a choice is made, and getResult() is final by then.
		if(visible)
		{
			if (SwingUtilities.isEventDispatchThread()) 
				setVisible(true);			
			else 
			{
				try 
				{
					// Off the event thread, invokeAndWait blocks the calling thread until the
					// dialog closes, so the result is still ready when the constructor returns.
					SwingUtilities.invokeAndWait(new Runnable()
					{
						public void run()
						{
							setVisible(true);
						}
					});
				} 
				catch (InterruptedException ex)
				{
					// If the wait is interrupted, the dialog may not have been answered, and
					// result can still be -1. The interrupt flag is set again so callers can see
					// it.
					Log.error("Prozess wurde unterbrochen. Letzte Meldung: " + lMessage,MessageDialog.class,ex);
					Thread.currentThread().interrupt();
				} 
				catch (InvocationTargetException ex) 
				{
					Log.fatal("FATALER FEHLER",MessageDialog.class,ex);
				}
			}
		}
	}

	/**
	 * Konstruktor des Messagedialogs.
	 *
	 * @param parent 	Parent
	 * @param message	Messagetext
	 * @param titel		Fenstertitel
	 * @param options	Optionen
	 */
	public MessageDialog(final Component parent, final String message,
			final String titel, final int type, final String[] options)
	{
		this(parent, message, titel, type, toButtons(options));
	}

	/**
	 * Konstruktor des Messagedialogs.
	 *
	 * @param parent 	Parent
	 * @param message	Messagetext
	 * @param titel		Fenstertitel
	 * @param options	Optionen
	 */
	public MessageDialog(final Component parent, final String message, final String titel,
						 final int type, final Object[] options)
	{
		this(parent, message, titel, type, toButtons(options));
	}

	/**
	 * Konvertiert Arrays von Strings oder DialogButtons in eine Array von DialogButtons.
	 *
	 * @param text Liste von Strings oder eine Liste von DialogButtons.
	 * @return Button Array
	 */
	static DialogButton[] toButtons(Object[] text)
	{
		// Only the array's runtime type counts. An Object[] that holds strings is neither String[]
		// nor DialogButton[], so it ends in the RuntimeException.
		DialogButton[] optionButtons;

		if (text instanceof String[])
		{
			// Each string becomes a button whose result code is its index. For {"A","B"}, A gives
			// 0 and B gives 1.
			optionButtons = new DialogButton[text.length];
			
			for (int i = 0; i < text.length; i++)			
				optionButtons[i]=new DialogButton((String)text[i],i);
			
			return optionButtons;
		}
		else if(text instanceof DialogButton[])
		{
			// A DialogButton array is used as it is. The constructor sets names and listeners on
			// these same button objects.
			return (DialogButton[])text;
		}

		throw new RuntimeException("options is not an Array of String or DialogButton");
	}
    
    /**
     * When autoClose is set, the dialog is never shown. The modal constructor then returns at
     * once, and the result stays -1 unless a caller clicks a button in code. So ask() and
     * confirm() answer false and askOpeningDate() answers false.
     */
    public void setVisible(boolean windowsOpen)
    {
    	if(autoClose)return;
    	super.setVisible(windowsOpen);
    }

	/**
	 * Resultat der Auswahl abholen.
	 *
	 * @return Nummer der gedrueckten Buttons
	 */
	public int getResult()
	{
		return result;
	}

	/**
	 * Resultat der Auswahl abholen.
	 *
	 * @return Name des gedrueckten Buttons
	 */
	public String getResultText()
	{
		return resultText;
	}

	/**
	 * Zeigt einen Modal Dialog.
	 *
	 * @param message	Anzuzeigende Meldung
	 * @param parent	Jenes Panel ueber dem das Popup erscheint
	 */
	public static void showNotice(final Component parent, final String message)
	{
		new MessageDialog(parent, message, "Hinweis", 3, OK);
	}

	/**
	 * Zeigt einen Modal Dialog.
	 *
	 * @param message	Anzuzeigende Meldung
	 */
	public static void showNoticeDefault(final String message)
	{
		new MessageDialog(CompoLib.waitCursorOwner, message, "Hinweis", 3, OK);
	}

	/**
	 * Zeigt einen Modal Dialog.
	 *
	 * @param message	Anzuzeigende Meldung
	 * @param titel		Text in der Titelzeile
	 */
	public static void showNoticeTitled(final String message, final String titel)
	{
		new MessageDialog(CompoLib.waitCursorOwner, message, titel, 3, OK);
	}

	/**
	 * Zeigt einen Modal Dialog.
	 *
	 * @param message	Anzuzeigende Meldung
	 */
	public static void showError(final String message)
	{
		new MessageDialog(CompoLib.waitCursorOwner, message, "Fehler", 4, OK);
	}

	/**
	 * Zeigt einen Modal Dialog mit einer Warnung.
	 *
	 * @param message	Anzuzeigende Meldung
	 */
	public static void showWarning(final String message)
	{
		new MessageDialog(CompoLib.waitCursorOwner, message, "Warnung", 2, OK);
	}

	/**
	 * Zeigt einen Modal Dialog mit einer Warnung.
	 *
	 * @param message	Anzuzeigende Meldung
	 * @param titel		Text in der Titelzeile
	 */
	public static void showWarning(final String message, final String titel)
	{
		new MessageDialog(CompoLib.waitCursorOwner, message, titel, 2, OK);
	}

	/**
	 * Zeigt einen Modal Dialog.
	 *
	 * @param message	Anzuzeigende Meldung
	 * @param titel		Text in der Titelzeile
	 */
	public static void showErrorTitled(final String message, final String titel)
	{
		new MessageDialog(CompoLib.waitCursorOwner, message, titel, 4, OK);
	}

	/**
	 * Zeigt einen Modal Dialog mit einem Link zu den haeufigen Fragen.
	 *
	 * @param s			Anzuzeigender String
	 */
	public static void showHelpDialog(final String s)
	{
		try
		{
			MessageDialog dlg = new MessageDialog(CompoLib.waitCursorOwner, s, "Fehler", 4, OK,false);
			
			Globals config = AppUtils.getGlobals();

			HelpLink help = new HelpLink("Häufige Fragen und Antworten zu EasyTax " + config.getVersionName());
			help.setUrl(config.getFaqUrl());
			
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.weightx = 0.8;
			gbc.gridwidth = 1;
			gbc.fill = GridBagConstraints.BOTH;
			// The help link goes into the free row 2, in the message column. The dialog was built
			// hidden, so it is packed again before it is shown.
			gbc.gridy = 2;
			gbc.gridx = 1;
			gbc.insets = new Insets(0,20,10,10);
			dlg.getContentPane().add(help, gbc);
			
			dlg.pack();
			dlg.setVisible(true);
		} 
		catch (Exception ex)
		{
			// Any failure while building the help dialog falls back to a plain error dialog with
			// the same text.
			showError(s);
		}
	}

	/**
	 * Zeigt einen Modal Dialog.
	 *
	 * @param s	Anzuzeigender String
	 */
	public static boolean confirm(final Component parent, final String s)
	{
		return ask(parent, s, "Bestätigung", 1);
	}

	/**
	 * Zeigt einen Frage Dialog mit JA/Nein Antworten.
	 *
	 * @param parent 	Parent
	 * @param s			Messagetext
	 * @param title		Fenstertitel
	 * @param type		Typ des Dialogs
	 */
	public static boolean ask(final Component parent, final String s, final String title, final int type)
	{
		// This is true only when the pressed button has result code 1. Escape, closing the window
		// or autoClose give -1 and so false.
		return new MessageDialog(parent, s, title, type, JA_NEIN).getResult() == 1;
	}

	/**
	 * Zeigt einen Frage Dialog mit JA/Nein Antworten.
	 *
	 * @param parent 	Parent
	 * @return True wenn Ja, sonst false.
	 */
	public static boolean confirmDiscard(final Component parent)
	{
		return confirm(parent, 
				"Beim Wechsel werden die erfassten Daten dieser Maske gelöscht!\n" +
				"Möchten Sie wechseln?");
	}
	
	/**
	 * Zeigt einen Frage Dialog mit JA/Nein Antworten.
	 *
	 * @return True wenn Ja, sonst false.
	 */
	public static boolean confirmDiscardDefault()
	{
		return confirmDiscard(defaultParent);
	}
	
	/**
	 * Zeigt einen Frage Dialog mit JA/Nein Antworten.
	 *
	 * @param parent 	Parent
	 * @return True wenn Ja, sonst false.
	 */
	public static boolean confirmHideFields(final Component parent)
	{
		return confirm(parent, 
				"Durch den Wechsel können Eingabefelder\n" +
				"ausgeblendet werden. Die darin erfassten\n" +
				"Daten werden gelöscht.\n" + 
				"Möchten Sie wechseln?");
	}
	
	/**
	 * Zeigt einen Frage Dialog mit JA/Nein Antworten.
	 *
	 * @return True wenn Ja, sonst false.
	 */
	public static boolean confirmHideFieldsDefault()
	{
		return confirmHideFields(defaultParent);
	}
	
	/**
	 * Zeigt einen Frage Dialog mit JA/Nein Antworten.
	 *
	 * @param parent 	Parent
	 * @return True wenn Ja, sonst false.
	 */
	public static boolean confirmClearFields(final Component parent)
	{
		return confirm(parent, 
				"Beim Wechsel werden die erfassten Daten\n" +
				"einzelner Felder gelöscht!\n" + 
				"Möchten Sie wechseln?");
	}

	/**
	 * Zeigt einen Frage Dialog mit JA/Nein Antworten.
	 *
	 * @return True wenn Ja, sonst false.
	 */
	public static boolean confirmClearFieldsDefault()
	{
		return confirmClearFields(defaultParent);
	}

	public static void showCopyableText(final Component parent, String message, final String text, final String titel, final int type)
	{
		final MessageDialog dlg = new MessageDialog(null, message, titel, type, OK,false);
		final TextField textField = new TextField();
		
		textField.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				// Plain typing is consumed, and the text is put back and selected after each key.
				// The field keeps its content, while Ctrl combinations such as copy still pass.
				if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0)
				{
					e.consume(); 
				}
				
				textField.setText(text);
				textField.selectAll();
			}
			
		});
		
		// Every mouse event selects the whole text again, so a copy always takes the full text.
		textField.addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent e)
			{
				textField.selectAll();
				
			}

			public void mousePressed(MouseEvent e)
			{
				textField.selectAll();
				
			}

			public void mouseReleased(MouseEvent e)
			{
				textField.selectAll();
				
			}

			public void mouseEntered(MouseEvent e)
			{
				textField.selectAll();
				
			}

			public void mouseExited(MouseEvent e)
			{
				textField.selectAll();
				
			}
			
		});
		
		textField.setText(text);
	
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.weightx = 0.8;
		gbc.gridwidth = 2;
		gbc.fill = GridBagConstraints.BOTH;
		// Row 2 is free in the constructor's grid. The icon takes rows 0–1, the message sits at
		// row 0, the separator at row 3 and the buttons at row 4. Extra parts go into row 2.
		gbc.gridy = 2;
		gbc.gridx = 0;
		gbc.insets = new Insets(0,10,10,10);
		
		dlg.getContentPane().add(textField, gbc);
		
		dlg.pack();
		
		textField.selectAll();
		
		dlg.setVisible(true);
	}
	
	/**
	 * Tastendruck im Dialog: Enter klickt den ersten Button, Escape bricht ab,
	 * sonst wird der Button mit passendem Mnemonic geklickt.
	 *
	 * @param event _KeyEvent
	 */
	public void handleKey(final KeyEvent event)
	{
		// Enter or Return clicks the first button in the order the options were given. This
		// expects the event source to be this dialog, which holds because the listener is added to
		// the dialog itself.
		if (event.getKeyChar() == '\n' || event.getKeyChar() == '\r') 	((AbstractButton) ((MessageDialog) event.getComponent()).buttons.get(0)).doClick();
		else if (event.getKeyChar() + 0 == 27)
		{
			result = -1;
			dispose();
		} 
		else 
		{
			if (event.getComponent() instanceof MessageDialog)
			{
				for (int i = 0; i < ((MessageDialog) event.getComponent()).buttons.size(); i++)
				{
					JButton button = ((MessageDialog) event.getComponent()).buttons.get(i);
					
					// Every button whose mnemonic equals the key code is clicked, not only the
					// first match.
					if (button.getMnemonic() == event.getKeyCode())
						button.doClick();
				}
			}
		}
	}

	//-------------------------------------------------------------------------
	// Some often needed dialogs
	//-------------------------------------------------------------------------

	/**
	 * Zeigt eine Meldung an, dass Mutation nicht möglich ist, da die Daten importiert wurden.
	 *
	 * @param parent 	Parent
	 */
	public static void showImportedWarning(final Component parent)
	{
		// This check runs only when assertions are enabled.
		assert (AppUtils.getGlobals().isActive());
		
		showNotice(parent, 
				   "Mutation nicht möglich, da die Daten aus der Kursliste " +
				   "übernommen wurden. Falls ein falscher Titel gewählt wurde, " +
				   "ist die Erfassung abzubrechen und in der Maske \"Wertschriften (Übersicht)\" " +
				   "mit \"Hinzufügen\" neu zu beginnen.");
	}

	/**
	 * Weist darauf hin, dass für eine neue Position das Eröffnungsdatum zu erfassen ist.
	 *
	 * @param parent 	Parent
	 * @return True wenn "Erfassen" gewählt wurde, sonst false.
	 */
	public static boolean askOpeningDate(final Component parent)
	{
		DialogButton[] options = {
				new DialogButton("Weiter", 1, "/ch/beldador/compos/reso/ok.gif"), 
				new DialogButton("Erfassen", 2, "/ch/beldador/compos/reso/cancel.gif")
			};

		int answer = (new MessageDialog(parent, 
				 	  "Falls diese Position neu ist, bitte Eröffnungsdatum " +
				 	  "erfassen.", 
				      "Hinweis", 3, options)).getResult();
		
		// "Erfassen" carries result code 2, and "Weiter" carries 1.
		return answer == 2;
	}

    /**
     * This switch may only be set while Java assertions are enabled. Otherwise it throws
     * IllegalStateException and the flag stays unchanged.
     */
    public static void setAutoClose(boolean autoClose)
    {
		if (AppUtils.isAssertionsEnabled())
    	{
    		MessageDialog.autoClose = autoClose;
    	} 
    	else
    	{
    		throw new IllegalStateException("HwidDialog.autoclose ist nur während JUnit-Tests erlaubt!");
    	}
    }

    public static boolean isAutoClose()
    {
    	return autoClose;
    }

}
