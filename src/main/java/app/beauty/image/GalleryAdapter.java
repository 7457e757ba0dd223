/*
 * Shows a list of images, each set as the background of an item view, and marks one of them with
 * an overlay. A tap moves the mark by updating selectedIndex and rebinding only the previously
 * marked row and the tapped row. selectedIndex is public, so code outside the adapter can read or
 * change it.
 */
package app.beauty.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garmeno.beautyeditorfree.R;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {
    /**
     * Drawable resource ids, one per item; the array length is the item count.
     */
    public int[] imageIds;
    /**
     * Starts at 0, so the first image is marked before any tap.
     */
    public int selectedIndex = 0;

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView item;
        public ImageView selection;

        public RelativeLayout root;


        public GalleryViewHolder(View view) {
            super(view);

            item = (ImageView) view.findViewById(R.id.gallery_item);
            selection = (ImageView) view.findViewById(R.id.galleryImageSelection);
            root = (RelativeLayout) view.findViewById(R.id.galleryRoot);
        }
    }

    public GalleryAdapter(Context context, int[] imageIdsArray, boolean useBackgroundResource) {
        imageIds = imageIdsArray;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gallery_item, null);

        return new GalleryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {

        // The resource id is used as a background, so the image is stretched to the view's bounds.
        holder.item.setBackgroundResource(imageIds[position]);

        holder.selection.setVisibility((position == selectedIndex) ? View.VISIBLE : View.GONE);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the marked item returns early, so no rows are rebound.
                if (selectedIndex == position) {
                    return;
                }

                // Both rows must be rebound: the old one hides its overlay and the new one shows
                // it.
                int oldIndex = selectedIndex;
                selectedIndex = position;

                notifyItemChanged(oldIndex);
                notifyItemChanged(selectedIndex);
            }
        });

    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }
}
