// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written for this project's callers.
package com.scwang.smartrefresh.layout.api;

/** A footer that a RefreshLayout can be given. */
public interface RefreshFooter {
}
