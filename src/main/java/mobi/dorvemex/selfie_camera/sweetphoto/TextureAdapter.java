/*
 * Adapter for a horizontal strip of texture thumbnails built from a list of EffectModel items.
 * Items whose filter type is -1 become dividers with their own layout and no click handling.
 * Single selection is kept in two places: the lastSelected index and each model's selected flag. A
 * click moves the flag, refreshes both rows and notifies the listener. setFilterInfos must be
 * called before the list is queried, because getItemCount reads the list directly.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import mobi.dorvemex.selfie_camera.sweetphoto.imageloader.ImageLoader;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectModel;

public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.FilterHolder> {
    private LayoutInflater mInflater;
    private List<EffectModel> filterInfos;
    /**
     * Defaults to position 0. setLastSelected lets the owner match it to whichever model starts
     * out flagged.
     */
    private int lastSelected = 0;
    private OnTextureChangeListener mTextureChangeListener;

    public TextureAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOverlayChangeListener(
            OnTextureChangeListener onTextureListener) {
        this.mTextureChangeListener = onTextureListener;
    }

    @Override
    public int getItemCount() {
        return filterInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The filter type is used directly as the view type. onCreateViewHolder only tells -1
        // (divider) apart from everything else.
        return filterInfos.get(position).getFilterType();
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        // filter type -1 marks a divider item
        if (filterInfos.get(position).getFilterType() != -1) {
            // The thumbnail asset path is derived from the filter type by getFilterName.
            ImageLoader.getInstance().DisplayImage(getFilterName(filterInfos.get(position).getFilterType()), holder.thumbImage);
            if (filterInfos.get(position).isSelected())
                holder.filterFavourite.setVisibility(View.VISIBLE);
            else
                holder.filterFavourite.setVisibility(View.INVISIBLE);
            // The click handler uses the position captured at bind time.
            holder.filterRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTextureChangeListener != null) {
                        if (filterInfos.get(position).getFilterType() != -1) {
                            // Clicking the already-selected position, or an item already flagged
                            // selected, changes nothing and fires no callback.
                            if (position != lastSelected){
                                if (!filterInfos.get(position).isSelected()){
                                    // The old item is unflagged before the new one is flagged, and
                                    // both rows are redrawn so the selection marker moves.
                                    filterInfos.get(lastSelected).setSelected(false);
                                    filterInfos.get(position).setSelected(true);
                                    notifyItemChanged(lastSelected);
                                    notifyItemChanged(position);
                                    lastSelected = position;
                                    mTextureChangeListener.onFilterChanged(
                                            filterInfos.get(position).getFilterType(),position);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterHolder viewHolder = null;
        // A divider holder leaves its view fields null. This is fine because onBindViewHolder
        // skips type -1 items.
        if (viewType != -1) {
            View contentView = mInflater.inflate(
                    R.layout.adapter_item_texture, parent, false);
            viewHolder = new FilterHolder(contentView);
            viewHolder.thumbImage = (ImageView) contentView.findViewById(R.id.texture_thumb_image);
            viewHolder.filterRoot = (FrameLayout) contentView.findViewById(R.id.texture_root);
            viewHolder.filterFavourite = contentView.findViewById(R.id.texture_thumb_selected);
        } else {
            View contentView = mInflater.inflate(
                    R.layout.adapter_item_divider, parent, false);
            viewHolder = new FilterHolder(contentView);
        }
        return viewHolder;
    }

    /**
     * Only updates the index. It neither changes selected flags nor triggers a redraw.
     */
    public void setLastSelected(int pos){
        lastSelected = pos;
    }
    public int getLastSelected(){
       return lastSelected;
    }

    public void setFilterInfos(List<EffectModel> filterInfos) {
        this.filterInfos = filterInfos;
        this.notifyDataSetChanged();
    }

    /**
     * Type 0 maps to the original-filter thumbnail. Type 2 maps to "asset:overlay/overlay_2.png".
     * Any other type, for example 5, maps to "asset:overlay/overlay_5.jpg".
     */
    private String getFilterName(int filterType) {
        String format = "asset:overlay/overlay_%d.jpg";
        if (filterType == 2){
           format = "asset:overlay/overlay_%d.png";
        }
        if (filterType == 0){
            return "asset:filter/filter_thumb_original.jpg";
        }
        return String.format(format,filterType);
    }

    /**
     * The view fields are filled in onCreateViewHolder for texture items only.
     */
    class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        View filterFavourite;
        FrameLayout filterRoot;

        public FilterHolder(View itemView) {
            super(itemView);
        }


    }

    /**
     * Receives the item's filter type, passed as filterIndex, and its adapter position.
     */
    public interface OnTextureChangeListener {
        void onFilterChanged(int filterIndex, int position);
    }
}
