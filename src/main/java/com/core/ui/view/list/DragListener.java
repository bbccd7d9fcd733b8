/*
 * Callback interface that takes the list position at which a drag starts.
 */
package com.core.ui.view.list;

public interface DragListener  {
    void onStartDrag(int position);
}
