// Stand-in for MaterialList's Card: a tagged list entry whose provider renders it.
package com.dexafree.materialList.card;

import android.content.Context;

public class Card {

    private final Object tag;
    private final boolean dismissible;
    private final CardProvider provider;

    private Card(Builder builder) {
        tag = builder.tag;
        dismissible = builder.dismissible;
        provider = builder.provider;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isDismissible() {
        return dismissible;
    }

    public CardProvider getProvider() {
        return provider;
    }

    public static class Builder {
        private final Context context;
        private Object tag;
        private boolean dismissible;
        private CardProvider provider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDismissible() {
            dismissible = true;
            return this;
        }

        public <T extends CardProvider> T withProvider(T provider) {
            this.provider = provider;
            provider.attach(context, this);
            return provider;
        }

        public Card build() {
            return new Card(this);
        }
    }
}
