/*
 * Binds a list of EffectModel entries to a RecyclerView, using each entry's filter type both as
 * its view type and, through EffectsFactory, to look up a name, a label colour and a thumbnail.
 * setFilterInfos must be called before the list is laid out, because every adapter method reads
 * filterInfos directly. A tap on a bound item goes to setSelectAtPosition, which moves the
 * selected flag from the lastSelected entry to the tapped one, redraws both rows and reports the
 * new type and position to the listener. The selection lives in the EffectModel flags of the list
 * handed in, which is held by reference.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.dorvemex.selfie_camera.sweetphoto.imageloader.ImageLoader;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectModel;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsFactory;

/**
 * Shows filter thumbnails with their names and divider items, and keeps exactly one item marked
 * selected, tracked through lastSelected.
 */
public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.FilterHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<EffectModel> filterInfos;
    /**
     * Starts at 0, so the first change of selection clears the flag of entry 0 and redraws row 0.
     */
    private int lastSelected = 0;
    private onFilterChangeListener mFilterChangeListener;

    public EffectsAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setOnFilterChangeListener(onFilterChangeListener listener) {
        this.mFilterChangeListener = listener;
    }

    @Override
    public int getItemCount() {
        // filterInfos starts null, so setFilterInfos has to come first.
        return filterInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The filter type doubles as the view type, so -1 picks the divider layout.
        return filterInfos.get(position).getFilterType();
    }

    @Override
    public void onBindViewHolder(FilterHolder holder, final int position) {
        // filter type -1 marks a divider item
        int type = filterInfos.get(position).getFilterType();
        // Divider rows get no binding and no click listener, so tapping them does nothing.
        if (type != -1) {
            String name = mContext.getString(EffectsFactory.FilterType2Name(type));
            // Type 0 uses a fixed asset thumbnail; every other type derives its thumbnail path
            // from the name string resolved just above.
            String thumb = type == 0 ? "asset:filter/filter_thumb_original.jpg"
                    : EffectsFactory.getFilterThumbAssetPath(name);
            ImageLoader.getInstance().DisplayImage(thumb, holder.thumbImage);
            holder.filterName.setText(name);
            holder.filterName.setBackgroundColor(
                    mContext.getResources().getColor(EffectsFactory.FilterType2Color(type)));
            // Both branches set the visibility because holders are recycled: a holder that last
            // showed the selected item would otherwise keep the mark.
            if (filterInfos.get(position).isSelected())
                holder.filterSelected.setVisibility(View.VISIBLE);
            else
                holder.filterSelected.setVisibility(View.INVISIBLE);
            // A new listener is attached on each bind, capturing the position this holder was
            // bound to.
            holder.filterRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectAtPosition(position);
                }
            });
        }
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FilterHolder viewHolder;
        // Only view type -1 gets the divider layout, and its holder leaves all four view fields
        // null; that works only because onBindViewHolder skips type -1.
        if (viewType != -1) {
            View contentView = mInflater.inflate(
                    R.layout.adapter_item_effect, parent, false);
            viewHolder = new FilterHolder(contentView);
            viewHolder.thumbImage = (ImageView) contentView.findViewById(R.id.filter_thumb_image);
            viewHolder.filterRoot = (FrameLayout) contentView.findViewById(R.id.filter_root);
            viewHolder.filterSelected = contentView.findViewById(R.id.filter_thumb_selected);
            viewHolder.filterName = (TextView) contentView.findViewById(R.id.filter_thumb_name);
        } else {
            View contentView = mInflater.inflate(
                    R.layout.adapter_item_divider, parent, false);
            viewHolder = new FilterHolder(contentView);
        }
        return viewHolder;
    }

    public int getLastSelected() {
        return lastSelected;
    }

    /**
     * Selects the item at position as a tap on it does: the item already selected, a divider or a
     * missing listener leave everything as it is.
     */
    public void setSelectAtPosition(int position) {
        if (mFilterChangeListener != null) {
            if (filterInfos.get(position).getFilterType() != -1) {
                // The marked entry, not lastSelected, decides: EffectsViewUtils.setSelected marks
                // an entry without moving lastSelected.
                if (!filterInfos.get(position).isSelected()) {
                    // The old flag is cleared before the new one is set, and both rows are
                    // notified so they rebind. Example: lastSelected 0, tap on 3, so entry 0
                    // becomes false, entry 3 true, rows 0 and 3 redraw, lastSelected becomes 3 and
                    // the listener gets (type of entry 3, 3).
                    filterInfos.get(lastSelected).setSelected(false);
                    filterInfos.get(position).setSelected(true);
                    notifyItemChanged(lastSelected);
                    notifyItemChanged(position);
                    lastSelected = position;
                    mFilterChangeListener.onFilterChanged(
                            filterInfos.get(position).getFilterType(), position);
                }
            }
        }
    }

    /**
     * The list is kept by reference and lastSelected is left unchanged, so it must still index a
     * valid entry of the new list.
     */
    public void setFilterInfos(List<EffectModel> filterInfos) {
        this.filterInfos = filterInfos;
        this.notifyDataSetChanged();
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        View filterSelected;
        TextView filterName;
        FrameLayout filterRoot;

        public FilterHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called only when the selection really moves; taps on the selected item or on a divider are
     * not reported.
     */
    public interface onFilterChangeListener {
        void onFilterChanged(int filterType, int position);
    }
}
