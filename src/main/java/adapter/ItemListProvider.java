package adapter;

// Selection callback of the card adapters: the tapped item and its adapter position.
public interface ItemListProvider<T> {
    void onCardSelected(T item, int position);
}
