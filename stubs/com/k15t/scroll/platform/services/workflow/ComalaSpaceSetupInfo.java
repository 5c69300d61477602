// Stand-in for the versioning platform's setup info of a space.
package com.k15t.scroll.platform.services.workflow;

import java.util.List;

public record ComalaSpaceSetupInfo(int numberOfActiveWorkflows, int numberOfActiveAndCompatibleWorkflows,
        List<String> comalaStateIds, String comalaFinalStateId) {
}
