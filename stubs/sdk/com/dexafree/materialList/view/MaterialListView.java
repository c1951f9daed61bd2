// Stand-in for MaterialList's MaterialListView: a vertical RecyclerView of cards; dismissible cards swipe away.
package com.dexafree.materialList.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

public class MaterialListView extends RecyclerView {

    private final MaterialListAdapter adapter = new MaterialListAdapter();

    public MaterialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, ViewHolder holder) {
                return adapter.getCard(holder.getAdapterPosition()).isDismissible()
                        ? super.getSwipeDirs(recyclerView, holder) : 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder holder, ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(ViewHolder holder, int direction) {
                adapter.remove(holder.getAdapterPosition());
            }
        }).attachToRecyclerView(this);
    }

    @Override
    public MaterialListAdapter getAdapter() {
        return adapter;
    }
}
