/*
 * Builds a Swing panel that edits flags of one Security in two rows: gift, inheritance, usufruct
 * and business checkboxes plus an origin combo, and below them a pair of male/female radio
 * buttons. The constructor lays out the controls, then loadState copies the Security's fields into
 * them and registers listeners. Each listener writes every control back through saveToData and
 * then recalculates enablement and visibility in updateVisibility. The only exception is when the
 * gift or inheritance handler's discard confirmation is declined. Gift and inheritance exclude
 * each other, and the origin combo shows the origin list that belongs to whichever of the two is
 * checked.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.compos.CheckBox;
import ch.beldador.compos.MessageDialog;
import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.et.lib.panels.ActionSets;
import ch.beldador.et.lib.data.RecordList;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.tax.utils.AppSettings;
import ch.beldador.et.ag.utils.data.TaxData;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class SengPanel extends JPanel
{
	private final RadioGroup modeGroup = new RadioGroup();
	Security data;
	private final CheckBox gift = new CheckBox();
	private final CheckBox inheritance = new CheckBox();
	private final CheckBox usufruct = new CheckBox();
	private final CheckBox business = new CheckBox();
	private final IdComboBox origin = new IdComboBox();
	private final JPanel typePanel = new JPanel();
	private final RadioButton male = new RadioButton();
	private final RadioButton female = new RadioButton();
	private final JPanel personPanel = new JPanel();

	/**
	 * These four flags are read once, when the panel is constructed, so later changes to the
	 * TaxData lists or settings do not alter what updateVisibility enables.
	 */
	public final boolean giftListAvailable     = !TaxData.AppContext.giftOrigins   .isEmpty();
	public final boolean inheritanceListAvailable = !TaxData.AppContext.inheritanceOrigins.isEmpty();
	public final boolean usufructAvailable     =  TaxData.AppContext.securities.skipZero;
	public final boolean businessAvailable     = !TaxData.Accounts.selfEmployed     .isEmpty();

	public SengPanel(Security sec)
	{
      // With a null Security the panel stays empty, with no layout, no children and data left
      // null, and no listeners are registered.
      if(sec == null)
      {
         System.err.println("PnlSENG kann nicht erstellt werden da die als Parameter übergebene Wertschrift ein Nullpointer ist.");
         System.err.println("Dies ist meist der Fall wenn PnlSENG erstellt wird bevor die lokale Referenz zum Datenobjekt gesetzt wurde.");
         return;
      }
      setLayout(new BorderLayout());
      this.data = sec;
      typePanel .setBorder(ActionSets.createTitledBorder());

      add(typePanel, BorderLayout.NORTH);

			// PnlType
			FlowLayout pnlTypeLayout = new FlowLayout();
			pnlTypeLayout.setVgap(0);
			pnlTypeLayout.setHgap(0);
			pnlTypeLayout.setAlignment(FlowLayout.LEFT);
			typePanel.setLayout(pnlTypeLayout);
			typePanel.add(gift);
			gift 			.setText("Schenkung");
			typePanel.add(inheritance);
			inheritance	.setText("Erbschaft");
			typePanel.add(usufruct);
			usufruct		.setText("Nutzniessung");
			typePanel.add(business);
			business		.setText("Geschäftsvermögen");
			typePanel.add(origin);
			origin		.setText("herkunft");

			// PnlPerson
			add(personPanel, BorderLayout.CENTER);
			FlowLayout pnlPersonLayout = new FlowLayout();
			pnlPersonLayout.setVgap(0);
			pnlPersonLayout.setHgap(0);
			pnlPersonLayout.setAlignment(FlowLayout.LEFT);
			personPanel .setLayout		(pnlPersonLayout);
			personPanel .setBorder		(ActionSets.createTitledBorder());
			personPanel .add(male);
			male				.setText		(AppSettings.maleLabel);
			personPanel .add(female);
			female			.setText		(AppSettings.femaleLabel);

			loadState();
			assignNames();
	}


	void loadState()
	{
		// The radio values 0 and 1 are what saveToData stores in data.level, and
		// getButton(data.level) maps that value back to a button.
		male  .setValue((byte) 0);
		modeGroup.add(male);
		female.setValue((byte) 1);
		modeGroup.add(female);

		gift			.setSelected(data.ordered);
		inheritance.setSelected(data.Ordered);
		usufruct		.setSelected(data.negative);
		business		.setSelected(data.flagged);

		// This runs before the stored level is applied, because it selects the male button
		// whenever the person row is hidden. Listeners are added only after all controls are
		// filled, so loading does not trigger saveToData.
		updateVisibility();

// Seng ##########################

		modeGroup.getButton(data.level).setSelected(true);

		// The stored origin id is used only when gift or inheritance is set, which matches the -1
		// that saveToData writes otherwise.
		if((data.ordered || data.Ordered))
			origin.setSelectedId(data.flags);
		else
			origin.clearValue();

// Seng: Events ########################

		ActionListener act = new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
			   saveToData();
			   updateVisibility();
			}
		};
		modeGroup.addActionListener(act);
		origin		.addActionListener(act);
		usufruct		.addActionListener(act);
		business		.addActionListener(act);
		gift			.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{onGiftClicked(e);}
		});
		inheritance .addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{onInheritanceClicked(e);}
		});
	}
	private void assignNames()
	{
		final String suff = "SENG";
		setName(suff);
		gift			.setName(suff + ".Schenkung");
		inheritance .setName(suff + ".Erbschaft");
		usufruct		.setName(suff + ".Nutzniessung");
		business		.setName(suff + ".Geschäftsvermögen");
		origin		.setName(suff + ".Herkunft");
		male			.setName(suff + ".Person.Mann");
		female		.setName(suff + ".Person.Frau");
	}

	
	void updateVisibility()
	{
	   RecordList.ItemList list;
	   if(gift.isSelected())            list = TaxData.AppContext.giftOrigins;
		else if(inheritance .isSelected())  list = TaxData.AppContext.inheritanceOrigins;
		else                                list = null;
	   
		// The comparison is by reference, so the selection is reset to the first entry only when
		// the list actually changes, for example when switching from gift to inheritance. Repeated
		// calls keep the user's choice.
		if(list != null && list != origin.getList())
		{
			origin.setList(list);
			origin.setSelectedIndex(0);
		}

		// The business checkbox and the origin combo share the row and replace each other.
		business.setVisible 	 (list == null);
		origin  .setVisible 	 (list != null);


		gift       .setEnabled(giftListAvailable      && !inheritance.isSelected());
		inheritance.setEnabled(inheritanceListAvailable  && !gift .isSelected());
		usufruct			.setEnabled(usufructAvailable   );
		business   		.setEnabled(businessAvailable   );

			// The person row is shown only for business assets of a married couple when both
			// person ids are nonzero.
			boolean visDaten = business.isSelected() && TaxData.CivilStatus.isMarried()
					        && TaxData.Accounts.getPersonId(0) != 0
					        && TaxData.Accounts.getPersonId(1) != 0;

		personPanel .setVisible(visDaten);
		// The male button, value 0, becomes selected, so the next save records level 0.
		if(!visDaten)  male.setSelected(true); // zurücksetzen beim Deaktivieren

    // nächstes übergeordnetes ActionSets mit Fenster neu packen (max. 20 Ebenen)
    if(origin.isVisible() || personPanel.isVisible())
    {
       // Walks at most 20 ancestors and repacks the first ActionSets that has a parentWin. An
       // ActionSets without parentWin is skipped, and the search continues with its parent.
       int smaplesUpwards = 0;
       for(Container cont=this;;)
       {
          if((cont = cont.getParent()) == null) break;
          if(++smaplesUpwards >= 20)            break;
          if(!(cont instanceof ActionSets)
          || ((ActionSets) cont).parentWin == null) continue;

          ((ActionSets) cont).smartPack();
          break;
       }
    }
	}
	void saveToData()
	{
		data.ordered 	 = gift             .isSelected();
		data.Ordered = inheritance   .isSelected();
		data.negative		 = usufruct         .isSelected();
		data.flagged		 = business         .isSelected();
		// This stores the selected radio's value, 0 or 1.
		data.level 		 = modeGroup.getSelectedButton().getValue();
		if(data.ordered || data.Ordered)
			try {
				data.flags = origin.getSelectedId();
			} catch (Exception e) {
			   data.flags = -1;
			}
		else
			data.flags = -1;
	}
	

	protected void onGiftClicked(ActionEvent e)
	{
		if(gift.isSelected())
		{
			// The confirmation appears only if business holds a value. Declining unchecks gift
			// again and returns without saving, so data keeps its previous state.
			if(!business.isClear() && !MessageDialog.confirmDiscardDefault())
			{
				gift.setSelected(false);
				return;
			}
			business.clearValue();
		}
		saveToData();
		updateVisibility();
	}
	protected void onInheritanceClicked(ActionEvent e)
	{
		// This mirrors onGiftClicked for inheritance: a declined discard reverts the checkbox and
		// skips saving.
		if(inheritance.isSelected())
		{
			if(!business.isClear() && !MessageDialog.confirmDiscardDefault())
			{
				inheritance.setSelected(false);
				return;
			}
			business.clearValue();
		}
		saveToData();
		updateVisibility();
	}
}
