// Stand-in for install4j's UpdateDescriptorEntry (install4j is not served): one version offered by the update descriptor.
package com.install4j.api.update;

public class UpdateDescriptorEntry {

    private final String newVersion;
    private final String fileName;
    private final String comment;

    UpdateDescriptorEntry(String newVersion, String fileName, String comment) {
        this.newVersion = newVersion;
        this.fileName = fileName;
        this.comment = comment;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public String getFileName() {
        return fileName;
    }

    /** @return the entry's comment (text of its {@code <comment>} element), empty without one */
    public String getComment() {
        return comment;
    }
}
