/*
 * Maps each kind of position in the securities list to its SecurityType, a title, the class that
 * edits it and the Security subclass created for a new position. The static lookups find a kind
 * either by the code chosen in a selection or by its type. createSecurity builds an empty position
 * of the kind's class and stamps it with the kind's type.
 */
package ch.beldador.et.ag.aktieoption;

import ch.beldador.et.ag.balancedetail.BalanceDetailTabs;
import ch.beldador.et.ag.forms.securities.depot.DepotPanel;
import ch.beldador.et.ag.otherassets.AssetEditorDialog;
import ch.beldador.et.ag.unlisted.shares.form.UnlistedSharesDialog;
import ch.beldador.et.ag.utils.data.securities.positions.BestandPosition;
import ch.beldador.et.ag.utils.data.securities.positions.Position;
import ch.beldador.et.ag.utils.securities.positions.AktiePosition;
import ch.beldador.et.ag.utils.securities.positions.AnteilscheinPosition;
import ch.beldador.et.ag.utils.securities.positions.BarschaftPosition;
import ch.beldador.et.ag.utils.securities.positions.DepotPosition;
import ch.beldador.et.ag.utils.securities.positions.DarlehenPosition;
import ch.beldador.et.ag.utils.securities.positions.Bond;
import ch.beldador.et.ag.utils.securities.positions.FondsPosition;
import ch.beldador.et.ag.utils.securities.positions.FormData;
import ch.beldador.et.ag.utils.securities.positions.OptionPosition;
import ch.beldador.et.ag.utils.securities.positions.Security;
import ch.beldador.et.ag.utils.securities.positions.SecurityRecord;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition;
import ch.beldador.et.lib.dialogs.DetailPanel;
import ch.beldador.et.lib.types.SecurityTypes.SecurityType;

/**
 * Die Arten von Positionen, die im Wertschriftenverzeichnis erfasst werden, mit der Maske, in der eine
 * Position der Art bearbeitet wird (weitere Arten kommen mit ihrer Maske dazu).
 */
public enum SecurityKind {
	/**
	 * Several kinds share a panel class, such as AKTIE and OPTION with AktieOptionDialog, and
	 * ANTEILSCHEIN and RAIFFEISEN share both the panel and the position class, so the type is what
	 * tells them apart.
	 */
	DEPOT(SecurityType.WS_DEPOT, "Depot (steuerbewerteter Depotauszug)", DepotPanel.class, DepotPosition.class),
	BANK(SecurityType.WS_BANK, "Bank- / Postkonto", BankPostkontoDialog.class, FondsPosition.class),
	GRABFONDS(SecurityType.WS_GRABFONDS, "Grabfonds", GrabfondsPanel.class, Position.class),
	LOTTO(SecurityType.WS_LOTTO, "Lotterie- und Spielgewinn", LottoPanel.class, VirtualPosition.class),
	FONDS(SecurityType.WS_FONDS, "Anlagefonds", FondsDialog.class, Bond.class),
	OBLIGATION(SecurityType.WS_OBLIGATION, "Obligation", BondDialog.class, AnteilscheinPosition.class),
	AKTIE(SecurityType.WS_AKTIE, "Aktie", AktieOptionDialog.class, AktiePosition.class),
	OPTION(SecurityType.WS_OPTION, "Option / Termingeschäft", AktieOptionDialog.class, BestandPosition.class),
	BARSCHAFT(SecurityType.WS_BARSCHAFT, "Bargeld / Edelmetalle", CashAndMetalsPanel.class, BarschaftPosition.class),
	ANTEILSCHEIN(SecurityType.WS_ANTEILSCHEIN, "Nicht kotierte Aktien / Anteilscheine", UnlistedSharesDialog.class, OptionPosition.class),
	RAIFFEISEN(SecurityType.WS_RAIFFEISEN, "Raiffeisenbankanteilschein", UnlistedSharesDialog.class, OptionPosition.class),
	GEM_GUTHABEN(SecurityType.WS_GEM_GUTHABEN, "Anteile an gemeinsamen Guthaben", BalanceDetailTabs.class, FormData.class),
	DARLEHEN(SecurityType.WS_DARLEHEN, "Darlehen / übrige Guthaben", AssetEditorDialog.class, DarlehenPosition.class),
	KRYPTO(SecurityType.WS_KRYPTO, "Kryptowährung", CryptoPanel.class, SecurityRecord.class),
	/** wird nicht erfasst (steuerfrei), nur erklärt */
	SAEULE_3A(SecurityType.WS_S3a, "Säule 3a / Freizügigkeitskonto", null, null);

	public final SecurityType type;
	/** Bezeichnung der Art (Titel der Maske) */
	public final String tooltip;
	/** Maske der Art, mit einem Konstruktor für die Position */
	public final Class<? extends DetailPanel<?>> panelClass;
	/**
	 * Only read by createSecurity.
	 */
	private final Class<? extends Security> positionClass;

	SecurityKind(SecurityType type, String tooltip, Class<? extends DetailPanel<?>> panelClass,
			Class<? extends Security> positionClass) {
		this.type = type;
		this.tooltip = tooltip;
		this.panelClass = panelClass;
		this.positionClass = positionClass;
	}

	/** @return die Bezeichnungen der Arten zur Auswahl, am Index des Codes ihrer Art */
	public static String[] getImportExtensions() {
		// The array has one slot per SecurityType constant, and each kind writes its title at the
		// index of its type's code, so every code must be below that count. Slots of types without
		// a kind stay null, and a later kind with the same code would overwrite an earlier title.
		String[] labels = new String[SecurityType.values().length];
		for (SecurityKind kind : values()) {
			labels[kind.type.getCode()] = kind.tooltip;
		}
		return labels;
	}

	/** @return die Art mit dem gewählten Code, null ohne Auswahl */
	public static SecurityKind fromSelection(Integer code) {
		for (SecurityKind kind : values()) {
			// A null code matches no kind, so the loop ends with null; otherwise the Integer is
			// unboxed and compared with each code in declaration order.
			if (code != null && kind.type.getCode() == code) {
				return kind;
			}
		}
		return null;
	}

	public static SecurityKind forType(SecurityType type) {
		for (SecurityKind kind : values()) {
			if (kind.type == type) {
				return kind;
			}
		}
		// Unlike fromSelection, an unknown type is an error here rather than null.
		throw new IllegalArgumentException("Keine Maske für " + type);
	}

	/** @return neue, leere Position der Art */
	public Security createSecurity() throws ReflectiveOperationException {
		// getDeclaredConstructor needs a no-argument constructor in the position class, and any
		// reflective failure propagates as a ReflectiveOperationException. The type is set
		// afterwards, so the new position carries the kind's type whatever its constructor sets.
		Security security = positionClass.getDeclaredConstructor().newInstance();
		security.type = type;
		return security;
	}
}
