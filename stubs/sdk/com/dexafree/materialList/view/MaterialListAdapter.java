// Stand-in for MaterialList's adapter: one row a card, inflated from its provider's layout and rendered by it.
package com.dexafree.materialList.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dexafree.materialList.card.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.Holder> implements Observer {

    private final List<Card> cards = new ArrayList<>();

    public void addAll(List<Card> newCards) {
        int start = cards.size();
        for (Card card : newCards) {
            card.getProvider().addObserver(this);
        }
        cards.addAll(newCards);
        notifyItemRangeInserted(start, newCards.size());
    }

    Card getCard(int position) {
        return cards.get(position);
    }

    void remove(int position) {
        cards.remove(position).getProvider().deleteObserver(this);
        notifyItemRemoved(position);
    }

    @Override
    public void update(Observable provider, Object arg) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).getProvider() == provider) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).getProvider().getLayout();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int layout) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Card card = cards.get(position);
        card.getProvider().render(holder.itemView, card);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
