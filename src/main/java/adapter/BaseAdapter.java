package adapter;

import androidx.recyclerview.widget.RecyclerView;

// Common base of the pass-card carousel adapters (PassCardAdapter, PassCardAdapter2).
public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
