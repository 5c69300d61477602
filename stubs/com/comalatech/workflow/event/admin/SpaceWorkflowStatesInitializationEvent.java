// Stand-in for the workflow plugin's states initialisation event.
package com.comalatech.workflow.event.admin;

import com.atlassian.confluence.spaces.Space;
import com.comalatech.workflow.event.WorkflowSpaceEvent;

public class SpaceWorkflowStatesInitializationEvent extends WorkflowSpaceEvent {

    public SpaceWorkflowStatesInitializationEvent(Space space) {
        super(space);
    }
}
