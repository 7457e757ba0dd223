/*
 * Shows a horizontal list of circular swatches, each filled either with a color int or with a
 * drawable resource, and marks one of them with an overlay image. Tapping a swatch moves the mark:
 * the click handler updates selectedIndex and asks RecyclerView to rebind only the row that lost
 * the mark and the row that gained it. selectedIndex is public, so code outside the adapter can
 * read or set it between binds.
 */
package app.beauty.image;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garmeno.beautyeditorfree.R;
import com.garmeno.beautyeditorfree.beautylib.CircleView;

public class ColorSwatchAdapter extends RecyclerView.Adapter<ColorSwatchAdapter.ColorViewHolder> {
    /**
     * Holds ARGB color ints when useBackgroundResource is false and drawable resource ids when it
     * is true; its length is the item count.
     */
    public int[] colors;
    /**
     * Starts at 0, so the first swatch shows the overlay before any tap.
     */
    public int selectedIndex = 0;
    public boolean useBackgroundResource = false;

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public CircleView colorPicker;
        public ImageView selection;

        public RelativeLayout root;


        public ColorViewHolder(View view) {
            super(view);

            colorPicker = (CircleView) view.findViewById(R.id.color_picker);
            selection = (ImageView) view.findViewById(R.id.imageSelection);
            root = (RelativeLayout) view.findViewById(R.id.filterRoot);
        }
    }

    public ColorSwatchAdapter(Context context, int[] colors, boolean useBackgroundResource) {
        this.colors = colors;
        this.useBackgroundResource = useBackgroundResource;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.circle_imageview, null);

        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder colorViewHolder, final int position) {
        if (!useBackgroundResource) {
            colorViewHolder.colorPicker.paint.setColor(colors[position]);
        } else {
            // Alpha 00 makes the circle's own fill transparent, so the background drawable set on
            // the next line stays visible.
            colorViewHolder.colorPicker.paint.setColor(Color.parseColor("#00ffffff"));
            colorViewHolder.colorPicker.setBackgroundResource(colors[position]);
        }

        // The paint color was changed directly on the Paint object, which does not redraw the view
        // by itself.
        colorViewHolder.colorPicker.invalidate();

        colorViewHolder.selection.setVisibility((position == selectedIndex) ? View.VISIBLE : View.GONE);
        colorViewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the swatch that is already marked changes nothing and triggers no
                // rebind.
                if (selectedIndex == position) {
                    return;
                }

                // Example: mark on 0, tap on 3 rebinds row 0, which hides its overlay, and row 3,
                // which shows it.
                int oldIndex = selectedIndex;
                selectedIndex = position;

                notifyItemChanged(oldIndex);
                notifyItemChanged(selectedIndex);
            }
        });

    }

    @Override
    public int getItemCount() {
        return colors.length;
    }
}
