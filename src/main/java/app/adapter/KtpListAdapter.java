/*
 * Lists saved records, each a map with the keys nik, nama and pilihan, and wires each row to the
 * screens that act on it. onBindViewHolder fills the three text views and sets fresh click and
 * long-click listeners on every bind, so a recycled row always acts on the nik of the position it
 * now shows. A tap starts RiwayatDetail with that nik under "id". A long press removes the record
 * from the database and broadcasts a refresh, leaving the list in this adapter unchanged until
 * whoever owns it reloads it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db.AppDatabaseHelper;

import com.cyrizo.verikode.R;
import com.cyrizo.verikode.activity.fragments.riwayat.RiwayatDetail;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The saved records of the history list. A tap opens the record, a long press deletes it and asks
 * RiwayatFragment to reload through the "Histori" broadcast.
 */
public class KtpListAdapter extends RecyclerView.Adapter<KtpListAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<HashMap<String, String>> items;

    public KtpListAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_ktp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HashMap<String, String> item = items.get(position);
        // Read once at bind time and captured by both listeners below, so they act on this value
        // even if the list changes before the row is rebound.
        final String nik = item.get("nik");
        holder.nikText.setText(nik);
        holder.namaText.setText(item.get("nama"));
        holder.pilihanText.setText(item.get("pilihan"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any show_ads other than "-" makes RiwayatDetail take the history ad path.
                Intent intent = new Intent(context, RiwayatDetail.class);
                intent.putExtra("id", nik);
                intent.putExtra("show_ads", "history");
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new AppDatabaseHelper(context).deleteKtp(nik);
                Intent intent = new Intent("Histori");
                intent.putExtra("status", "refresh");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                // Returning true consumes the long press, so the tap listener does not also open
                // the record that was just deleted.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nikText, namaText, pilihanText;

        ViewHolder(View view) {
            super(view);
            nikText = view.findViewById(R.id.item_ktp_nik);
            namaText = view.findViewById(R.id.item_ktp_nama);
            pilihanText = view.findViewById(R.id.item_ktp_pilihan);
        }
    }
}
