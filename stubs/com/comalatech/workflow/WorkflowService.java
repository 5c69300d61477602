// Stand-in for the workflow plugin's service, in memory.
package com.comalatech.workflow;

import com.atlassian.confluence.pages.Page;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowService {

    private final Map<String, List<Workflow>> activeWorkflows = new HashMap<>();

    private final Map<Page, State> states = new HashMap<>();

    public void activate(String spaceKey, Workflow workflow) {
        activeWorkflows.computeIfAbsent(spaceKey, key -> new ArrayList<>()).add(workflow);
    }

    public List<Workflow> getActiveWorkflows(String spaceKey) {
        return activeWorkflows.getOrDefault(spaceKey, List.of());
    }

    public void setState(Page page, State state) {
        states.put(page, state);
    }

    public State getState(Page page) {
        return states.get(page);
    }
}
