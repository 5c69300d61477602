/*
 * Picks the Comala workflow a space uses for versioning and sets page states in it. Of the
 * service's active workflows, only those with at least one versions-completed state count, and the
 * first of these in the service's order is the one used.
 */
package com.k15t.scroll.versions.comalaworkflowsintegration;

import com.atlassian.confluence.pages.Page;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ComalaUtil {

    @Autowired
    private WorkflowService workflowService;

    public List<Workflow> getAllActiveWorkflowsInSpace(String spaceKey) {
        return workflowService.getActiveWorkflows(spaceKey);
    }

    /**
     * Example: the active workflows [Draft] and [Draft, Approved marked versions-completed] leave
     * only the second.
     */
    public List<Workflow> getAllActiveAndVersionsCompatibleWorkflowsInSpace(String spaceKey) {
        return getAllActiveWorkflowsInSpace(spaceKey).stream()
                .filter(workflow -> workflow.getWorkflowStates().stream().anyMatch(State::isVersionsCompleted))
                .toList();
    }

    /**
     * Gives null when the space has no compatible workflow, including when it has no workflows at
     * all.
     */
    public Workflow findFirstVersionsCompatibleComalaWorkflow(String spaceKey) {
        return getAllActiveAndVersionsCompatibleWorkflowsInSpace(spaceKey).stream().findFirst().orElse(null);
    }

    /**
     * Returns the state it stored, or null when there is no compatible workflow or no state whose
     * name equals stateName exactly. A null stateName also gives null.
     */
    public State setComalaState(Page page, String stateName) {
        Workflow workflow = findFirstVersionsCompatibleComalaWorkflow(page.getSpaceKey());
        if (workflow != null) {
            for (Workflow.State state : workflow.getWorkflowStates()) {
                if (state.getName().equals(stateName)) {
                    workflowService.setState(page, state);
                    return state;
                }
            }
        }
        return null;
    }
}
