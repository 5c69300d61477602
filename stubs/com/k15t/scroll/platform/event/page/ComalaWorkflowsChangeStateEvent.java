// Stand-in for the versioning platform's request to change a page's state.
package com.k15t.scroll.platform.event.page;

import com.atlassian.confluence.pages.Page;

public record ComalaWorkflowsChangeStateEvent(String spaceKey, Page page, String targetStateId) {

    public String getSpaceKey() {
        return spaceKey;
    }

    public Page getPage() {
        return page;
    }

    public String getTargetStateId() {
        return targetStateId;
    }
}
