// Stand-in for the versioning platform's integration manager, in memory.
package com.k15t.scroll.platform.services.workflow;

import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventPublisher;
import com.k15t.scroll.platform.event.space.ComalaWorkflowSetupCheckEvent;
import com.k15t.scroll.platform.model.workflow.model.State;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComalaDocumentManagementIntegrationManager {

    private final EventPublisher eventPublisher;

    private final Map<Page, State> states = new HashMap<>();

    private final Map<String, ComalaSpaceSetupInfo> setupInfos = new HashMap<>();

    public ComalaDocumentManagementIntegrationManager(EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
    }

    public ComalaSpaceSetupInfo getComalaSpaceSetupInfo(String spaceKey) {
        return setupInfos.computeIfAbsent(spaceKey, key -> {
            ComalaWorkflowSetupCheckEvent event = new ComalaWorkflowSetupCheckEvent(key);
            eventPublisher.publish(event);
            return event.getComalaSpaceSetupInfo();
        });
    }

    public void flushComalaSpaceSetupCache(String spaceKey) {
        setupInfos.remove(spaceKey);
    }

    public State getWorkflowState(Page page) {
        return states.get(page);
    }

    public void setWorkflowState(Page page, String id) {
        boolean isFinal = "done".equals(id) || id.equals(getComalaSpaceSetupInfo(page.getSpaceKey()).comalaFinalStateId());
        states.put(page, new State(id, isFinal));
    }

    public void updateComalaWorkflowState(Page page, String id, boolean versionsCompleted) {
        states.put(page, new State(id, versionsCompleted));
    }

    public void initialiseScrollWorkflowStateFromComala(Page page, List<String> stateIds, String finalStateId) {
        states.put(page, new State(stateIds.get(0), stateIds.get(0).equals(finalStateId)));
    }

    public void updateWorkflowStatesAfterComalaInitialisationEvent(
            String spaceKey, List<String> stateIds, String finalStateId) {
        states.replaceAll((page, state) -> page.getSpaceKey().equals(spaceKey) && stateIds.contains(state.id())
                ? new State(state.id(), state.id().equals(finalStateId)) : state);
    }
}
