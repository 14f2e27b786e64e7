/*
 * Table models for the list pages; each sets its column titles and points lst at a list held in
 * TaxData, so the table shows that data directly. getValueAt maps a record and a column index to a
 * cell, and getTotal sums the amount columns and returns null for text columns.
 */
package ch.beldador.et.tax.utils;

import ch.beldador.compos.table.TableModelBase;
import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.data.records.property.PropertyList;
import ch.beldador.et.ag.utils.data.records.property.PropertyRecord;
import ch.beldador.et.ag.utils.data.records.SupportData;
import ch.beldador.et.ag.utils.model.person.CareRecipient;
import ch.beldador.et.ag.utils.model.person.ChildData;
import ch.beldador.et.ag.utils.model.person.ExSpouse;

/**
 * Tabellenmodelle der Listenseiten.
 */
public final class TableModels {

	private TableModels() {
	}

	/** Liste der Ex-Ehepartner/innen: Name, Vorname und die Unterhaltsbeiträge, mit ihren Totalen. */
	public static class ExSpouseModel extends TableModelBase<ExSpouse> {

		private static final long serialVersionUID = 1L;

		public ExSpouseModel() {
			columns = new String[] {"Name", "Vorname", "erhalten", "bezahlt"};
			lst = TaxData.CivilStatus.exSpouses;
		}

		@Override
		public Object getValueAt(ExSpouse s, int col) {
			switch (col) {
				case 0: return s.lastName;
				case 1: return s.firstName;
				case 2: return Long.valueOf(s.received);
				case 3: return Long.valueOf(s.paid);
			}
			return null;
		}

		/** Totale der Beträge */
		@Override
		public Object getTotal(int col) {
			// Columns 0 and 1 are text and get no total; column 2 sums received, any other column
			// sums paid, e.g. received 1000 and 500 give 1500.
			if (col < 2) return null;
			long total = 0;
			for (ExSpouse s : lst) total += col == 2 ? s.received : s.paid;
			return Long.valueOf(total);
		}
	}

	/** Liste der betreuten Personen: Name, Vorname, Geburtsdatum und Art der Pflege. */
	public static class CareModel extends TableModelBase<CareRecipient> {

		private static final long serialVersionUID = 1L;

		public CareModel() {
			columns = new String[] {"Name", "Vorname", "Geburtsdatum", "Pflege"};
			lst = TaxData.CivilStatus.caretakers;
		}

		@Override
		public Object getValueAt(CareRecipient c, int col) {
			switch (col) {
				case 0: return c.lastName;
				case 1: return c.firstName;
				case 2: return c.birthDate;
				// Joins the two care types: both set give "hilflos, Spitex", one alone gives just
				// its word, and none gives an empty cell.
				case 3: return (c.helpless ? "hilflos" : "") + (c.helpless && c.spitex ? ", " : "") + (c.spitex ? "Spitex" : "");
			}
			return null;
		}
	}

	/** Liste der Kinder: Name, Vorname, Geburtsdatum und Schule/Lehrfirma. */
	public static class ChildTableModel extends TableModelBase<ChildData> {

		private static final long serialVersionUID = 1L;

		public ChildTableModel() {
			columns = new String[] {"Name", "Vorname", "Geburtsdatum", "Schule/Lehrfirma"};
			lst = TaxData.CivilStatus.children;
		}

		@Override
		public Object getValueAt(ChildData c, int col) {
			switch (col) {
				case 0: return c.name;
				case 1: return c.firstName;
				case 2: return c.birthDate;
				case 3: return c.school;
			}
			return null;
		}
	}

	/** Liste der unterstützten Personen: Name, Vorname, Wohnort und Betrag, mit dessen Total. */
	public static class SupportModel extends TableModelBase<SupportData> {

		private static final long serialVersionUID = 1L;

		public SupportModel() {
			columns = new String[] {"Name", "Vorname", "Wohnort", "Betrag"};
			lst = TaxData.CivilStatus.supports;
		}

