/*
 * Shows the checkbox form component only on Windows and hides it elsewhere; arguments arrive as
 * context, component, form environment and Swing checkbox, in that order.
 */
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.FormEnvironment;
import com.install4j.runtime.installer.helper.Script;

import javax.swing.JCheckBox;

public class I4jScript_Internal_4 extends Script {

    private void eval(Context context, FormComponent component, FormEnvironment formEnvironment, JCheckBox swingComponent) throws Exception {
    //begin[initScript]
    component.setVisible(Util.isWindows());
    //end[initScript]
    }

    protected Object evaluate(Object[] args) throws Exception {
        eval((Context) args[0], (FormComponent) args[1], (FormEnvironment) args[2], (JCheckBox) args[3]);
        // eval returns nothing, so the caller receives null.
        return null;
    }
}
