// Stand-in for MaterialList's CardProvider: a card's layout and how it is filled; observers hear of changes.
package com.dexafree.materialList.card;

import android.content.Context;
import android.view.View;

import java.util.Observable;

public abstract class CardProvider<T extends CardProvider> extends Observable {

    private Context context;
    private Card.Builder builder;
    private int layout;

    void attach(Context context, Card.Builder builder) {
        this.context = context;
        this.builder = builder;
        onCreated();
    }

    protected void onCreated() {
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public T setLayout(int layout) {
        this.layout = layout;
        return (T) this;
    }

    public int getLayout() {
        return layout;
    }

    public Card.Builder endConfig() {
        return builder;
    }

    public void notifyDataSetChanged() {
        setChanged();
        notifyObservers();
    }

    public abstract void render(View view, Card card);
}
