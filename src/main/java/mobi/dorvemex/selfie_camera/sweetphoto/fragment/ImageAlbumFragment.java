/*
 * Vertical list of albums for choosing photos. Clicking an album asks the host
 * ImageSelectionActivity to show that album's photos, and the pick button asks it to select an
 * image. When the launching intent has no "album_id" extra, the first album is shown as soon as
 * the view exists. All host calls are skipped under another activity.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.dorvemex.selfie_camera.sweetphoto.AlbumAdapter;
import mobi.dorvemex.selfie_camera.sweetphoto.ImageSelectionActivity;
import mobi.dorvemex.selfie_camera.sweetphoto.R;
import mobi.dorvemex.selfie_camera.sweetphoto.util.OnItemSelectedListener;

public class ImageAlbumFragment extends Fragment {

    private RecyclerView mRecyclerView;

    /**
     * Package-private, and created in onCreateView, which runs before onViewCreated reads it.
     */
    AlbumAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.album_listView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        adapter = new AlbumAdapter(getActivity());
        mRecyclerView.setAdapter(adapter);
        // Show the photos of the clicked album
        adapter.setOnItemClickListener(new OnItemSelectedListener<Long>() {
            @Override
            public void onItemClick(Long object, int position) {
                if (getActivity() instanceof ImageSelectionActivity)
                    ((ImageSelectionActivity) getActivity()).showAlbumPhoto(object);
            }
        });

        // Picking an image is left entirely to the host activity.
        root.findViewById(R.id.image_edit_picimage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ImageSelectionActivity) {
                    ((ImageSelectionActivity) getActivity()).selectImage();
                }
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the extra is present, the album shown is left to the host.
        if (!getActivity().getIntent().hasExtra("album_id")) { // Show the first album
            if (getActivity() instanceof ImageSelectionActivity)
                ((ImageSelectionActivity) getActivity()).showAlbumPhoto(adapter.getFirstAlbumId());
        }
    }
}
