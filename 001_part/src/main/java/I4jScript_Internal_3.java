/*
 * Builds an indented summary of which shortcut icons will be created, from two Boolean installer
 * variables. When both are set, it joins the two lines with the "nl" separator stored by the first
 * script.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_3 extends Script {

    private Object eval(InstallerContext installerContext, InstallAction thisAction) throws Exception {
    //begin[initScript]
	Boolean desktopIcon= (Boolean) installerContext.getVariable("createDesktopLinkAction");
	Boolean quickLaunchIcon= (Boolean) installerContext.getVariable("createQuicklaunchIconAction");
	
	// Unboxing throws NullPointerException if either variable was never set, so both must exist
	// before this runs.
	boolean bDesktopIcon = desktopIcon.booleanValue();
	boolean bQuickLaunchIcon = quickLaunchIcon.booleanValue();
	
	String temp= desktopIcon+"";
	System.out.println("1"+temp+"2");
	
	String strCreateIcons = "   keine";
	if (bDesktopIcon) strCreateIcons="   Desktop-Icon erstellen";
	 
	// With quick launch only, the text is replaced by its own line; with both, a second line is
	// appended after the desktop one.
	if (bQuickLaunchIcon) {
		if (bDesktopIcon) {
			strCreateIcons=strCreateIcons+installerContext.getVariable("nl") +
			"   Schnellstart-Icon erstellen" ;
		}
		else {
			strCreateIcons="   Icon in Schnellstartleiste erstellen" ;
		}
	}
	System.out.println("createDesktopLinkAction "+strCreateIcons);
	
    return strCreateIcons;
    //end[initScript]
    }

    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
    }
}
