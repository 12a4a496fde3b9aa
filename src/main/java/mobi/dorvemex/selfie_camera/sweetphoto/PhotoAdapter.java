package mobi.dorvemex.selfie_camera.sweetphoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import mobi.dorvemex.selfie_camera.sweetphoto.imageloader.ImageLoader;
import mobi.dorvemex.selfie_camera.sweetphoto.util.MediaStoreHelper;
import mobi.dorvemex.selfie_camera.sweetphoto.util.OnItemSelectedListener;

/**
 * Grid of one album's photos loaded from MediaStoreHelper, newest first. Tapping a photo marks it
 * as the single selected one and hands its path to the listener.
 */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private final Context mContext;
    private List<MediaStoreHelper.PhotoItem> photos;
    private final LayoutInflater mInflater;
    private OnItemSelectedListener<String> mListener;
    /**
     * -1 means nothing is selected; otherwise this is the index into photos of the one marked
     * item.
     */
    private int lastSelected = -1;

    public void setOnItemClickListener(OnItemSelectedListener<String> listener) {
        mListener = listener;
    }

    public PhotoAdapter(Context mContext, long albumId) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        // Reads the album's photos once here; load replaces the list for another album.
        photos = MediaStoreHelper.getInstance().getPhotos(mContext, albumId);
    }

    /**
     * Replaces the list with the photos of another album; the selection is cleared.
     */
    public void load(long albumId) {
        photos = MediaStoreHelper.getInstance().getPhotos(mContext, albumId);
        // Reset along with the list, since an old index would point into the previous album's
        // photos.
        lastSelected = -1;
        notifyDataSetChanged();
    }

    /**
     * Returns null while no photo is selected.
     */
    public String getSelectedPhotoPath() {
        return lastSelected != -1 ? photos.get(lastSelected).path : null;
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoThumb;
        View photoOverlay;

        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(PhotoHolder viewHolder, final int position) {
        ImageLoader.getInstance().DisplayImage(photos.get(position).path, viewHolder.photoThumb);
        viewHolder.photoOverlay.setVisibility(photos.get(position).isSelected ? View.VISIBLE : View.INVISIBLE);
        // position is captured at bind time and used both for the mark and for the listener.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old mark is cleared before the new one is set, so only one photo shows it.
                if (lastSelected != -1) {
                    // Tapping the photo already selected unmarks and re-marks it, and the listener
                    // fires again.
                    photos.get(lastSelected).isSelected = false;
                    notifyItemChanged(lastSelected);
                }
                photos.get(position).isSelected = true;
                lastSelected = position;
                notifyItemChanged(position);
                // The listener gets the path and its position after the mark has moved.
                if (mListener != null) {
                    mListener.onItemClick(photos.get(position).path, position);
                }
            }
        });
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.adapter_item_photo, parent, false);
        PhotoHolder viewHolder = new PhotoHolder(view);
        viewHolder.photoThumb = (ImageView) view.findViewById(R.id.im_photo_thumb);
        viewHolder.photoOverlay = view.findViewById(R.id.im_photo_overlay);
        // Forces the thumbnail to a square of SelfieCameraApp.photo_size, one grid cell.
        ViewGroup.LayoutParams params = viewHolder.photoThumb.getLayoutParams();
        params.width = SelfieCameraApp.photo_size;
        params.height = SelfieCameraApp.photo_size;
        return viewHolder;
    }
}
