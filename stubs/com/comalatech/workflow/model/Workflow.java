// Stand-in for the workflow plugin's workflow.
package com.comalatech.workflow.model;

import java.util.List;

public class Workflow {

    private final List<State> states;

    public Workflow(State... states) {
        this.states = List.of(states);
    }

    public List<State> getWorkflowStates() {
        return states;
    }

    public List<String> getStateNames() {
        return states.stream().map(State::getName).toList();
    }

    public static class State extends com.comalatech.workflow.model.State {

        public State(String name, boolean versionsCompleted) {
            super(name, versionsCompleted);
        }
    }
}
