/*
 * Shows a fixed set of cards with no data list: one per CardItem.Type constant, in declaration
 * order, each labelled with the constant's name. Adding a constant adds a card. A tap hands a
 * CardItem of that type to onItemClick.
 */
package adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// The home shortcut cards: one card per CardItem.Type (barcode, tickets, records, teachers,
// classes, store); a tap goes to onItemClick.
public abstract class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class CardItem {

        public enum Type { BARCODE, TICKET, RECORD, TEACHER, CLASS, STORE }

        private final Type type;

        public CardItem(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }
    }

    public abstract void onItemClick(CardItem item);

    @Override
    public int getItemCount() {
        // The count is the number of enum constants, six here.
        return CardItem.Type.values().length;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView card = Rows.text(parent.getContext(), 14);
        int pad = Rows.dp(parent.getContext(), 12);
        card.setPadding(pad, pad, pad, pad);
        card.setGravity(Gravity.CENTER);
        return Rows.holder(card);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A fresh CardItem is made on each bind, so items are compared by type, not by identity.
        // Position 2 maps to RECORD.
        final CardItem item = new CardItem(CardItem.Type.values()[position]);
        TextView card = (TextView) holder.itemView;
        // The label is the raw constant name, for example "BARCODE".
        card.setText(item.getType().name());
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
    }
}