		@Override
		public Object getValueAt(SupportData s, int col) {
			switch (col) {
				case 0: return s.name;
				case 1: return s.firstName;
				// Living together takes precedence over the address; otherwise place 1 shows zip
				// and city, and any other place only the zip.
				case 2: return s.livesTogether ? "im gleichen Haushalt" : s.place == 1 ? s.zip + " " + s.city : s.zip;
				case 3: return Long.valueOf(s.amount);
			}
			return null;
		}

		/** Total der Beträge */
		@Override
		public Object getTotal(int col) {
			// Only the amount column is summed; the text columns 0 to 2 give null.
			if (col < 3) return null;
			long total = 0;
			for (SupportData s : lst) total += s.amount;
			return Long.valueOf(total);
		}
	}

	/** Liste der Renten aus Sozialversicherung: Empfänger, Art, Beginn und Betrag, mit dem Total der Beträge. */
	public static class PensionListModel extends TableModelBase<ch.beldador.et.ag.utils.model.income.PensionIncome> {

		private static final long serialVersionUID = 1L;

		public PensionListModel() {
			columns = new String[] {"Empfänger", "Art", "Beginn", "Betrag"};
			lst = TaxData.Accounts.pensions;
		}

		@Override
		public Object getValueAt(ch.beldador.et.ag.utils.model.income.PensionIncome p, int col) {
			switch (col) {
			// Unlike the other models, default returns the amount for every column except 0 to 2,
			// so no column yields null.
			case 0: return AppSettings.getPersonType(p.person);
			case 1: return ch.beldador.et.ag.utils.model.income.PensionIncome.KIND_LABELS[p.kind];
			case 2: return p.paymentStart;
			// The amount is cast to long as in getTotal, so the total equals the sum of the shown
			// values.
			default: return (long) p.amount;
			}
		}

		@Override
		public Object getTotal(int col) {
			if (col != 3) return null;
			long total = 0;
			for (ch.beldador.et.ag.utils.model.income.PensionIncome p : lst) total += (long) p.amount;
			return total;
		}
	}

	/** Liste der Liegenschaften: Gemeinde, Art, Nutzung und die Beträge, mit ihren Totalen. */
	public static class PropertyModel extends TableModelBase<PropertyRecord> {

		private static final long serialVersionUID = 1L;

		/** Arten der Liegenschaft (Index = PropertyRecord.propertyType) */
		public static final String[] TYPES = {"", "Einfamilienhaus", "Stockwerk", "Mehrfamilienhaus", "nur Boden", "Garage / Parkplatz"};

		public PropertyModel() {
			columns = new String[] {"Gemeinde", "Art", "Nutzung", "Steuerwert", "Eigenmietwert", "Mietzinsen"};
			// The cast requires TaxData.AppContext.properties to be a PropertyList.
			lst = (PropertyList) TaxData.AppContext.properties;
		}

		@Override
		public Object getValueAt(PropertyRecord p, int col) {
			switch (col) {
				// Location 3 shows the city followed by the country in parentheses; every other
				// location shows only the city.
				case 0: return p.location == 3 ? p.city + " (" + p.country + ")" : p.city;
				// Type 0 and any type outside the bounds of TYPES show an empty cell instead of
				// causing an index error.
				case 1: return p.propertyType > 0 && p.propertyType < TYPES.length ? TYPES[p.propertyType] : "";
				// Business assets take precedence over self use, so a self-used property held as
				// business assets is shown as business assets.
				case 2: return p.businessAssets ? "Geschäftsvermögen" : p.selfUse ? "selbst genutzt" : "nicht selbst genutzt";
				case 3: return Long.valueOf(p.taxValue);
				// The rental value at index 1 is rounded to a whole number, e.g. 12345.6 becomes
				// 12346.
				case 4: return Long.valueOf(Math.round(p.rentalValues[1]));
				case 5: return Long.valueOf(p.rentValue);
			}
			return null;
		}

		/** Totale der Beträge */
		@Override
		public Object getTotal(int col) {
			if (col < 3) return null;
			long total = 0;
			// Sums through getValueAt, so the totals of columns 3 to 5 match the shown cells,
			// rounded rental values included; e.g. 1234.4 and 100.6 give 1234 + 101 = 1335.
			for (PropertyRecord p : lst) total += ((Long) getValueAt(p, col)).longValue();
			return Long.valueOf(total);
		}
	}
}
