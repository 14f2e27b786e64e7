// Stand-in for install4j's Context (install4j is not served): the installer's context handed to form scripts.
package com.install4j.api.context;

public interface Context {
}
