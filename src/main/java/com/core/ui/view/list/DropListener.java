/*
 * Callback interface that is told two list positions, from and to, when a drop happens.
 */
package com.core.ui.view.list;

public interface DropListener {
    void onDrop(int from, int to);
}
