// Stand-in for the versioning platform's setup check, answered on the event.
package com.k15t.scroll.platform.event.space;

import com.k15t.scroll.platform.services.workflow.ComalaSpaceSetupInfo;

public class ComalaWorkflowSetupCheckEvent {

    private final String spaceKey;

    private ComalaSpaceSetupInfo comalaSpaceSetupInfo;

    public ComalaWorkflowSetupCheckEvent(String spaceKey) {
        this.spaceKey = spaceKey;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public void setComalaSpaceSetupInfo(ComalaSpaceSetupInfo info) {
        comalaSpaceSetupInfo = info;
    }

    public ComalaSpaceSetupInfo getComalaSpaceSetupInfo() {
        return comalaSpaceSetupInfo;
    }
}
