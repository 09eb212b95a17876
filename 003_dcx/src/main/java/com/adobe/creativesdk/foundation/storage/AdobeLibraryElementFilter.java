/*
 * Holds a filter's settings and tests one element's list of representation types against them.
 */
package com.adobe.creativesdk.foundation.storage;

import java.util.List;

/**
 * Chooses elements by the content types of their representations: an element matches when it has
 * a representation of every listed type, or of any one of them with matchAny. No types match all.
 */
public class AdobeLibraryElementFilter {
    private List<String> contentTypes;
    private boolean matchAny;

    public void setContentTypes(List<String> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public void setMatchAny(boolean matchAny) {
        this.matchAny = matchAny;
    }

    boolean matches(List<String> representationTypes) {
        if (contentTypes == null || contentTypes.isEmpty()) {
            return true;
        }
        for (String type : contentTypes) {
            // One loop serves both modes. With matchAny, a present type returns true at once;
            // without it, an absent type returns false at once. Example: for types [png, svg] and
            // an element with [png], all mode reaches svg and returns false, while any mode
            // returns true at png.
            if (representationTypes.contains(type) == matchAny) {
                return matchAny;
            }
        }
        return !matchAny;
    }
}
