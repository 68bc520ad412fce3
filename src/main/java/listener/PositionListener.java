package listener;

// Told when a paged list settles on another page.
public interface PositionListener {
    void onPositionChanged(int pos, int prevPos);
}
