package ch.beldador.et.ag.liegenschaften.kaufverkauf;

import ch.beldador.compos.ConfirmAction;
import ch.beldador.compos.MessageDialog;
import ch.beldador.et.ag.utils.securities.Inheritance;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.data.TaxData.Accounts;
import ch.beldador.et.ag.utils.data.TaxData.CivilStatus;
import ch.beldador.et.ag.utils.data.TaxData.TaxPeriod;
import ch.beldador.et.lib.AppUtils;
import ch.beldador.et.lib.dialogs.TabbedRecordDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.GregorianCalendar;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

public class PropertyDialog extends TabbedRecordDialog<PropertyRecord>
{
	protected PropertyPanel propertyTab;
	protected KaufVerkaufPanel purchaseTab;
	protected MortgageListPanel mortgageTab;
	protected PropertyUpkeepPanel maintenanceTab;
	protected WohnrechtPanel leaseTab;
	protected Inheritance context;

	public final static int MASK_ALL =       0xffffffff;
	public final static int FLAG_KAUFJAHR =        0x0001;
	public final static int FLAG_BAUJAHR =         0x0002;
	public final static int FLAG_NUTZUNG =         0x0004;
	public final static int FLAG_ANTRITT =         0x0008;
	public final static int FLAG_AUFGABE =         0x0010;

	public PropertyDialog(PropertyRecord d, Inheritance context)
	{
		super(d);
		if (context!=null)
			this.context = context;

		propertyTab = new PropertyPanel(this);
		purchaseTab = new KaufVerkaufPanel(this);
		mortgageTab = new MortgageListPanel(this);
		maintenanceTab = new PropertyUpkeepPanel(this);
		leaseTab = new WohnrechtPanel(this);
	} // PropertyDialog(PropertyRecord,Inheritance)

	@Override
	public void setNames()
	{
		setName("Liegenschaften.Dialog");
		propertyTab.setNames();
		purchaseTab.setNames();
		mortgageTab.setNames();
		maintenanceTab.setNames();
		leaseTab.setNames();
	} // setNames()

	public PropertyDialog(PropertyRecord d)
	{
		this(d, null);
	} // PropertyDialog(PropertyRecord)

	public PropertyRecord getRecord()
	{
		return record;
	} // getRecord()

	public MortgageListPanel getMortgageTab()
	{
		return mortgageTab;
	} // getMortgageTab

	public PropertyPanel getPropertyTab()
	{
		return propertyTab;
	} // getPropertyTab

	public KaufVerkaufPanel getPurchaseTab()
	{
		return purchaseTab;
	} // getPurchaseTab

	public PropertyUpkeepPanel getMaintenanceTab()
	{
		return maintenanceTab;
	} // getMaintenanceTab

	public WohnrechtPanel getLeaseTab()
	{
		return leaseTab;
	} // getLeaseTab

	public void refreshState(Component c)
	{
		boolean r = false;
		byte propertyType = propertyTab.getPropertyType();

	// Tab "Immobilie"

		// business assets only selectable if there are business rentals
		propertyTab.setBusinessAssetsEnabled(Accounts.selfEmployed.size() > 0);
		propertyTab.setInBookkeepingVisible(propertyTab.isBusinessAssets());

		// tab "Wohnrecht" on/off?
		propertyTab.setForeignDataEnabled(propertyType!=4);
		boolean before = tabs.indexOfComponent(leaseTab)>-1;
		boolean needForTab = propertyType!=4;
		if (before!=needForTab)
			rebuildTabs();

		byte location = propertyTab.getLocationType();
		r |= propertyTab.setForeignLocationVisible(location!=1);
		propertyTab.setCantonVisible(location==2);
		propertyTab.setDomesticDataVisible(location!=3);

		// Eigen-Nutzung?
		propertyTab.setSelfUseYesEnabled(propertyType!=4);
		propertyTab.setSelfUseSinceVisible(propertyTab.isSelfUse());

		// zero rental value only offered for self use
		if (!propertyTab.isSelfUse())
			propertyTab.rentalValueZeroBox.setSelected(false);
		propertyTab.rentalValueZeroBox.setVisible(propertyTab.isSelfUse());
		propertyTab.updateProRataVisible();

		// enabling "Eigenmietwert des Kantons"?
		// disabled if in bookkeeping or if the zero rental value box is checked
		propertyTab.setCantonRentalEnabled(propertyType!=4 &&
																			 !propertyTab.isInBookkeeping() &&
																			 !propertyTab.rentalValueZeroBox.isSelected());

		propertyTab.setRentEnabled(!propertyTab.isInBookkeeping());

		// rent label depends on the property type
		propertyTab.setRentLabelForLease(propertyType==4);

		// Steuerwert field enabling?
		propertyTab.taxValueField.setEnabled(!propertyTab.taxValueZeroBox.isSelected());

	// Tab "Kauf/Verkauf/Eigentum"
		purchaseTab.setEigentumEnabled(CivilStatus.isMarried());

		// "Datum des Antritts erfragen oder nicht?"
		purchaseTab.setAntrittVisible(purchaseTab.isKaufVerkaufSelected());

		// Grund fields for Antritt and Aufgabe
		r |= purchaseTab.setAntrittGrundVisible(purchaseTab.hasAntritt());
		r |= purchaseTab.setAufgabeGrundVisible(purchaseTab.hasAufgabe());

	// Sonstiges

		r |= purchaseTab.updateKaufpreisVisibility();
		r |= purchaseTab.updateVerkaufspreisVisibility();

		// lump sum on tab "Unterhalt"
		maintenanceTab.setLumpSumEnabled(!propertyTab.isBusinessAssets() || propertyType==4);

		leaseTab.setWohnrechtVisible(leaseTab.hasWohnrecht());

		if (r)
			smartPack();
	} // refreshState

