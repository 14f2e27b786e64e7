// Stand-in for install4j's ErrorHandlingMode (install4j is not served): what to do when an update check fails.
package com.install4j.api.beans;

public enum ErrorHandlingMode {
    CANCEL
}
