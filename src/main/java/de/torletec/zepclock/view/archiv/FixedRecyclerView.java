/*
 * Lets the list report that it can still scroll upward whenever its first visible child sticks out
 * above the top edge, even if the stock RecyclerView check says it cannot; downward checks are
 * unchanged.
 */
package de.torletec.zepclock.view.archiv;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FixedRecyclerView extends RecyclerView {
    public FixedRecyclerView(@NonNull Context context) {
        super(context);
    }

    public FixedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if(direction < 1){
            // also allow scrolling up while the first child is still partially above the top edge
            boolean original = super.canScrollVertically(direction);
            // Any direction below 1 (upward or zero) is treated as upward. Example: if super
            // returns false but the first child's top is -12 px, the result is true. An empty list
            // (no child at index 0) keeps super's answer.
            return !original && getChildAt(0) != null && getChildAt(0).getTop() < 0 || original;
        }
        return super.canScrollVertically(direction);
    }
}
