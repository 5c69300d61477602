// Stand-in for the versioning platform's log text helper.
package com.k15t.scroll.platform.model.util;

import com.atlassian.confluence.pages.Page;

public class ToStringUtil {

    public static String toString(Page page) {
        return "[id: " + page.getId() + ", space: " + page.getSpaceKey() + "]";
    }
}
