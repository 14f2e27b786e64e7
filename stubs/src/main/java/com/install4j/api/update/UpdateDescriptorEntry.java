// Stand-in for install4j's UpdateDescriptorEntry (install4j is not served): one version offered by the update descriptor.
package com.install4j.api.update;

public class UpdateDescriptorEntry {

    private final String newVersion;
    private final String fileName;

    UpdateDescriptorEntry(String newVersion, String fileName) {
        this.newVersion = newVersion;
        this.fileName = fileName;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getFileName() {
        return fileName;
    }
}
