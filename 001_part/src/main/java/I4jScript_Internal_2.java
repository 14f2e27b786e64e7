/*
 * Derives the start-menu folder name to show. It reads "sys.programGroupDir", substitutes a fixed
 * backslash-prefixed text when that is unset, and returns the part after the last backslash,
 * logging each step to standard output.
 */
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

public class I4jScript_Internal_2 extends Script {

    private Object eval(InstallerContext installerContext, InstallAction thisAction) throws Exception {
    //begin[initScript]
    System.out.println("progGroup ");
    String programGroupname=(String)installerContext.getVariable("sys.programGroupDir");
    if (programGroupname==null){ 
        programGroupname="\\keinen Ordner im Startmen\u00fc erstellen";
    }
    System.out.println("progGroup "+programGroupname);
    
    int lastposBackSlash=0;
    // Each pass jumps to the next backslash after i, and the loop ends when indexOf returns -1
    // with the last hit kept; "A\B\C" gives 3, then "C".
    for (int i=0;i>-1; i=programGroupname.indexOf("\\",i+1)){ 
    	lastposBackSlash=i;
    }
    
    
    
    
    String temp=programGroupname.substring(lastposBackSlash+1);
    
    System.out.println(lastposBackSlash+"");
    System.out.println(temp);
    
    return temp;
    //end[initScript]
    }

    protected Object evaluate(Object[] args) throws Exception {
        return PrimitiveWrapper.wrap(eval((InstallerContext) args[0], (InstallAction) args[1]));
    }
}
