// Stand-in for install4j's FormComponent (install4j is not served): a component on an installer screen.
package com.install4j.api.formcomponents;

public interface FormComponent {

    void setVisible(boolean visible);
}
