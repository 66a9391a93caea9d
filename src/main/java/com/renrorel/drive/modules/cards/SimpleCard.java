/*
 * A Card with no click behaviour and no icon, plus a factory for a placeholder card.
 * createEmptyCard keys the card by this class's package name and id 0 and fills its title, source
 * and text from string resources, so it needs a Context that holds those resources.
 */
package com.renrorel.drive.modules.cards;

import android.content.Context;
import android.graphics.Bitmap;

import com.renrorel.drive.R;

public class SimpleCard extends Card {

    public SimpleCard(String pkg, int id) {
        super(pkg, id);
    }

    public static Card createEmptyCard(Context ctx) {
        Card card = new SimpleCard(SimpleCard.class.getPackage().getName(), 0);
        card.title = ctx.getResources().getString(R.string.card_static_title);
        card.source = ctx.getResources().getString(R.string.card_static_type);
        card.text = ctx.getResources().getString(R.string.card_static_content);
        return card;
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onLongClick() {
    }

    @Override
    public Bitmap getIconBitmap() {
        return null;
    }
}
