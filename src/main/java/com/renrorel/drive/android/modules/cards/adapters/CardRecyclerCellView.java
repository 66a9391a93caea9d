/*
 * Binds one Card to a list row. assignViews looks up the card view and its image, text and
 * separator children. populateViews then copies the card's header fields, colour stripes and
 * content into them, and wires click handlers that call back into the card. populateViews reads
 * the fields that assignViews sets, so the lookups have to happen before any binding.
 */
package com.renrorel.drive.android.modules.cards.adapters;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorel.drive.R;
import com.renrorel.drive.android.framework.ui.card.RenrorelCardView;
import com.renrorel.drive.android.framework.ui.list.RecyclerCellView;
import com.renrorel.drive.modules.cards.Card;

public class CardRecyclerCellView extends RecyclerCellView<Card> {
    RenrorelCardView cardView;
    private ImageView imageContent;
    private TextView textContent;
    private View separatorContent;

    public CardRecyclerCellView(View itemView) {
        super(itemView);
    }
    
    @Override
    protected void assignViews(View view) {
        cardView = view.findViewById(R.id.card_view);
        imageContent = view.findViewById(R.id.image);
        textContent = view.findViewById(R.id.text);
        separatorContent = view.findViewById(R.id.textSeparator);
    }

    @Override
    protected void populateViews(final Card item, int position) {

        cardView.setHeaderTitle(item.title);
        cardView.setHeaderSubtitle(item.subtitle);
        cardView.setHeaderStrapText(item.source);
        // The first stripe always shows in the card's colour. The next two reuse its red, green
        // and blue with their own alpha, so any alpha in item.color is dropped. They show only for
        // larger quantities: quantity 1 shows one stripe, 2 shows two, and 3 or more shows all
        // three.
        cardView.setupStripe(item.color, true);
        cardView.setupStripe1(
                Color.argb(128, Color.red(item.color), Color.green(item.color), Color.blue(item.color)),
                item.quantity >= 2);
        cardView.setupStripe2(
                Color.argb( 64, Color.red(item.color), Color.green(item.color), Color.blue(item.color)),
                item.quantity >= 3);
        cardView.setHeaderIcon(item.getIconBitmap());
        cardView.setupHeaderSeparator(false);

        // Setup image content
        imageContent.setImageBitmap(item.image);
        // GONE rather than INVISIBLE, so a card without an image takes no space for it.
        imageContent.setVisibility(item.image == null ? View.GONE : View.VISIBLE);

        // Setup text content
        textContent.setText(item.text);
        textContent.setVisibility(item.text == null ? View.GONE : View.VISIBLE);
        // The separator shows only for text with no image. Text plus image hides it, text alone
        // shows it, and neither hides it.
        final boolean showSeparator = item.text != null && item.image == null;
        separatorContent.setVisibility(showSeparator ? View.VISIBLE : View.GONE);

        itemView.setClickable(true);
        // The lambda captures this item, and each bind replaces the listener, so a recycled row
        // never calls back into the card it showed before.
        itemView.setOnClickListener(view -> item.onClick());

        itemView.setLongClickable(true);
        itemView.setOnLongClickListener(view -> {
            item.onLongClick();
            // Returning true consumes the long press, so Android does not also deliver a normal
            // click for it.
            return true;
        });
    }
}
