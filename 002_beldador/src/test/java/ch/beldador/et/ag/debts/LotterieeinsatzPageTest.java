/*
 * Checks the lottery stake page. The cost limit is 5% of the winnings of foreign virtual
 * positions, capped at 5000, and the claimed amount is stored on the securities list.
 */
package ch.beldador.et.ag.debts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ch.beldador.et.ag.utils.data.TaxData;
import ch.beldador.et.ag.utils.securities.positions.VirtualPosition;
import ch.beldador.et.aargau.ProgramWindow;

class LotterieeinsatzPageTest {

	/** TaxDeclarationPages.PAGE_LOTTERIE */
	static final int PAGE = 37;

	@BeforeEach
	void newDeclaration() throws Exception {
		ProgramWindow.start(); // das Programm beginnt mit einer neuen Erklärung
		TaxData.reset();
	}

	/**
	 * Adds a winning as a foreign virtual position, which counts toward the limit because it is
	 * not tax free.
	 */
	static void win(double amount) {
		VirtualPosition win = new VirtualPosition();
		win.setAmount(amount);
		// ausländisch: nicht steuerfrei
		win.setType(VirtualPosition.PositionType.AUSLAND);
		TaxData.AppContext.securities.add(win);
	}

	@Test
	void stakeCostsAreClaimedAgainstFivePercentOfTheWinnings() throws Exception {
		win(30000);
		win(10000);
		LotterieeinsatzPage page = ProgramWindow.show(PAGE, LotterieeinsatzPage.class);
		assertEquals(40000, page.winningsField.getValue());
		// 5% of 30000 + 10000 = 40000 gives a limit of 2000.
		assertEquals(2000, page.maxField.getValue());

		SwingUtilities.invokeAndWait(() -> page.costsField.setValue(1500));
		assertTrue(page.abrechnen());
		assertEquals(1500, TaxData.AppContext.securities.claimedCosts);

		// höchstens Fr. 5'000
		win(200000);
		// einrichten recomputes from TaxData: 5% of 240000 is 12000, which is capped to 5000. The
		// entered 1500 stays.
		SwingUtilities.invokeAndWait(page::einrichten);
		assertEquals(5000, page.maxField.getValue());
		assertEquals(1500, page.costsField.getValue());
	}
}
