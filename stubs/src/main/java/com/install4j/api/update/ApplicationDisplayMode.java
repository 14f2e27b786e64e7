// Stand-in for install4j's ApplicationDisplayMode (install4j is not served): how the update check shows itself.
package com.install4j.api.update;

public enum ApplicationDisplayMode {
    UNATTENDED
}
