/*
 * Shows one postal-code row per list entry: onCreateViewHolder inflates item_detail and the
 * ViewHolder looks up its five text views once, and onBindViewHolder copies the five map values of
 * the entry at that position into them. The adapter keeps the very list the caller passed in, so
 * getItemCount and binding follow later changes to it once the RecyclerView is told of them.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrizo.verikode.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of the postal-code dialog. Each item is a map with the keys kel, kec, kot, prov and pos
 * that ServerApi.loadPosCodes fills.
 */
public class DetailListAdapter extends RecyclerView.Adapter<DetailListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList items;

    public DetailListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each value is cast to CharSequence, so a map holding, say, an Integer under "pos" throws
        // ClassCastException here; a missing key gives null, which leaves that view empty.
        Map item = (Map) items.get(position);
        holder.kelText.setText((CharSequence) item.get("kel"));
        holder.kecText.setText((CharSequence) item.get("kec"));
        holder.kotText.setText((CharSequence) item.get("kot"));
        holder.provText.setText((CharSequence) item.get("prov"));
        holder.posText.setText((CharSequence) item.get("pos"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView kelText, kecText, kotText, provText, posText;

        ViewHolder(View view) {
            super(view);
            kelText = view.findViewById(R.id.item_detail_kel);
            kecText = view.findViewById(R.id.item_detail_kec);
            kotText = view.findViewById(R.id.item_detail_kot);
            provText = view.findViewById(R.id.item_detail_prov);
            posText = view.findViewById(R.id.item_detail_pos);
        }
    }
}
