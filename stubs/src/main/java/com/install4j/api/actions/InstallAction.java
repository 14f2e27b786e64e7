// Stand-in for install4j's InstallAction (install4j is not served): the action a script belongs to.
package com.install4j.api.actions;

public interface InstallAction {
}
