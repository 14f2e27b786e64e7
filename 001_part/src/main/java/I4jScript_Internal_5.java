/*
 * Styles the form's text area as read-only display text by setting a fixed RGB background and
 * turning editing off. Arguments arrive as context, component, form environment and Swing text
 * area.
 */
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import java.awt.Color;

import javax.swing.JTextArea;

public class I4jScript_Internal_5 extends Script {

    private void eval(Context context, FormComponent component, FormEnvironment formEnvironment, JTextArea swingComponent) throws Exception {
    //begin[initScript]
    swingComponent.setBackground(new Color(212,208,200));
    // Users can still select the text but cannot change it.
    swingComponent.setEditable(false);
    //end[initScript]
    }

    protected Object evaluate(Object[] args) throws Exception {
        eval((Context) args[0], (FormComponent) args[1], (FormEnvironment) args[2], (JTextArea) args[3]);
        return null;
    }
}
