package mobi.dorvemex.selfie_camera.sweetphoto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import mobi.dorvemex.selfie_camera.sweetphoto.fragment.ImageAlbumFragment;
import mobi.dorvemex.selfie_camera.sweetphoto.fragment.ImageSelectFragment;

/**
 * Gallery: the album list above the photo grid of the chosen album, both in frame_container.
 * Without an album_id extra the album list asks for its first album itself.
 */
public class ImageSelectionActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 1;

    private ImageSelectFragment mSelectFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageselect);
        // The album list is added on every create, and the photo grid is added to the same
        // container afterwards.
        getFragmentManager().beginTransaction().add(R.id.frame_container, new ImageAlbumFragment()).commit();
        // The camera's gallery button names the album to show.
        if (getIntent().hasExtra("album_id")) {
            // The value is -1 only if the extra is present but not a long.
            showAlbumPhoto(getIntent().getLongExtra("album_id", -1));
        }
    }

    /**
     * The photo grid is added below the album list the first time; later calls reload it.
     */
    public void showAlbumPhoto(long albumId) {
        // There is one grid fragment per activity; later albums reuse it through reload instead of
        // stacking more fragments.
        if (mSelectFragment == null) {
            mSelectFragment = new ImageSelectFragment(albumId);
            getFragmentManager().beginTransaction().add(R.id.frame_container, mSelectFragment).commit();
        } else {
            mSelectFragment.reload(albumId);
        }
    }

    /**
     * Asks another app for an image; the answer arrives in onActivityResult.
     */
    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            // If no app can answer the request, the exception is swallowed and nothing happens.
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a URI opens the editor; a cancelled or empty answer
        // does nothing.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, EditingActivity.class).setData(data.getData()));
        }
    }
}
