// Stand-in for the workflow plugin's event on a space's workflows.
package com.comalatech.workflow.event;

import com.atlassian.confluence.spaces.Space;

public class WorkflowSpaceEvent {

    private final Space space;

    public WorkflowSpaceEvent(Space space) {
        this.space = space;
    }

    public Space getSpace() {
        return space;
    }
}
