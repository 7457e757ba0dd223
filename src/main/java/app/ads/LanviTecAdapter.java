/*
 * Binds a list of AppInfo entries to rows that show each entry's name and an image loaded by
 * Picasso. Tapping either the name or the image opens the Play Store details link for that entry's
 * package. openUrl launches the link only after isNetworkAvailable finds a connected network, and
 * otherwise shows a toast.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.beauty.editor.model.AppInfo;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class LanviTecAdapter extends RecyclerView.Adapter<LanviTecAdapter.LanviTecViewHolder> {
    public Context context;
    public List<AppInfo> items;
    /**
     * The adapter keeps a reference to the caller's list, so getItemCount needs it to be non-null.
     */
    public LanviTecAdapter(Context mContext, List<AppInfo> mItems){
        context = mContext;
        items = mItems;
    }
    @Override
    public LanviTecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_firstscreen_lanvitec, parent, false);
        return new LanviTecViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LanviTecViewHolder holder, final int position) {

        holder.title.setText(items.get(position).getName());
        // The image is fetched asynchronously and scaled to 280 by 280 pixels before it is set on
        // the icon view.
        RequestCreator request = Picasso.with(context).load(items.get(position).getImageUrl());
        request.resize(280, 280);
        request.into(holder.icon);
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName= items.get(position).getPackageName();
                openUrl("https://play.google.com/store/apps/details?id="+packageName);
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName= items.get(position).getPackageName();
                openUrl("https://play.google.com/store/apps/details?id="+packageName);
            }
        });

    }

    public final void openUrl(String url) {
        if (isNetworkAvailable()) {
            // A failure to start an activity for the link, such as no app being able to handle it,
            // is caught and only logged.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(context, "Please Check Internet Connection..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true as soon as any network from getAllNetworkInfo is in the CONNECTED state. A
     * missing ConnectivityManager, a null array or a thrown exception all give false.
     */
    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (NetworkInfo networkInfo : info) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class LanviTecViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public LanviTecViewHolder(View view){
            super(view);
            icon = (ImageView) view.findViewById(ViewIds.imageLanviTecFirst);
            title = (TextView) view.findViewById(ViewIds.tvLanviTecFirst);
        }
    }
}
