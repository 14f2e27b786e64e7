// Stand-in for install4j's Script (install4j is not served): the base of the compiled installer scripts.
package com.install4j.runtime.installer.helper;

public abstract class Script {

    protected abstract Object evaluate(Object[] args) throws Exception;
}
