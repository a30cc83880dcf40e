// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary), written for this project's callers.
package com.ctetin.expandabletextviewlibrary.app;

/** The kind of link a tap was on. */
public enum LinkType {
    LINK_TYPE
}
