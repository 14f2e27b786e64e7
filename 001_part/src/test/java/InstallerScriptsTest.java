/*
 * Checks the installer script classes by running each one through InstallerExample.run and
 * comparing the returned text, or the state of the Swing components it was given. The helper
 * variables fills a context with a program-group path and two icon flags. It then runs
 * I4jScript_Internal_1 on that context, which must return only a line separator, before the
 * context goes to the script under test. Tests that replace System.out or the os.name property
 * restore them in finally blocks, so later tests see the real values.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class InstallerScriptsTest {

	/**
	 * Passing null as programGroup is how the tests reach the no-start-menu-folder text of
	 * I4jScript_Internal_2.
	 */
	private static InstallerExample.Variables variables(Object programGroup, boolean desktop, boolean quickLaunch) throws Exception {
		InstallerExample.Variables context = new InstallerExample.Variables();
		context.setVariable("sys.programGroupDir", programGroup);
		context.setVariable("createDesktopLinkAction", desktop);
		context.setVariable("createQuicklaunchIconAction", quickLaunch);
		assertEquals(System.lineSeparator(), InstallerExample.run(new I4jScript_Internal_1(), context, null));
		return context;
	}

	@Test
	void exampleRunsEveryScript() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush is on so everything main prints is in the buffer before it is read.
		System.setOut(new PrintStream(out, true));
		try {
			InstallerExample.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("I4jScript_Internal_2 -> EasyTax AG"));
		assertTrue(out.toString().contains("I4jScript_Internal_3 ->    Desktop-Icon erstellen"));
	}

	@Test
	void programGroupBecomesItsLastSegment() throws Exception {
		// The expected result is the text after the last backslash of the path.
		assertEquals("EasyTax AG", InstallerExample.run(new I4jScript_Internal_2(),
				variables("C:\\ProgramData\\Microsoft\\Windows\\Start Menu\\Programs\\EasyTax AG", true, false), null));
		assertEquals("keinen Ordner im Startmen\u00fc erstellen",
				InstallerExample.run(new I4jScript_Internal_2(), variables(null, true, false), null));
	}

	@Test
	void chosenIconsAreDescribed() throws Exception {
		String nl = System.lineSeparator();
		assertEquals("   keine", InstallerExample.run(new I4jScript_Internal_3(), variables(null, false, false), null));
		assertEquals("   Desktop-Icon erstellen", InstallerExample.run(new I4jScript_Internal_3(), variables(null, true, false), null));
		assertEquals("   Icon in Schnellstartleiste erstellen", InstallerExample.run(new I4jScript_Internal_3(), variables(null, false, true), null));
		// With both flags set, two lines come back, each indented by three spaces and joined by
		// the platform line separator.
		assertEquals("   Desktop-Icon erstellen" + nl + "   Schnellstart-Icon erstellen",
				InstallerExample.run(new I4jScript_Internal_3(), variables(null, true, true), null));
	}

	@Test
	void formScriptsSetUpTheirComponents() throws Exception {
		String os = System.getProperty("os.name");
		// The one-element array lets the lambda record the visibility the script sets, since a
		// lambda may only capture effectively final locals.
		boolean[] visible = {true};
		try {
			// Changing os.name drives the script's platform branch: the component is expected
			// hidden on Linux and visible on Windows.
			System.setProperty("os.name", "Linux");
			assertNull(InstallerExample.run(new I4jScript_Internal_4(), null, (com.install4j.api.formcomponents.FormComponent) v -> visible[0] = v, null, new JCheckBox()));
			assertFalse(visible[0]);
			System.setProperty("os.name", "Windows 10");
			InstallerExample.run(new I4jScript_Internal_4(), null, (com.install4j.api.formcomponents.FormComponent) v -> visible[0] = v, null, new JCheckBox());
			assertTrue(visible[0]);
		} finally {
			System.setProperty("os.name", os);
		}

		JTextArea licence = new JTextArea("Lizenz");
		InstallerExample.run(new I4jScript_Internal_5(), null, null, null, licence);
		// The licence area is expected to end up grey and read-only.
		assertEquals(new Color(212, 208, 200), licence.getBackground());
		assertFalse(licence.isEditable());
	}
}
