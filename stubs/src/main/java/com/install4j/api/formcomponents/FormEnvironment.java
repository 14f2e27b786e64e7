// Stand-in for install4j's FormEnvironment (install4j is not served): the screen a form component sits on.
package com.install4j.api.formcomponents;

public interface FormEnvironment {
}
