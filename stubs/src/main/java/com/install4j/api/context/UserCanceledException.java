// Stand-in for install4j's UserCanceledException (install4j is not served): the user cancelled an install4j action.
package com.install4j.api.context;

public class UserCanceledException extends Exception {

    public UserCanceledException(String message) {
        super(message);
    }
}
