/*
 * Checks how an element filter matches lists of content types. With no types set, it accepts any
 * list. With types set, a list matches only when it holds every listed type, in any order. After
 * setMatchAny(true), one shared type is enough.
 */
package com.adobe.creativesdk.foundation.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AdobeLibraryElementFilterTest {

    @Test
    public void matchesAllTypesOrAnyType() {
        List<String> themeOnly = Collections.singletonList("application/vnd.adobe.colortheme+json");
        AdobeLibraryElementFilter filter = new AdobeLibraryElementFilter();
        assertTrue(filter.matches(themeOnly));

        filter.setContentTypes(Arrays.asList("application/vnd.adobe.colortheme+json", "application/vnd.adobe.color+json"));
        assertFalse(filter.matches(themeOnly));
        assertTrue(filter.matches(Arrays.asList("application/vnd.adobe.color+json", "application/vnd.adobe.colortheme+json")));

        filter.setMatchAny(true);
        assertTrue(filter.matches(themeOnly));
        assertFalse(filter.matches(Collections.singletonList("image/png")));
    }
}
