/*
 * Turns taps on a RecyclerView's rows into callbacks that carry the row's adapter position. addTo
 * attaches a child-attach listener that gives every row view the one shared click listener while
 * it is attached and removes it on detach, so a recycled view reports the position it has now.
 * setOnItemClickListener may come after addTo and returns this for chaining.
 */
package pop.explorer.hdmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Reports a tap on a RecyclerView tile with that tile's adapter position.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are dropped.
            if (mOnItemClickListener != null) {
                // The position is read at tap time; while an adapter update is pending it can be
                // RecyclerView.NO_POSITION (-1), which is passed on unchecked.
                int position = mRecyclerView.getChildViewHolder(v).getAdapterPosition();
                mOnItemClickListener.onItemClicked(mRecyclerView, position, v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        return new ItemClickSupport(view);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
