/*
 * Builds a map-backed installer context from the command line (start-menu folder, desktop-link
 * flag, quick-launch flag) plus the platform line separator, then runs scripts through a
 * reflective call to Script's evaluate method. The three action scripts each receive the context
 * and null, and their results are printed with their class names. The two form scripts also
 * receive a form component, which records visibility in a one-element array, and a Swing
 * component. Afterwards main prints the checkbox's visibility and the text area's background and
 * editability.
 */
import com.install4j.api.context.InstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.runtime.installer.helper.Script;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

/**
 * Beispiel: fuehrt die Skripte so aus, wie der install4j-Installer sie aufruft.
 * Aufruf: InstallerExample [Startmenue-Ordner] [Desktop-Icon true|false] [Schnellstart-Icon true|false]
 */
public class InstallerExample {

    /** Installer-Variablen, wie sie der Installer haelt. */
    public static class Variables implements InstallerContext {
        /**
         * Backing store for the variables; an unknown name reads as null, and setting a name again
         * replaces its value.
         */
        private final Map<String, Object> values = new HashMap<String, Object>();

        public Object getVariable(String name) {
            return values.get(name);
        }

        public void setVariable(String name, Object value) {
            values.put(name, value);
        }
    }

    public static void main(String[] args) throws Exception {
        Variables context = new Variables();
        // A missing first argument falls back to a fixed default start-menu folder.
        context.setVariable("sys.programGroupDir", args.length > 0 ? args[0]
                : "C:\\ProgramData\\Microsoft\\Windows\\Start Menu\\Programs\\EasyTax AG");
        // Boolean.valueOf(String) is true only for "true" in any case, so an argument such as
        // "yes" yields false.
        context.setVariable("createDesktopLinkAction", Boolean.valueOf(args.length > 1 ? args[1] : "true"));
        context.setVariable("createQuicklaunchIconAction", Boolean.valueOf(args.length > 2 ? args[2] : "false"));
        context.setVariable("nl", System.getProperty("line.separator"));

        Script[] actionScripts = { new I4jScript_Internal_1(), new I4jScript_Internal_2(), new I4jScript_Internal_3() };
        for (Script script : actionScripts) {
            System.out.println(script.getClass().getName() + " -> " + run(script, context, null));
        }
        // A one-element array lets the lambda write the flag; it starts true, so the printout
        // shows whether the script changed it.
        boolean[] visible = { true };
        FormComponent component = v -> visible[0] = v;
        JCheckBox checkBox = new JCheckBox("Desktop-Icon");
        run(new I4jScript_Internal_4(), context, component, null, checkBox);
        System.out.println("I4jScript_Internal_4 -> Check-Box sichtbar: " + visible[0]);
        JTextArea textArea = new JTextArea("Lizenz");
        run(new I4jScript_Internal_5(), context, component, null, textArea);
        System.out.println("I4jScript_Internal_5 -> Hintergrund " + textArea.getBackground()
                + ", editierbar: " + textArea.isEditable());
    }

    /** Ruft ein Skript mit den Argumenten auf, die der Installer ihm gibt. */
    public static Object run(Script script, Object... args) throws Exception {
        // evaluate is looked up on Script itself with an Object[] parameter, and made accessible
        // so it can be invoked from here.
        Method evaluate = Script.class.getDeclaredMethod("evaluate", Object[].class);
        evaluate.setAccessible(true);
        // Casting to Object passes the array as the single Object[] argument instead of spreading
        // it into separate arguments.
        return evaluate.invoke(script, (Object) args);
    }
}