	@Override
	protected void rebuildTabs()
	{
		Component sel = tabs.getSelectedComponent();
		tabs.removeAll();
		tabs.addTab("Immobilie", propertyTab);
		tabs.addTab("Kauf/Verkauf/Eigentum", purchaseTab);
		tabs.addTab("Hypotheken usw.", mortgageTab);
		if (!propertyTab.isInBookkeeping())
			tabs.addTab("Unterhalt", maintenanceTab);
		if (propertyTab.getPropertyType()!=4)
			tabs.addTab("Wohnrecht", leaseTab);
		if (tabs.findTab(sel)>-1)
			tabs.setSelectedComponent(sel);
	} // rebuildTabs

// Listeners

	protected final ActionListener actionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e)
		{
			refreshState((Component)e.getSource());
		}
	};

	public ActionListener getActionListener()
	{
		return actionListener;
	} // getActionListener

	// Returns an ActionListener that first checks the source with the specified
	// validator; if the check fails, the regular actions are skipped and the
	// validator's failure handling runs instead.
	// A null validator yields the regular ActionListener.

	public ActionListener createActionListener(final ConfirmAction c)
	{
		if (c==null)
			return getActionListener();

		return new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Component parent = (Component)e.getSource();
				if (c.canProceed(parent))
					refreshState(parent);
				else
					c.revert();
			}
		};
	} // createActionListener

	protected final FocusListener focusLostListener = new FocusAdapter() {
		@Override
		public void focusLost(FocusEvent e)
		{
			refreshState(e.getComponent());
		}
	};

	public FocusListener getFocusLostListener()
	{
		return focusLostListener;
	} // getFocusLostListener

	@Override
	public void einrichten()
	{
		super.einrichten();

		rebuildTabs();
		refreshState(null);

		propertyTab.updateRentalValues();
	} // einrichten()

	public boolean isModified()
	{
		return modified;
	} // isModified

	// Return <b>true</b> if the dates are consistent.
	//
	// Use the FLAG_... argument to specify what dates we're testing for:
	// one or more of FLAG_KAUFJAHR, FLAG_BAUJAHR, FLAG_ANTRITT,
	// FLAG_AUFGABE, FLAG_NUTZUNG

	public boolean validateDates(int flagMask)
	{
		final boolean CHECK_BAUJAHR = (flagMask&FLAG_BAUJAHR) != 0;
		final boolean CHECK_KAUFJAHR = (flagMask&FLAG_KAUFJAHR) != 0;
		final boolean CHECK_NUTZUNG = (flagMask&FLAG_NUTZUNG) != 0;
		final boolean CHECK_ANTRITT = (flagMask&FLAG_ANTRITT) != 0;
		final boolean CHECK_AUFGABE = (flagMask&FLAG_AUFGABE) != 0;

		int f; // tmp variables

		int kaufJahr = 0;
		boolean kauf = true;
		try
		{
			f = Integer.parseInt(propertyTab.getPurchaseYear());
			kaufJahr = f;
		}
		catch (NumberFormatException ignore)
		{
			kauf = false;
		}

		int baujahr = 0;
		boolean baujahrOk = true;
		try
		{
			f = Integer.parseInt(propertyTab.getBuildYear());
			baujahr = f;
		}
		catch (NumberFormatException ignore)
		{
			baujahrOk = false;
		}

		int nutzung = propertyTab.getSelfUseSinceDate();

		GregorianCalendar antritt = AppUtils.parseGermanDate(purchaseTab.getAntrittText());
		GregorianCalendar aufgabe = AppUtils.parseGermanDate(purchaseTab.getAufgabeText());
		GregorianCalendar nutzungSince = AppUtils.parseGermanDate(propertyTab.getSelfUseSince());

		// Kaufjahr < Baujahr

		if ((CHECK_BAUJAHR || CHECK_KAUFJAHR) && kauf && baujahrOk && kaufJahr<baujahr)
		{
			MessageDialog.showNotice(this, "Das Kaufjahr darf nicht kleiner sein als das Baujahr.");
			return false;
		}

		// Kaufjahr > Nutzung

		if ((CHECK_KAUFJAHR || CHECK_NUTZUNG) && kauf && 0<nutzung && kaufJahr>nutzung)
		{
			MessageDialog.showNotice(this, "Das Kaufjahr darf nicht grösser sein als das Datum der Nutzung.");
			return false;
		}

		// Baujahr > Nutzung

		if ((CHECK_BAUJAHR || CHECK_NUTZUNG) && baujahrOk && 0<nutzung && baujahr>nutzung)
		{
			MessageDialog.showNotice(this, "Das Baujahr darf nicht grösser sein als das Datum der Nutzung.");
			return false;
		}

		// Antritt < Aufgabe

		if ((CHECK_ANTRITT || CHECK_AUFGABE) && antritt!=null && aufgabe!=null && antritt.after(aufgabe))
		{
			MessageDialog.showNotice(this, "Das Datum des Antritts darf nicht grösser sein als das Datum der Aufgabe.");
			return false;
		}

		// Antritt < Nutzung

		if ((CHECK_ANTRITT || CHECK_NUTZUNG) && antritt!=null && nutzungSince!=null && antritt.after(nutzungSince))
		{
			MessageDialog.showNotice(this, "Das Datum des Antritts darf nicht grösser sein als das Datum der Nutzung.");
			return false;
		}

		// Nutzung < Aufgabe

		if ((CHECK_NUTZUNG || CHECK_AUFGABE) && nutzungSince!=null && aufgabe!=null && nutzungSince.after(aufgabe))
		{
			MessageDialog.showNotice(this, "Das Datum der Aufgabe darf nicht kleiner sein als das Datum der Nutzung.");
			return false;
		}

		// Baujahr > Antritt

		if ((CHECK_BAUJAHR || CHECK_ANTRITT) && baujahrOk && antritt!=null && baujahr>purchaseTab.getAntrittValue())
		{
			MessageDialog.showNotice(this, "Das Baujahr darf nicht grösser sein Datum des Antritts.");
			return false;
		}

		// Baujahr > Aufgabe

		if ((CHECK_BAUJAHR || CHECK_AUFGABE) && baujahrOk && aufgabe!=null && baujahr>purchaseTab.getAufgabeValue())
		{
			MessageDialog.showNotice(this, "Das Baujahr darf nicht grösser sein Datum der Aufgabe.");
			return false;
		}

		// "Antritt" oder "Aufgabe" ausserhalb der Steuerperiode

		if (CHECK_ANTRITT && antritt!=null && purchaseTab.getAntrittValue()!=TaxPeriod.getYear())
		{
			StringBuffer s = new StringBuffer("Das Datum muss zwischen dem ");
			s.append(TaxPeriod.getStart());
			s.append(" und dem ");
			s.append(TaxPeriod.getEnd());
			s.append(" liegen.");
			MessageDialog.showNotice(this, s.toString());
			return false;
		}

		if (CHECK_AUFGABE && aufgabe!=null && purchaseTab.getAufgabeValue()!=TaxPeriod.getYear())
		{
			StringBuffer s = new StringBuffer("Das Datum muss zwischen dem ");
			s.append(TaxPeriod.getStart());
			s.append(" und dem ");
			s.append(TaxPeriod.getEnd());
			s.append(" liegen.");
			MessageDialog.showNotice(this, s.toString());
			return false;
		}

		return true;
	} // validateDates

	/**
		<p> Creates and returns an <tt>InputVerifier</tt> that first invokes
		the specified verifier's <tt>shouldYieldFocus</tt> method, if the
		specified verifier is not <tt>null</tt>, and then calls
		{@link #validateDates(int)}.
		<p> The <tt>validateDates</tt> method is called with
		the specified <tt>flags</tt> parameter.
		<p> If the specified verifier is <tt>null</tt>, only
		<tt>validateDates</tt> will be called and the
		returned <tt>InputVerifier</tt> will behave accordingly.
	*/

	public InputVerifier createVerifier(final InputVerifier ver, int flags)
	{
		return createVerifier(ver, flags, null);
	} // createVerifier

	/**
		<p> Creates and returns an <tt>InputVerifier</tt> that first invokes
		the specified verifier's <tt>shouldYieldFocus</tt> method, if the
		specified verifier is not <tt>null</tt>, and then calls
		{@link #validateDates(int)}.
		<p> The <tt>validateDates</tt> method is called with
		the specified <tt>flags</tt> parameter.
		<p> If the specified verifier is <tt>null</tt>, only
		<tt>validateDates</tt> will be called and the
		returned <tt>InputVerifier</tt> will behave accordingly.
		<p> If the specified <tt>Runnable</tt> is not <tt>null</tt>
		and the <tt>InputVerifier</tt> is going to return true,
		the <tt>Runnable</tt> will be called before this occurs.
	*/

	public InputVerifier createVerifier(final InputVerifier ver, final int flags, final Runnable r)
	{
		return new InputVerifier() {
			@Override
			public boolean verify(JComponent input)
			{
				if (ver!=null && !ver.shouldYieldFocus(input))
					return false;
				if (!validateDates(flags))
					return false;
				if (r!=null)
					r.run();
				return true;
			}
		};
	} // createVerifier

} // PropertyDialog
