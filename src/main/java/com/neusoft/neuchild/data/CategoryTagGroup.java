package com.neusoft.neuchild.data;

import java.util.List;

/**
 * A group of tags; a tag opens the books carrying it.
 */
public class CategoryTagGroup extends CategoryGroupBase {
    private List<CategoryTag> tags;

    public List<CategoryTag> getTags() {
        return tags;
    }

    /**
     * A group is shown only when it has tags.
     */
    public boolean isAvailable() {
        return tags != null && !tags.isEmpty();
    }
}
