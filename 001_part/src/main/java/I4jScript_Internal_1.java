/*
 * Stores the platform line separator in installer variable "nl" and returns it, so later scripts
 * such as the icon summary can break lines with it; this script must run before them.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_1 extends Script {

    private Object eval(InstallerContext installerContext, InstallAction thisAction) throws Exception {
    //begin[initScript]
    installerContext.setVariable("nl", System.getProperty("line.separator"));
    
    return installerContext.getVariable("nl");
    //end[initScript]
    }

    protected Object evaluate(Object[] args) throws Exception {
        // Arguments arrive as context, then action, and the result is boxed by PrimitiveWrapper.
        return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
    }
}
