// Stand-in for the versioning platform's workflow type switch request.
package com.k15t.scroll.platform.event.page;

import com.atlassian.confluence.pages.Page;
import com.k15t.scroll.platform.model.config.WorkflowType;

public record ComalaWorkflowsTransitionRequestEvent(
        String spaceKey, Page page, WorkflowType previousWorkflowType, WorkflowType newWorkflowType) {

    public String getSpaceKey() {
        return spaceKey;
    }

    public Page getPage() {
        return page;
    }

    public WorkflowType getPreviousWorkflowtype() {
        return previousWorkflowType;
    }

    public WorkflowType getNewWorkflowType() {
        return newWorkflowType;
    }
}
