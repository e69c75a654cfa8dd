/*
 * Holds a list of character items given at construction and returns that same list reference from
 * its getter, without copying it.
 */
package com.solrodex.smap.api;

import java.util.List;

import com.solrodex.smap.entity.CharacterItem;

public final class ContentList {

    private final List<CharacterItem> contentTypes;

    public ContentList(List<CharacterItem> contentTypes) {
        this.contentTypes = contentTypes;
    }

    public List<CharacterItem> getContentTypes() {
        return contentTypes;
    }
}
