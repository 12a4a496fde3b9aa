/*
 * An EditingFragment that inflates the texture panel and hands its view to TextureViewUtils, which
 * drives the inherited mDreamDisplay. getInstance is the way to create it, since it attaches the
 * hide listener before the fragment is shown.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.dorvemex.selfie_camera.sweetphoto.R;
import mobi.dorvemex.selfie_camera.sweetphoto.util.TextureViewUtils;

/**
 * Texture overlay panel: the overlay list and its alpha bar, applied to the shared display.
 */
public class TextureFragment extends EditingFragment {

    /**
     * Created in onViewCreated, so isChanged can only be asked after the view exists.
     */
    private TextureViewUtils mTextureViewUtils;

    public static TextureFragment getInstance(onHideListener listener) {
        TextureFragment fragment = new TextureFragment();
        fragment.setOnHideListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editing_texture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTextureViewUtils = new TextureViewUtils(getActivity(), mDreamDisplay);
        mTextureViewUtils.init(view);
    }

    @Override
    protected boolean isChanged() {
        // Any overlay other than "none" needs the keep/discard prompt.
        return mTextureViewUtils.getFilterType() != 0;
    }

}
