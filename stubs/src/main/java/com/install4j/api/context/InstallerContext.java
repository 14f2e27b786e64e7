// Stand-in for install4j's InstallerContext (install4j is not served): the installer variables.
package com.install4j.api.context;

public interface InstallerContext extends Context {

    Object getVariable(String name);

    void setVariable(String name, Object value);
}
