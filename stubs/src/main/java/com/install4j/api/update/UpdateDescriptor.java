// Stand-in for install4j's UpdateDescriptor (install4j is not served): the versions an update server offers.
package com.install4j.api.update;

import java.util.List;

public class UpdateDescriptor {

    private final List<UpdateDescriptorEntry> entries;
    private final String installedVersion;

    UpdateDescriptor(List<UpdateDescriptorEntry> entries, String installedVersion) {
        this.entries = entries;
        this.installedVersion = installedVersion;
    }

    /** @return the newest entry newer than the installed version, or null */
    public UpdateDescriptorEntry getPossibleUpdateEntry() {
        UpdateDescriptorEntry best = null;
        for (UpdateDescriptorEntry entry : entries) {
            if (compare(entry.getNewVersion(), installedVersion) > 0
                    && (best == null || compare(entry.getNewVersion(), best.getNewVersion()) > 0)) {
                best = entry;
            }
        }
        return best;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
