/*
 * Shows the photo albums returned by MediaStoreHelper in a RecyclerView. The list is fetched once
 * in the constructor, and nothing in this class refreshes it. Each row shows the album name, its
 * item count in parentheses, the folder of its sample file and a thumbnail drawn through
 * ImageLoader. A tap passes the album id and row position to the listener set with
 * setOnItemClickListener.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import mobi.dorvemex.selfie_camera.sweetphoto.imageloader.ImageLoader;
import mobi.dorvemex.selfie_camera.sweetphoto.util.MediaStoreHelper;
import mobi.dorvemex.selfie_camera.sweetphoto.util.OnItemSelectedListener;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    private final Context mContext;
    private final List<MediaStoreHelper.AlbumItem> albums;
    private final LayoutInflater mInflater;
    /**
     * May stay null, and clicks are then ignored.
     */
    private OnItemSelectedListener<Long> mListener;

    public void setOnItemClickListener(OnItemSelectedListener<Long> listener) {
        mListener = listener;
    }

    public AlbumAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        albums = MediaStoreHelper.getInstance().getAlbum(context);
    }

    /**
     * Returns -1 for an empty album list so callers can tell that no album is available.
     */
    public long getFirstAlbumId() {
        return albums.size() > 0 ? albums.get(0).id : -1;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    /**
     * The view fields are filled in onCreateViewHolder, not here, and divider holders leave them
     * all null.
     */
    static class AlbumHolder extends RecyclerView.ViewHolder{
        TextView albumName;
        TextView albumCount;
        TextView albumPath;
        ImageView albumThumb;

        public AlbumHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(AlbumHolder viewHolder, final int position) {
        viewHolder.albumCount.setText("(" + albums.get(position).count + ")");
        viewHolder.albumName.setText(albums.get(position).name);
        // The stored path names an image file, and the row shows its parent directory. For
        // example, /sdcard/DCIM/Camera/a.jpg shows /sdcard/DCIM/Camera.
        File f = new File(albums.get(position).path);
        viewHolder.albumPath.setText(f.getParentFile().getAbsolutePath());
        ImageLoader.getInstance().DisplayImage(f.getAbsolutePath(), viewHolder.albumThumb);
        // A new listener is set on every bind and captures this bind's position, so a recycled row
        // reports the item it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onItemClick(albums.get(position).id, position);
                }
            }
        });
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AlbumHolder viewHolder;
        // View type -1 inflates a divider with none of the holder's views assigned.
        // onBindViewHolder reads those views, so it can only take holders of other types.
        if (viewType != -1) {
            View view = mInflater.inflate(R.layout.adapter_item_album, parent, false);
            viewHolder = new AlbumHolder(view);
            viewHolder.albumName = (TextView) view.findViewById(R.id.tv_album_name);
            viewHolder.albumCount = (TextView) view.findViewById(R.id.tv_album_count);
            viewHolder.albumPath = (TextView) view.findViewById(R.id.tv_album_path);
            viewHolder.albumThumb = (ImageView) view.findViewById(R.id.im_album_thumb);
            // Forces each thumbnail to a square of the app-wide photo_size, replacing the layout's
            // own parameters.
            viewHolder.albumThumb.setLayoutParams(new RelativeLayout.LayoutParams(SelfieCameraApp.photo_size, SelfieCameraApp.photo_size));
        } else {
            View view = mInflater.inflate(R.layout.adapter_item_divider, parent, false);
            viewHolder = new AlbumHolder(view);
        }
        return viewHolder;
    }
}
