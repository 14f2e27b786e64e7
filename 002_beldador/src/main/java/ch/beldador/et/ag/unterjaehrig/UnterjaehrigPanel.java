/*
 * A Swing panel where the user picks the tax period mode (normal, UJ1, UJ2 or UJx) and, for UJ1
 * and UJ2, one reason checkbox and one editable date, kept in TaxData.CivilStatus.unterjaehrig and
 * TaxData.AppSettings. The constructor builds nested GridBagLayout panels and then calls
 * initListeners, which wires the two radio groups, the mode texts and a date verifier shared by
 * both date fields. einrichten copies the stored state into the controls, abrechnen writes it back
 * and validates, and updateView rebuilds visibility, date ranges and reason labels after each mode
 * change. Several listeners compare validateInput(false) with lastValid and call reloadBisher when
 * the result changes.
 */
package ch.beldador.et.ag.unterjaehrig;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.table.TableWidget;
import ch.beldador.compos.CheckBox;
import ch.beldador.compos.CompoLib;
import ch.beldador.compos.ItemArray;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.validation.FormValidator;
import ch.beldador.compos.validation.Validatable;
import ch.beldador.compos.input.DateField;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.data.DataManager;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.SystemCommands;
import ch.beldador.et.lib.dialogs.DetailDialog;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.tax.utils.Steueroptionen;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UnterjaehrigPanel extends ActionSets
{
	/**
	 * Holds yesRadio and noRadio, which initListeners adds.
	 */
	private final RadioGroup	choiceGroup		= new RadioGroup();
	/**
	 * Holds the four mode buttons; its lastSelected lets the listener ignore a repeated click and
	 * restore the previous mode when the user refuses to discard input.
	 */
	RadioGroup					typeGroup		= new RadioGroup();

	private final JLabel		questionLabel	= new JLabel();
	private final JLabel		zuzugLabel		= new JLabel();

	private final JPanel		questionPanel	= new JPanel();
	private final JLabel		terminationLabel	= new JLabel();
	private final JPanel		terminationPanel	= new JPanel();

	private final JLabel		deathLabel		= new JLabel();
	private final JLabel		withholdingLabel	= new JLabel();

	private final JPanel		mainPanel		= new JPanel();

	RadioButton					yesRadio		= new RadioButton();
	RadioButton					noRadio			= new RadioButton();
	private final JPanel		yesNoPanel		= new JPanel();

	CheckBox					moveReasonRadio	= new CheckBox();
	CheckBox					deathReasonRadio	= new CheckBox();
	CheckBox					withholdingReasonRadio	= new CheckBox();
	/**
	 * Indexed by reason id, so ids 1 to 3 address the boxes directly and slot 0 holds no box;
	 * updateView and einrichten index it with Steueroptionen ids and the stored reasonId.
	 */
	CheckBox					reasonRadios[]	= { (CheckBox)null, moveReasonRadio, deathReasonRadio, withholdingReasonRadio };
	final JPanel				reasonPanel		= new JPanel();

	private final JLabel		fromLabel		= new JLabel();
	private final JLabel		toLabel			= new JLabel();
	DateField					fromField		= new DateField();
	DateField					toField			= new DateField();
	final JPanel				datePanel		= new JPanel();

	private final JLabel		hintLabel		= new JLabel();
	private final JPanel		hintUjPanel		= new JPanel();
	private final JLabel		definitiveLabel	= new JLabel();
	private final JPanel		hintPanel		= new JPanel();

	final JLabel				periodLabel		= new JLabel();
	final RadioButton			normalRadio		= new RadioButton();
	final RadioButton			ujToDecemberRadio	= new RadioButton();
	final RadioButton			ujFromJanuaryRadio	= new RadioButton();
	final RadioButton			ujWrongVersionRadio	= new RadioButton();
	final JPanel				modePanel		= new JPanel();

	/**
	 * Last result of validateInput(false); listeners compare against it so reloadBisher runs only
	 * when validity flips between true and false.
	 */
	boolean						lastValid		= false;

	public UnterjaehrigPanel( )
	{

		setLayout( new GridBagLayout( ) );

		// _gbc first places questionPanel at row 1; rows below are modePanel 0, yesNoPanel 2,
		// terminationPanel 3, reasonPanel 6, datePanel 7, both hint panels 9 and mainPanel 18.
		GridBagConstraints _gbc = new GridBagConstraints( );
		GridBagConstraints gbc;

		_gbc.fill = _gbc.HORIZONTAL;
		_gbc.weightx = 1.0D;
		_gbc.gridy = 1;
		_gbc.gridx = 0;

		gbc = new GridBagConstraints( );
		gbc.fill = gbc.HORIZONTAL;
		gbc.weightx = 1.0D;
		gbc.gridy = 0;
		gbc.gridx = 0;
		add( modePanel, gbc );

		modePanel.setLayout( new GridBagLayout( ) );

		gbc = new GridBagConstraints( );
		gbc.weightx = 1.0D;
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.anchor = gbc.NORTHWEST;
		modePanel.add( periodLabel, gbc );
		periodLabel.setText( "W\u00e4hlen Sie den Zeitraum:" );
		AppUtils.styleLabel( periodLabel );
		modePanel.setBorder( createTitledBorder( ) );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.gridy = 1;
		gbc.gridx = 0;
		modePanel.add( normalRadio, gbc );
		normalRadio.setText( "Normal" );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.gridy = 2;
		gbc.gridx = 0;
		modePanel.add( ujToDecemberRadio, gbc );
		ujToDecemberRadio.setText( "UJ1" );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.gridy = 3;
		gbc.gridx = 0;
		modePanel.add( ujWrongVersionRadio, gbc );
		ujWrongVersionRadio.setText( "UJx" );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.gridy = 4;
		gbc.gridx = 0;
		modePanel.add( ujFromJanuaryRadio, gbc );
		ujFromJanuaryRadio.setText( "UJ2" );

		// updateView hides questionPanel, yesNoPanel and terminationPanel on every call.
		add( questionPanel, _gbc );
		questionPanel.setLayout( new GridBagLayout( ) );

		gbc = new GridBagConstraints( );
		gbc.insets = new Insets( 3, 3, 3, 0 );
		gbc.weightx = 1.0D;
		gbc.anchor = gbc.NORTHWEST;
		gbc.gridy = 0;
		gbc.gridx = 0;
		questionPanel.add( questionLabel, gbc );
		questionLabel.setText( "Trifft eine der folgenden Voraussetzungen im Jahr " + TaxData.AppSettings.getTaxYear()
				+ " auf Sie zu?" );
		AppUtils.styleLabel( questionLabel );

		gbc = new GridBagConstraints( );
		gbc.insets = new Insets( 0, 3, 3, 0 );
		gbc.anchor = gbc.WEST;
		gbc.gridy = 1;
		gbc.gridx = 0;
		questionPanel.add( zuzugLabel, gbc );
		zuzugLabel.setText( "- Zuzug aus dem Ausland" );
		AppUtils.styleLabel( zuzugLabel );

		gbc = new GridBagConstraints( );
		gbc.insets = new Insets( 0, 3, 3, 0 );
		gbc.anchor = gbc.WEST;
		gbc.gridx = 0;
		gbc.gridy = 2;
		questionPanel.add( deathLabel, gbc );
		deathLabel.setText( "- Todesfall des Ehepartners / der Ehepartnerin" );
		AppUtils.styleLabel( deathLabel );

		gbc = new GridBagConstraints( );
		gbc.insets = new Insets( 0, 3, 3, 0 );
		gbc.anchor = gbc.WEST;
		gbc.gridy = 3;
		gbc.gridx = 0;
		questionPanel.add( withholdingLabel, gbc );
		withholdingLabel.setText( "- Austritt aus der Quellensteuer" );
		AppUtils.styleLabel( withholdingLabel );

		// This row 3 constraint is kept unchanged until terminationPanel is added further down,
		// after yesNoPanel has been built with _gbc.
		gbc = new GridBagConstraints( );
		gbc.fill = gbc.HORIZONTAL;
		gbc.gridy = 3;
		gbc.gridx = 0;

		_gbc = new GridBagConstraints( );
		_gbc.fill = _gbc.HORIZONTAL;
		_gbc.gridy = 2;
		_gbc.gridx = 0;
		add( yesNoPanel, _gbc );
		yesNoPanel.setLayout( new GridBagLayout( ) );
		yesNoPanel.setBorder( createTitledBorder( ) );

		_gbc = new GridBagConstraints( );
		_gbc.gridy = 0;
		_gbc.gridx = 0;
		yesNoPanel.add( yesRadio, _gbc );
		yesRadio.setText( "Ja" );

		_gbc = new GridBagConstraints( );
		_gbc.anchor = _gbc.WEST;
		_gbc.weightx = 1.0D;
		_gbc.gridy = 0;
		_gbc.gridx = 1;
		yesNoPanel.add( noRadio, _gbc );
		noRadio.setText( "Nein" );

		add( terminationPanel, gbc );
		terminationPanel.setLayout( new GridBagLayout( ) );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.NORTHWEST;
		gbc.weightx = 1.0D;
		gbc.gridy = 0;
		gbc.gridx = 0;
		terminationPanel.add( terminationLabel, gbc );
		terminationLabel
				.setText( "Beendigung der Steuerpflicht vor dem 31.12." + TaxData.AppSettings.getTaxYear() + " infolge:" );
		AppUtils.styleLabel( terminationLabel );

		// Mitte
		reasonPanel.setLayout( new GridBagLayout( ) );
		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.BOTH;
		gbc.weightx = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 6;
		add( reasonPanel, gbc );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.NORTHWEST;
		gbc.weightx = 1.0D;
		gbc.gridy = 0;
		gbc.gridx = 0;
		reasonPanel.add( moveReasonRadio, gbc );
		moveReasonRadio.setText( "Grund1Umzug" );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.NORTHWEST;
		gbc.gridy = 1;
		gbc.gridx = 0;
		reasonPanel.add( deathReasonRadio, gbc );
		deathReasonRadio.setText( "Grund2Tod" );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.NORTHWEST;
		gbc.gridy = 2;
		gbc.gridx = 0;
		reasonPanel.add( withholdingReasonRadio, gbc );
		withholdingReasonRadio.setText( "Grund3Quellensteuer" );

		// unten
		datePanel.setLayout( new GridBagLayout( ) );
		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.BOTH;
		gbc.weightx = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 7;
		add( datePanel, gbc );
		datePanel.setBorder( createTitledBorder( ) );

		// Date row: "von" label in column 0, fromField in column 1 with a 10 pixel right gap,
		// "bis" label in column 2, toField in column 3 taking the spare width.
		GridBagConstraints gbcVB = new GridBagConstraints( );
		gbcVB.ipadx = 10;
		gbcVB.gridy = 0;
		gbcVB.gridx = 0;
		datePanel.add( fromLabel, gbcVB );
		fromLabel.setText( "von" );

		gbc = new GridBagConstraints( );
		gbc.ipadx = 10;
		gbc.gridy = 0;
		gbc.gridx = 2;

		_gbc = new GridBagConstraints( );
		_gbc.insets = new Insets( 0, 0, 0, 10 );
		_gbc.gridy = 0;
		_gbc.gridx = 1;
		datePanel.add( fromField, _gbc );

		datePanel.add( toLabel, gbc );
		toLabel.setText( "bis" );

		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.weightx = 1.0D;
		gbc.gridy = 0;
		gbc.gridx = 3;
		datePanel.add( toField, gbc );

		hintUjPanel.setLayout( new GridBagLayout( ) );
		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.BOTH;
		gbc.weightx = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 9;
		add( hintUjPanel, gbc );
		hintUjPanel.setBorder( createTitledBorder( "Hinweis" ) );

		GridBagConstraints gbcEE = new GridBagConstraints( );
		gbcEE.fill = gbcEE.BOTH;
		gbcEE.weighty = 1.0D;
		gbcEE.weightx = 1.0D;
		gbcEE.anchor = gbcEE.NORTHWEST;
		gbcEE.gridy = 0;
		gbcEE.gridx = 0;
		hintUjPanel.add( hintLabel, gbcEE );
		final String url = "https://download.example/ag";
		hintLabel.setText(
				"<html>Diese Deklaration ist mit dieser Version von Deklaro nicht m\u00f6glich.<br>Sie finden auf <a href=\"\">"
						+ url + "</a> die dazu ben\u00f6tigte Version:<br>" + "\"Deklaro 2018 (inkl. unterj\u00e4hrig 2019)\""
						+ "</html>" );
		// The listener sits on the whole label, so a click anywhere on it opens the address, not
		// only on the link text.
		hintLabel.addMouseListener( new MouseAdapter( ) {
			public void mouseClicked( MouseEvent e )
			{
				SystemCommands.open( url );
			}
		} );

		hintPanel.setLayout( new GridBagLayout( ) );
		gbc = new GridBagConstraints( );
		gbc.anchor = gbc.WEST;
		gbc.fill = gbc.BOTH;
		gbc.weightx = 1.0;
		gbc.gridx = 0;
		gbc.gridy = 9;
		add( hintPanel, gbc );
		hintPanel.setBorder( createTitledBorder( "Hinweis" ) );

		GridBagConstraints gbcDL = new GridBagConstraints( );
		gbcDL.fill = gbcDL.BOTH;
		gbcDL.weighty = 1.0D;
		gbcDL.weightx = 1.0D;
		gbcDL.anchor = gbcDL.NORTHWEST;
		gbcDL.gridy = 0;
		gbcDL.gridx = 0;
		hintPanel.add( definitiveLabel, gbcDL );

		// With weighty 1 this empty panel takes the spare height, keeping the rows above at the
		// top.
		_gbc = new GridBagConstraints( );
		_gbc.weighty = 1.0D;
		_gbc.gridy = 18;
		_gbc.gridx = 0;
		add( mainPanel, _gbc );
		mainPanel.setLayout( new GridBagLayout( ) );

		// Runs last because the listeners refer to components created above.
		initListeners( );

	}

	void initListeners( )
	{
		choiceGroup.add( yesRadio );
		choiceGroup.add( noRadio );
		// Choosing yes asks for confirmation and falls back to no if refused; choosing no while
		// the date or reason panels hold input asks to discard, restoring yes if refused and
		// otherwise clearing both panels.
		choiceGroup.addActionListener( new ActionListener( ) {
			public void actionPerformed( ActionEvent e )
			{
				if ( yesRadio.isSelected( ))
				{
					if ( !MessageDialog.confirm( null,
							"Das Weiterfahren aufgrund der getroffenen Wahl bewirkt eine unterj\u00e4hrige, d.h. eine Steuererkl\u00e4rung f\u00fcr einen beschr\u00e4nkten Zeitraum. Wollen Sie dies?" ))
						noRadio.setSelected( true );
				} else if (( !CompoLib.isAllClear( datePanel ) || !CompoLib.isAllClear( reasonPanel ))
						&& !MessageDialog.confirmDiscardDefault( ))
					yesRadio.setSelected( true );
				else
				{
					CompoLib.clearAllIn( datePanel );
					CompoLib.clearAllIn( reasonPanel );
				}
				updateView( );
				boolean curValid = validateInput( false );
				if ( curValid != lastValid )
					reloadBisher( );
				lastValid = curValid;
			}
		} );

		// Needs at least three texts: index 2 labels UJ2, and UJx shows the same text with one
		// year string replaced by another.
		String ujVersions[] = DataManager.getInstance( ).getUjVersionTexts( );

		// These values are what abrechnen stores via getSelectedValue and what einrichten looks up
		// with getButton: 0 normal, 1 UJ1, 2 UJ2, -1 UJx.
		normalRadio.setValue( (byte)0 );
		normalRadio.setText( "<html><b>Normalfall (ganzj\u00e4hrige Steuererkl\u00e4rung):</b><br>" + ujVersions[0] + "</html>" );
		typeGroup.add( normalRadio );
		ujToDecemberRadio.setValue( (byte)1 );
		ujToDecemberRadio.setText( "<html>" + ujVersions[1] + "</html>" );
		typeGroup.add( ujToDecemberRadio );
		ujWrongVersionRadio.setValue( (byte)-1 );
		ujWrongVersionRadio.setText( "<html>" + ujVersions[2].replaceAll( "2020", "2019" ) + "</html>" );
		typeGroup.add( ujWrongVersionRadio );
		ujFromJanuaryRadio.setValue( (byte)2 );
		ujFromJanuaryRadio.setText( "<html>" + ujVersions[2] + "</html>" );
		typeGroup.add( ujFromJanuaryRadio );

		normalRadio.addMouseListener( new MouseAdapter( ) {
			public void mouseClicked( MouseEvent e )
			{
				// A double click on the normal option inside a DetailDialog presses its OK button,
				// confirming in one step.
				if ( parentWin instanceof DetailDialog && e.getClickCount( ) >= 2 )
					( (DetailDialog)parentWin ).btnOK.doClick( );
			}
		} );

		typeGroup.addActionListener( new ActionListener( ) {
			public void actionPerformed( ActionEvent e )
			{
				// Clicking the already active mode changes nothing.
				if ( typeGroup.lastSelected == typeGroup.getSelectedButton( ))
					return;

				DateField checkField;
				// The field checked is the one editable under the old mode: fromField after UJ1,
				// toField after UJ2; after normal or UJx an empty new field is used, so only the
				// reason boxes count. Example: switching from UJ1 with a start date typed asks
				// before discarding it.
				if ( typeGroup.lastSelected == ujToDecemberRadio )
					checkField = fromField;
				else if ( typeGroup.lastSelected == ujFromJanuaryRadio )
					checkField = toField;
				else
					checkField = new DateField( );
				Validatable[] vers = { checkField, moveReasonRadio, deathReasonRadio, withholdingReasonRadio };
				if ( !CompoLib.allClear( vers )
						&& !MessageDialog.confirmDiscardDefault( ))
				{
					// The old mode is reselected and lastSelected is left as it was, so a later
					// switch is compared with the same mode.
					typeGroup.lastSelected.setSelected( true );
					return;
				}

				CompoLib.clearAndUnmark( vers );

				// getFromField now follows the new mode, so the field that just became editable is
				// emptied too before updateView fills the fixed one.
				getFromField( ).clearValue( );
				updateView( );
				typeGroup.lastSelected = typeGroup.getSelectedButton( );
			}
		} );

		// Which field getFromField returns depends on the selection at this moment; the last
		// statement of this method gives the other field the same verifier instance.
		getFromField( ).setEnabled( true );
		getFromField( ).setInputVerifier( new DateField.DateVerifier( ) {
			public boolean shouldYieldFocus( JComponent input )
			{
				// Leaving the field needs the base date check plus checkText; verify uses the base
				// verify plus checkText.
				return super.validateDate( input, true ) && checkText( input );
			}

			public boolean verify( JComponent input )
			{
				if ( !super.verify( input ))
					return false;
				return checkText( input );
			}

			// Empty text passes; under UJ1 a date beginning "01.01." is refused with a notice, and
			// under any other mode one beginning "31.12." is refused with a notice naming the
			// first mode name.
			private boolean checkText( JComponent input )
			{
				try
				{
					DateField dField = (DateField)input;

					if ( dField.getText( ).length( ) == 0 )
						return true;

					boolean ok = true;

					// The verifier is detached while the notice dialog takes focus, so the focus
					// change does not call this check again; it is put back afterwards.
					InputVerifier cSave = dField.getInputVerifier( );
					dField.setInputVerifier( null );

					try
					{
						if ( ujToDecemberRadio.isSelected( ))
						{
							// substring(0, 6) throws on text shorter than six characters; the
							// catch below then leaves ok true, so such text passes this check.
							if ( "01.01.".equals( dField.getText( ).substring( 0, 6 )))
							{
								MessageDialog.showNoticeDefault(
										"Eine unterj\u00e4hrige Steuererkl\u00e4rung ab dem 01.01." + TaxData.AppSettings.getTaxYear()
												+ " ist ausgeschlossen. " );
								ok = false;
							}
						} else if ( "31.12.".equals( dField.getText( ).substring( 0, 6 )))
						{
							MessageDialog.showNoticeDefault( "Eine unterj\u00e4hrige Steuererkl\u00e4rung bis zum 31.12."
									+ TaxData.AppSettings.getTaxYear( )
									+ " ist ausgeschlossen. W\u00e4hlen Sie stattdessen \""
									+ TaxData.AppSettings.getModeNames( )[0] + "\"." );
							ok = false;
						}
					} catch ( Exception ex )
					{
					}

					// Selecting the whole text lets the user retype the refused date at once.
					if ( !ok )
						dField.selectAll( );

					dField.setInputVerifier( cSave );

					return ok;
				} finally
				{
					// Runs on every exit, including the empty-text return, so lastValid always
					// follows the field; here reloadBisher also requires the DEFAULT action to be
					// set.
					boolean curValid = validateInput( false );
					if ( curValid != lastValid && isActionSet( ActionId.DEFAULT ))
						reloadBisher( );
					lastValid = curValid;
				}
			}

		} );

		getToField( ).setInputVerifier( getFromField( ).getInputVerifier( ));
	}

	public void einrichten( )
	{
		helpNr = 21;
		byte ujMode = (byte)TaxData.AppSettings.getUjMode();
		// A stored mode of 3 has no button of its own: normal is shown and the data is marked
		// locked, which disables every control below.
		if ( ujMode == 3 )
		{
			normalRadio.setSelected( true );
			TaxData.CivilStatus.unterjaehrig.locked = true;
		} else
		{
			// lastSelected is set before the button is selected, so the type listener's
			// same-button check holds if it fires.
			typeGroup.lastSelected = typeGroup.getButton( ujMode );
			typeGroup.lastSelected.setSelected( true );
		}

		// An exception from a reasonId with no box is swallowed; the yes and no buttons were
		// already set by then.
		try
		{
			yesRadio.setSelected( TaxData.CivilStatus.unterjaehrig.active );
			noRadio.setSelected( !TaxData.CivilStatus.unterjaehrig.active );
			reasonRadios[TaxData.CivilStatus.unterjaehrig.reasonId].setSelected( true );
		} catch ( Exception ex )
		{
		}
		// Must follow the mode selection above, since getFromField picks fromField for UJ1 and
		// toField otherwise.
		getFromField( ).setText( TaxData.CivilStatus.unterjaehrig.date );

		if ( TaxData.CivilStatus.unterjaehrig.locked )
		{
			normalRadio.setEnabled( false );
			normalRadio.setForeground( Color.GRAY );
			ujToDecemberRadio.setEnabled( false );
			ujToDecemberRadio.setForeground( Color.GRAY );
			ujFromJanuaryRadio.setEnabled( false );
			ujFromJanuaryRadio.setForeground( Color.GRAY );
			ujWrongVersionRadio.setEnabled( false );
			ujWrongVersionRadio.setForeground( Color.GRAY );

			yesRadio.setEnabled( false );
			noRadio.setEnabled( false );
			moveReasonRadio.setEnabled( false );
			deathReasonRadio.setEnabled( false );
			withholdingReasonRadio.setEnabled( false );
			getFromField( ).setEnabled( false );
		}

		// Called last so visibility, ranges and reason texts match the loaded mode and lock state.
		updateView( );
	}

	public boolean abrechnen( )
	{
		// Locked data is accepted unchanged, without writing or validating.
		if ( TaxData.CivilStatus.unterjaehrig.locked )
			return true;

		// The version hint is enabled only for UJx, and UJx refuses to continue without storing
		// anything.
		TableWidget.setPanelEnabled( hintUjPanel, "", ujWrongVersionRadio.isSelected( ));
		if ( ujWrongVersionRadio.isSelected( ))
			return false;

		// active is true only for UJ1 or UJ2; the date comes from whichever field is editable
		// under the current mode.
		TaxData.CivilStatus.unterjaehrig.active = ujToDecemberRadio.isSelected( ) || ujFromJanuaryRadio.isSelected( );
		TaxData.CivilStatus.unterjaehrig.date = getFromField( ).getText( );
		TaxData.AppSettings.setUjMode( typeGroup.getSelectedValue( ));

		// Errors are highlighted and good fields marked unless the HISTORY action is set.
		boolean ok = validateInput( !isActionSet( ActionId.HISTORY ));

		// After a valid save on FWD or OK the data is locked, so the next einrichten disables
		// every control.
		if ( ok && isAnyActionSet( ActionId.FWD, ActionId.OK ))
			TaxData.CivilStatus.unterjaehrig.locked = true;

		return ok;
	}

	boolean validateInput( boolean showAsGood )
	{
		// Normal and UJx need no date or reason, so they are always valid.
		if ( !ujToDecemberRadio.isSelected( ) && !ujFromJanuaryRadio.isSelected( ))
			return true;

		// Checks the editable date as a single field and reasonRadios as one group.
		FormValidator fVal = new FormValidator( new Validatable[] { getFromField( ) },
				new Validatable[][] { reasonRadios } );

		// false gives a quiet check, as the listeners use; abrechnen passes true to show the
		// result.
		fVal.highlight = showAsGood; // Highlight
		fVal.markGood = showAsGood; // ev. auf gruen setzen

		return fVal.validate( );
	}

	void updateView( )
	{
		boolean ujSelected = ujFromJanuaryRadio.isSelected( ) || ujToDecemberRadio.isSelected( );

		// hintUjPanel is visible only for UJx but stays disabled here; abrechnen enables it.
		terminationPanel.setVisible( false );
		questionPanel.setVisible( false );
		yesNoPanel.setVisible( false );
		hintUjPanel.setVisible( ujWrongVersionRadio.isSelected( ));
		TableWidget.setPanelEnabled( hintUjPanel, "", false );

		String mehr = "";
		// For UJ1 and UJ2 the definitive notice is preceded by the same continue warning the yes
		// dialog shows.
		if ( ujSelected )
			mehr += "Das Weiterfahren aufgrund der getroffenen Wahl bewirkt eine unterj\u00e4hrige, d.h. eine Steuererkl\u00e4rung f\u00fcr einen beschr\u00e4nkten Zeitraum.<br>";
		definitiveLabel.setText( "<html>" + mehr
				+ "Die Angaben bez\u00fcglich unterj\u00e4hriger Steuererkl\u00e4rung sind <b>definitiv</b> und k\u00f6nnen sp\u00e4ter nicht mehr ge\u00e4ndert werden.</html>" );
		reasonPanel.setVisible( ujSelected );
		datePanel.setVisible( ujSelected );

		int startYear = TaxData.AppSettings.getTaxYear();
		// ujFor is the tax year Y for UJ1 and Y+1 for UJ2. Example: UJ1 fixes the end at "31.12.Y"
		// and keeps the start within Y; UJ2 fixes the start at "01.01.(Y+1)" and keeps the end
		// within Y+1.
		int ujFor = startYear + (ujFromJanuaryRadio.isSelected( ) ? 1 : 0);
		reasonPanel.setBorder(
				createTitledBorder( "Welche der folgenden Voraussetzungen im Jahr " + ujFor + " trifft auf Sie zu?" ));

		getToField( ).setRange( "01.01.2000", "31.12.2099" );
		getToField( ).setText( ujToDecemberRadio.isSelected( ) ? "31.12." + startYear : "01.01." + ujFor );
		// The fixed date is shown but never editable; only getFromField can be typed into.
		getToField( ).setEnabled( false );

		getFromField( ).setRange( "01.01." + ujFor, "31.12." + ujFor );
		getFromField( ).setDefaultYear( ujFor );
		// A locked record keeps the editable field disabled as well.
		getFromField( ).setEnabled( !TaxData.CivilStatus.unterjaehrig.locked );

		// UJ1 offers ZUZUG_GRUENDE and every other mode ABMELDEGRUENDE; each item's id selects the
		// box in reasonRadios, and its text replaces the placeholder set in the constructor.
		ItemArray reasons = ujToDecemberRadio.isSelected( ) ? Steueroptionen.ZUZUG_GRUENDE : Steueroptionen.ABMELDEGRUENDE;

		for ( int idx = 0; idx < reasons.size( ); idx++ )
		{
			int id = reasons.getAt( idx ).getId( );
			CheckBox b = reasonRadios[id];

			b.setText( reasons.getAt( idx ).toString( ));
			b.addActionListener( new ActionListener( ) {
				// Makes the boxes exclusive: only the box with this id stays selected, yellow
				// marks are cleared, and the id is written to TaxData at once, before abrechnen.
				public void actionPerformed( ActionEvent e )
				{
					for ( int rdIdx = 1; rdIdx < reasonRadios.length; rdIdx++ )
					{
						reasonRadios[rdIdx].setSelected( id == rdIdx );
						reasonRadios[rdIdx].notYellow( );
					}
					TaxData.CivilStatus.unterjaehrig.reasonId = (byte)id;
					boolean curValid = validateInput( false );
					if ( curValid != lastValid )
						reloadBisher( );
					lastValid = curValid;
				}
			} );
		}

		// Repacks only inside a DetailDialog, since visible panels change with the mode.
		if ( parentWin instanceof DetailDialog )
			smartPack( );
	}

	// The editable date: start date for UJ1, end date for UJ2
	DateField getFromField( )
	{
		return (ujToDecemberRadio.isSelected( )) ? fromField : toField;
	}

	// The fixed date opposite the editable one
	DateField getToField( )
	{
		return (ujToDecemberRadio.isSelected( )) ? toField : fromField;
	}

	public void setNames( )
	{
		// Names follow the field, not its role: fromField is always ".Von" even under UJ2, where
		// it holds the fixed date.
		String tabName = "Unterj\u00e4hrig";

		setName( tabName );
		mainPanel.setName( tabName + ".Pnl" );
		questionPanel.setName( tabName + ".PnlTitel1" );
		terminationPanel.setName( tabName + ".PnlTitel2" );
		yesRadio.setName( tabName + ".Ja" );
		noRadio.setName( tabName + ".Nein" );
		yesNoPanel.setName( tabName + ".JaNein" );
		moveReasonRadio.setName( tabName + ".Umzug" );
		deathReasonRadio.setName( tabName + ".Tod" );
		withholdingReasonRadio.setName( tabName + ".Quellensteuer" );
		reasonPanel.setName( tabName + ".Grund" );
		fromField.setName( tabName + ".Von" );
		toField.setName( tabName + ".Bis" );
		datePanel.setName( tabName + ".Datum" );
		hintUjPanel.setName( tabName + ".PnlHinweisUJ" );
		hintPanel.setName( tabName + ".PnlHinweis" );
		normalRadio.setName( tabName + ".Normalfall" );
		ujToDecemberRadio.setName( tabName + ".UjBisDezember" );
		ujFromJanuaryRadio.setName( tabName + ".UjAbJanuar" );
		ujWrongVersionRadio.setName( tabName + ".UjFalscheVersion" );
		modePanel.setName( tabName + ".PnlModus" );
	}

}
