package ch.beldador.et.ag.otherassets;

import ch.beldador.compos.buttons.RadioButton;
import ch.beldador.compos.buttons.RadioGroup;
import ch.beldador.compos.combo.IdComboBox;
import ch.beldador.et.lib.kursliste.Waehrung;
import ch.beldador.et.lib.types.Location;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Wahl, ob der Schuldner bzw. die Gesellschaft inländisch (mit Verrechnungssteuer) oder ausländisch ist; bei
 * ausländischem wird die Währung gewählt. Die Maske erfährt den Wechsel über ihren
 * {@link DomesticForeignListener}.
 */
public class DomesticForeignSwitch extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Maske, die den Wechsel inländisch/ausländisch und der Währung verarbeitet */
	public interface DomesticForeignListener {

		/** Die Währung hat gewechselt: Beschriftungen der Beträge nachführen (kind: ID der Währung). */
		void updateNominalText(short kind);

		/** Der Benutzer hat zwischen inländisch und ausländisch gewechselt. */
		void storeValues(boolean ignored);
	}

	final RadioButton domesticButton = new RadioButton((byte) 1);
	final RadioButton foreignButton = new RadioButton((byte) 2);
	final RadioGroup group = new RadioGroup();
	final IdComboBox currencyCombo = new IdComboBox(Waehrung.getWaehrungenAsIdList());
	private final DomesticForeignListener listener;
	/** Währungswahl der Maske, die die eigene ersetzt (null: die eigene wird gezeigt) */
	public Waehrung.CboWaehrung currencyBox;

	public DomesticForeignSwitch(String domesticLabel, String foreignLabel, DomesticForeignListener listener) {
		this.listener = listener;
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		domesticButton.setText(domesticLabel);
		foreignButton.setText(foreignLabel);
		group.add(domesticButton);
		group.add(foreignButton);
		add(domesticButton);
		add(foreignButton);
		add(currencyCombo);
		domesticButton.setSelected(true);
		currencyCombo.setSelectedId(Waehrung.CHF.getId());

		group.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onSwitched();
			}
		});
		currencyCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				DomesticForeignSwitch.this.listener.updateNominalText((short) getCurrencyId());
			}
		});
		updateView();
	}

	/** Der Benutzer hat gewechselt: die Maske verarbeitet den Wechsel, dann wird die Anzeige nachgeführt. */
	protected void onSwitched() {
		listener.storeValues(false);
		updateView();
		listener.updateNominalText((short) getCurrencyId());
	}

	public boolean isDomestic() {
		return domesticButton.isSelected();
	}

	public void setDomestic(boolean domestic) {
		(domestic ? domesticButton : foreignButton).setSelected(true);
	}

	public void setDomicile(Location domicile) {
		setDomestic(domicile != Location.AUSLAND);
	}

	/** zeigt die Währung nur bei ausländischem */
	public void updateView() {
		currencyCombo.setVisible(foreignButton.isSelected() && currencyBox == null);
		revalidate();
	}

	/** @return ID der Währung (CHF bei inländischem) */
	public int getCurrencyId() {
		return isDomestic() || currencyCombo.getSelectedId() < 0 ? Waehrung.CHF.getId() : currencyCombo.getSelectedId();
	}

	public void setCurrencyId(int id) {
		currencyCombo.setSelectedId(id);
	}

	/** @return Code der Währung, z.B. "CHF" */
	public String getCurrencyName() {
		if (currencyBox != null)
			return isDomestic() ? Waehrung.CHF.toString() : currencyBox.getWaehrung().toString();
		return isDomestic() || !currencyCombo.hasValue() ? Waehrung.CHF.toString() : currencyCombo.getText();
	}

	/** @return ist gewählt (und bei ausländischem die Währung)? Sonst wird markiert. Verborgen gilt als gültig. */
	public boolean validateInput() {
		if (!isVisible())
			return true;
		boolean valid = group.hasValue();
		if (valid)
			group.notYellow();
		else
			group.makeYellow();
		if (foreignButton.isSelected() && currencyBox == null && !currencyCombo.hasValue()) {
			currencyCombo.makeYellow();
			valid = false;
		}
		return valid;
	}
}
