/*
 * Builds a Swing form for editing one Position record that describes a Grabfonds account: account
 * number and type, bank name and place, number and kind of graves, balance and gross income.
 * einrichten runs first. For a new record, or one carried over from the previous year, it asks a
 * yes/no question, may remove the carried-over entry from the shared TaxData.AppContext.securities
 * list, and then loads the record into the fields. abrechnen validates every input, rejects a
 * gross income of 200 or less, and writes the field values back into the same record. An
 * InputVerifier on the account number checks its format only while the account type combo has id
 * 2, and changing that combo runs the check again.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.CompoLib;
import ch.beldador.compos.Item;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.compos.buttons.DialogButtons;
import ch.beldador.compos.dialog.DialogListener;
import ch.beldador.compos.input.NumField;
import ch.beldador.compos.input.TextField;
import ch.beldador.compos.TextFields;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.et.tax.utils.Steueroptionen;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.securities.positions.Position;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.lib.dialogs.DetailPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

/**
 * Edits the Position held in the inherited record field. einrichten casts parentWin to
 * DetailDialog, so this panel must be hosted by a DetailDialog or that cast fails.
 */
public class GrabfondsPanel extends DetailPanel<Position>
  {
  /**
   * Kept as fields so alignSizes can copy kontoLabel's preferred size onto anzahlLabel and
   * saldoLabel.
   */
  private final JLabel kontoLabel;
  private final JLabel saldoLabel;
  private final JLabel anzahlLabel;

  /**
   * All inputs except verrechnungssteuerBox are listed in abrechnen's Validatable array, so each
   * of them must implement Validatable.
   */
  protected final TextField kontoNummer;
  protected final IdComboBox kontoBezeichnung;
  protected final TextField bankName;
  protected final TextField bankOrt;
  protected final NumField grabAnzahl;
  protected final IdComboBox grabArt;
  protected final NumField saldo;
  protected final NumField bruttoertrag;
  protected final JCheckBox  verrechnungssteuerBox;

  /**
   * Empty panels that only fill grid cells; spacerPanel1 and spacerPanel2 carry weightx 1 so extra
   * row width goes to them and the fields keep their preferred width at the left.
   */
  private final JPanel       spacerPanel1 = new JPanel(  );
  private final JPanel       spacerPanel2 = new JPanel(  );
  private final JPanel       buttonPanel  = new JPanel(  );
  private final JPanel       spacerPanel3 = new JPanel(  );
  private final JPanel       spacerPanel4 = new JPanel(  );
  private final JPanel       grabPanel    = new JPanel(  );

  /**
   * Shared tooltip for every input except bruttoertrag, which gets its own tooltip below.
   */
  private static final String TOOLTIP_TEXT =
    "Bestand und Ertrag werden in der Rubrik B steuerlich neutralisiert";

  /**
   * Stacks three titled blocks in rows 0 to 2 of this panel. An empty panel with weighty 1 in row
   * 3 takes up any spare height, so the blocks stay at the top.
   */
  public GrabfondsPanel( Object pFrame )
    {
    super( pFrame );

    setLayout( new GridBagLayout(  ) );

    JPanel       kontoPanel = new JPanel(  );
    GridBagConstraints gbc;
    kontoPanel.setBorder( createTitledBorder( ));
    kontoPanel.setLayout( new GridBagLayout(  ) );

    gbc = new GridBagConstraints(  );
    // The bottom inset of 8 separates this block from the next; the saldo block has no such inset
    // because nothing follows it.
    gbc.insets = new Insets( 0, 0, 8, 0 );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 0;
    gbc.gridx = 0;
    add( kontoPanel, gbc );

    this.kontoLabel = new JLabel(  );
    gbc = new GridBagConstraints(  );
    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.ipadx = 10;
    gbc.anchor = GridBagConstraints.WEST;
    kontoPanel.add( kontoLabel, gbc );
    kontoLabel.setText( "Konto-Nr. / Bezeichnung" );


    kontoNummer = new TextField(  );
    kontoNummer.setLength( 15 );
    gbc = new GridBagConstraints(  );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.gridy = 0;
    gbc.gridx = 1;
    kontoPanel.add( kontoNummer, gbc );
    // Swing calls verify when focus tries to leave the field; a false result keeps focus in
    // kontoNummer until the input is fixed or cleared.
    kontoNummer.setInputVerifier( new InputCheckVerifier());

    kontoBezeichnung = new IdComboBox(  );
    gbc = new GridBagConstraints(  );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.weightx = 0.7;
    gbc.gridy = 0;
    gbc.gridx = 2;
    kontoPanel.add( kontoBezeichnung, gbc );

    JLabel       stLabel = new JLabel(  );
    stLabel.setText( "Name der Bank / Ort" );
    gbc = new GridBagConstraints(  );
    gbc.anchor = GridBagConstraints.WEST;
    gbc.ipadx = 10;
    gbc.gridy = 1;
    gbc.gridx = 0;
    kontoPanel.add( stLabel, gbc );

    bankName = new TextField(  );
    bankName.setLength( 30 );
    gbc = new GridBagConstraints(  );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 1;
    gbc.gridx = 1;
    kontoPanel.add( bankName, gbc );

    bankOrt = new TextField(  );
    bankOrt.setLength( 30 );
    gbc = new GridBagConstraints(  );
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 1;
    gbc.gridx = 2;
    gbc.fill = java.awt.GridBagConstraints.HORIZONTAL;
    kontoPanel.add( bankOrt, gbc );

    JPanel       grabanzPanel = new JPanel(  );
    grabanzPanel.setBorder( createTitledBorder( ));
    grabanzPanel.setLayout( new GridBagLayout(  ) );

    gbc = new GridBagConstraints(  );
    gbc.insets = new Insets( 0, 0, 8, 0 );
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 1;
    gbc.gridx = 0;
    add( grabanzPanel, gbc );

    this.anzahlLabel = new JLabel(  );
    gbc = new GridBagConstraints(  );
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.ipadx = 10;
    grabanzPanel.add( anzahlLabel, gbc );
    anzahlLabel.setText( "Anzahl Gr\u00e4ber" );

    grabAnzahl = new NumField(  );
    grabAnzahl.setLength( 1 );
    grabAnzahl.setMin( 0 );
    gbc = new GridBagConstraints(  );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 0;
    gbc.gridx = 1;
    grabanzPanel.add( grabAnzahl, gbc );

    // filler1 is built here but used only after grabPanel is added. grabPanel (gridx 2) and
    // spacerPanel1 (gridx 3) each have weightx 1, so they split the row's extra width evenly.
    GridBagConstraints filler1 = new GridBagConstraints(  );
    filler1.weightx = 1;
    filler1.gridy = 0;
    filler1.gridx = 3;

    GridBagConstraints filler2 = new GridBagConstraints(  );
    filler2.fill = GridBagConstraints.HORIZONTAL;
    filler2.weightx = 1;
    filler2.gridy = 0;
    filler2.gridx = 2;
    grabanzPanel.add( grabPanel, filler2 );
    grabPanel.setLayout( new GridBagLayout(  ) );

    grabanzPanel.add( spacerPanel1, filler1 );
    spacerPanel1.setLayout( new GridBagLayout(  ) );

    JLabel       grabLabel = new JLabel(  );
    gbc = new GridBagConstraints(  );
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 1;
    gbc.gridx = 0;
    grabanzPanel.add( grabLabel, gbc );
    grabLabel.setText( "Grabart" );

    grabArt = new IdComboBox(  );
    gbc = new GridBagConstraints(  );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 1;
    gbc.gridx = 1;
    grabanzPanel.add( grabArt, gbc );

    // Dritter Block (Saldo, Ertrag, VST)

    JPanel       saldoPanel = new JPanel(  );
    saldoPanel.setBorder( createTitledBorder( ));
    saldoPanel.setLayout( new GridBagLayout(  ) );

    gbc = new GridBagConstraints(  );
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 2;
    gbc.gridx = 0;
    add( saldoPanel, gbc );

    this.saldoLabel = new JLabel(  );
    gbc = new GridBagConstraints(  );
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.ipadx = 10;
    saldoPanel.add( saldoLabel, gbc );
    // The reference date is read once, when the panel is built, so the label does not follow later
    // changes to that setting.
    saldoLabel.setText( "Saldo " + TaxData.AppSettings.getReferenceDate(  ));

    // saldo takes whole numbers from 0 to 99999999. bruttoertrag below has the same range but
    // allows 2 decimals.
    saldo = new NumField(  );
    saldo.setLength( 8 );
    saldo.setMin( 0 );
    saldo.setMax( 99999999 );
    gbc = new GridBagConstraints(  );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridx = 1;
    gbc.gridy = 0;
    saldoPanel.add( saldo, gbc );

    gbc = new GridBagConstraints(  );
    gbc.weightx   = 1.0;
    gbc.gridy     = 0;
    gbc.gridx     = 3;
    saldoPanel.add( spacerPanel2, gbc );
    spacerPanel2.setLayout( new GridBagLayout(  ) );

    JLabel       brutto = new JLabel(  );
    gbc = new GridBagConstraints(  );
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 1;
    gbc.gridx = 0;
    saldoPanel.add( brutto, gbc );
    brutto.setText( "Bruttoertrag" );

    bruttoertrag = new NumField(  );
    bruttoertrag.setMax( 99999999 );
    bruttoertrag.setDecimals( 2 );
    bruttoertrag.setMin( 0 );
    bruttoertrag.setMax( 99999999 );
    bruttoertrag.setToolTipText( "Bitte Zinsbescheinigung beilegen" );
    gbc = new GridBagConstraints(  );
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridy = 1;
    gbc.gridx = 1;
    saldoPanel.add( bruttoertrag, gbc );

    gbc = new GridBagConstraints(  );
    gbc.gridy     = 2;
    gbc.gridx     = 0;
    saldoPanel.add( spacerPanel4, gbc );
    spacerPanel4.setLayout( new GridBagLayout() );


    verrechnungssteuerBox = new JCheckBox(  );
    verrechnungssteuerBox.setText( "Mit Verrechnungssteuerabzug" );
    gbc = new GridBagConstraints(  );
    gbc.weightx   = 0;
    gbc.ipady     = 8;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = 3;
    gbc.gridy = 3;
    gbc.gridx = 0;

    // Filler for row 3; weighty 1 makes it take up all remaining vertical space.
    final JPanel panel = new JPanel(  );

    gbc = new GridBagConstraints(  );
    gbc.weighty = 1;
    gbc.gridy = 3;
    gbc.gridx = 0;
    add( panel, gbc );

    // The ids in this list are what isSpecialKonto compares and what abrechnen stores, cast to
    // byte, as the account type.
    kontoBezeichnung.setList( Steueroptionen.KONTOARTEN );
    // The verifier's result depends on the selected type, so a type change rechecks the number
    // already typed. For example, switching to id 2 while the number is invalid shows the message
    // and puts focus back on kontoNummer.
    kontoBezeichnung.addActionListener( new ActionListener(  )
      {
      @Override
      public void actionPerformed( ActionEvent e )
        {
        if ( !kontoNummer.getInputVerifier().verify( kontoNummer ))
          kontoNummer.requestFocusInWindow();
        }
      } );

    gbc = new GridBagConstraints(  );
    gbc.gridy     = 2;
    gbc.gridx     = 0;
    kontoPanel.add( buttonPanel, gbc );
    buttonPanel.setLayout( new GridBagLayout(  ) );

    grabArt.setList( Steueroptionen.GRABARTEN );

    gbc = new GridBagConstraints(  );
    gbc.gridy     = 2;
    gbc.gridx     = 0;
    grabanzPanel.add( spacerPanel3, gbc );
    spacerPanel3.setLayout( new GridBagLayout(  ) );

    kontoNummer.setToolTipText( TOOLTIP_TEXT );
    kontoBezeichnung.setToolTipText( TOOLTIP_TEXT );
    bankName.setToolTipText( TOOLTIP_TEXT );
    bankOrt.setToolTipText( TOOLTIP_TEXT );
    grabAnzahl.setToolTipText( TOOLTIP_TEXT );
    grabArt.setToolTipText( TOOLTIP_TEXT );
    saldo.setToolTipText( TOOLTIP_TEXT );
    verrechnungssteuerBox.setToolTipText( TOOLTIP_TEXT );
    }

  // Checks the account number only for account type 2
  final class InputCheckVerifier extends InputVerifier
    {
    /**
     * Passes when the field is clear, when the type id is not 2, or when the text is empty; fails
     * only for non-empty text that TextFields.isValidAccount rejects. It casts the component to
     * both Validatable and JTextComponent, so it only suits fields that are both, such as
     * TextField.
     */
    @Override
    public boolean verify( JComponent component )
      {
      if ( !((Validatable)component).isClear())
        if ( isSpecialKonto())
          {
          String        value = ((JTextComponent)component).getText();

          if ( !AppUtils.isNullOrEmpty(  value ) && !TextFields.isValidAccount( value ))
            {
            new MessageDialog( component,
              "Bitte \u00fcberpr\u00fcfen Sie Ihre Eingabe.",
              "Ung\u00fcltige Eingabe", 4, DialogListener.OK );
            return false;
            }
          }
      return true;
      }
    }

  /**
   * Compares against the id from KONTOARTEN, not against the position of the entry in the list.
   */
  boolean isSpecialKonto()
    {
    return kontoBezeichnung.getSelectedId()==2;
    }

  /**
   * Meant to be used in two passes. With determineWidth true it returns the widest label text
   * found in container and all nested JPanels. With false it sets every such label to that width
   * and a height of 30. Example: labels 80 and 120 wide return 120, and the second pass gives each
   * label 120 x 30.
   */
  protected int alignLabels( final Container container, int maxWidth, boolean determineWidth )
    {
    // In the measuring pass size stays null and is never read.
    Dimension size = determineWidth ? null : new Dimension( maxWidth, 30 );

    for ( int i=0; i < container.getComponentCount(); i++ )
      {
      Component c = container.getComponent( i );
      if ( c instanceof JLabel )
        {
        if ( determineWidth )
          maxWidth = Math.max( maxWidth, CompoLib.getTextWidth( c, ((JLabel)c).getText()) );
        else
          ((JComponent)c).setPreferredSize( size );
        }
      else if ( c instanceof JPanel )
        maxWidth = Math.max( maxWidth, alignLabels( (JPanel)c, maxWidth, determineWidth ));
      }

    return maxWidth;
    }

  /**
   * Gives grabAnzahl the size of bruttoertrag, so the two number fields line up. Gives the first
   * label of each block kontoLabel's size, so the column of inputs starts at the same x in all
   * three blocks. smartPack then repacks the panel.
   */
  protected void alignSizes()
    {
    grabAnzahl.setPreferredSize( bruttoertrag.getPreferredSize());

    final Dimension size = kontoLabel.getPreferredSize();
    anzahlLabel.setPreferredSize( size );
    saldoLabel.setPreferredSize( size );
    smartPack();
    }

  @Override
  public void einrichten( )
    {
    helpNr = 145;

    final Position position = this.record;
    final DetailDialog parent = (DetailDialog)parentWin;

    final String text = "Die Erfassung von Grabfonds dient nur zur R\u00fcckforderung der Verrechnungssteuer. " +
      "Da auf Zinsen bis und mit CHF 200.00 keine Verrechnungssteuer erhoben wird, " +
      "ist eine Erfassung in den meisten F\u00e4llen nicht n\u00f6tig. Eine R\u00fcckerstattung " +
      "erfolgt nur aufgrund eines entsprechenden Bankbeleges.\r\n\r\n" +
      "Wurden gem\u00e4ss Ihrem Bankbeleg Verrechnungssteuern belastet?\r\n" +
      "Falls nein erfolgt keine Erfassung resp. ein aus dem Vorjahr \u00fcbernommener Grabfonds wird gel\u00f6scht.";
    // Stays null for an existing record not carried over from the previous year; then no question
    // is asked and the fields load directly.
    DialogButtons.DialogButton[]  buttons = null;

    // New records get Ja (1) and Nein (0); carried-over records get Ja (1) and Nein (Löschen)
    // (-2).
    if ( parent.isNew )
      buttons = new DialogButtons.DialogButton[] { new DialogButtons.DialogButton( "Ja",1, "/ch/beldador/compos/reso/ok.gif"),new DialogButtons.DialogButton( "Nein",0, "/ch/beldador/compos/reso/nein.gif") };
    else if ( position.isFromPreviousYear() )
      buttons = new DialogButtons.DialogButton[] { new DialogButtons.DialogButton( "Ja",1, "/ch/beldador/compos/reso/ok.gif"),new DialogButtons.DialogButton( "Nein (L\u00f6schen)",-2, "/ch/beldador/compos/reso/del.gif") };

    if ( buttons != null )
      {
      // getResult is read right after setVisible, so this code relies on the dialog blocking until
      // the user answers.
      final MessageDialog dialog = new MessageDialog( this, text, "Grabfonds", 3, buttons, false );
      dialog.setVisible( true );

      // -2: delete the position taken over from the previous year
      if ( dialog.getResult() == -2 )
        {
        // Removes from the shared securities list the entry whose index equals this position's
        // index, matched by Security.index.
        for ( int loop = 0; loop < TaxData.AppContext.securities.size(); loop++ )
          if ( ((Security)TaxData.AppContext.securities.get( loop )).index == position.index )
            TaxData.AppContext.securities.remove( TaxData.AppContext.securities.get( loop ) );
        }

      // Any result below 1 (Nein with 0, or delete with -2) marks the dialog result false and
      // returns before any field is loaded.
      if ( dialog.getResult() < 1 )
        {
        parent.result = false;
        return;
        }
      }

    // Run again after loading, so the sizes are based on the fields as they look with their
    // values.
    alignSizes();

    // findById returns null for a stored id that is not in the list; the combo text is then left
    // as it is.
    Item item = Steueroptionen.KONTOARTEN.findById( position.getKontoArt() );
    if ( item != null )
      kontoBezeichnung.setText( item.toString() );
    kontoNummer.setText( position.getKontoNummer() );
    bankName.setText( position.getBankName() );
    bankOrt.setText( position.getBankOrt() );
    grabAnzahl.setValue( position.getGrabAnzahl() );
    item = Steueroptionen.GRABARTEN.findById( position.getGrabArt() );
    if ( item != null )
      grabArt.setText( item.toString() );
    saldo.setValue( position.getSaldo() );
    bruttoertrag.setValue( position.getBruttoertrag() );
    // The checkbox shows isForeign but is hidden right away, and abrechnen never writes it back.
    verrechnungssteuerBox.setSelected( position.isForeign() );
    verrechnungssteuerBox.setVisible( false );

    alignSizes();
    }

  @Override
  public boolean abrechnen()
    {
    // The checkbox is not validated; validation covers only the eight text, number and combo
    // inputs.
    Validatable[]   validatable = { kontoNummer, kontoBezeichnung, bankName, bankOrt, grabAnzahl, grabArt, saldo, bruttoertrag, };

    if ( !( new FormValidator( validatable).validate()))
      return false;
    else if ( bruttoertrag.getValue() <= 200 )
      {
      MessageDialog.showNotice( this, "Ohne Verrechnungssteueranspruch kann der Grabfonds nicht erfasst werden." );
      return false;
      }
    else
      {
      final Position position = this.record;
      position.setKontoNummer( kontoNummer.getText() );
      // Combo ids are narrowed to byte, so ids above 127 would wrap around.
      position.setKontoArt( (byte)kontoBezeichnung.getSelectedId());
      position.setBankName( bankName.getText() );
      position.setBankOrt( bankOrt.getText() );
      // The grave count is stored as a long value, while saldo and bruttoertrag go through
      // getValue.
      position.setGrabAnzahl( grabAnzahl.getLongValue() );
      position.setGrabArt( (byte)grabArt.getSelectedId() );
      position.setSaldo( saldo.getValue() );
      position.setBruttoertrag( bruttoertrag.getValue() );
      }
    return true;
    }

  @Override
  public void setNames()
    {
    // Names each component with the prefix "Grabfonds." (for example bankName becomes
    // "Grabfonds.Bank.Name"); the panel itself is named just "Grabfonds".
    final String Objekt = "Grabfonds";
    setName( "" + Objekt );
    kontoNummer.setName( Objekt + ".Konto.Nummer" );
    kontoBezeichnung.setName( Objekt + ".Konto.Bezeichnung" );
    bankName.setName( Objekt + ".Bank.Name" );
    bankOrt.setName( Objekt + ".Bank.Ort" );
    grabAnzahl.setName( Objekt + ".Grab.Anzahl" );
    grabArt.setName( Objekt + ".Grab.Art" );
    saldo.setName( Objekt + ".Saldo" );
    bruttoertrag.setName( Objekt + ".Ertrag" );
    verrechnungssteuerBox.setName( Objekt + ".VST" );
    }

  }
