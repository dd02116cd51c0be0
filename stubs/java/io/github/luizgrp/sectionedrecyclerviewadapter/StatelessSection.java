package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Stand-in for the SectionedRecyclerViewAdapter library's StatelessSection: a Section with a
 * header layout and an item layout.
 */
public abstract class StatelessSection extends Section {

    public StatelessSection(int headerResourceId, int itemResourceId) {
        super(headerResourceId, itemResourceId);
    }
}
