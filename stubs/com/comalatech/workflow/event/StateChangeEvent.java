// Stand-in for the workflow plugin's state change event.
package com.comalatech.workflow.event;

import com.comalatech.workflow.model.State;

public record StateChangeEvent(Object content, State state) {

    public Object getContent() {
        return content;
    }

    public State getState() {
        return state;
    }
}
