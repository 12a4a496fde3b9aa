/*
 * Filter panel whose chosen filter is applied to the shared display right away, with the filter's
 * name shown as a message when an EditingActivity hosts it. The panel counts as changed while a
 * filter type other than 0 is selected, which makes the base class ask before hiding. Showing the
 * panel again re-initialises the filter layout.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.dorvemex.selfie_camera.sweetphoto.EditingActivity;
import mobi.dorvemex.selfie_camera.sweetphoto.R;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsFactory;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsViewUtils;

public class EffectsFragment extends EditingFragment {

    private EffectsViewUtils mFilterLayoutUtils;

    public static EffectsFragment getInstance(onHideListener listener) {
        EffectsFragment fragment = new EffectsFragment();
        fragment.setOnHideListener(listener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editing_effect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each pick changes the display at once; nothing is held back until apply.
        mFilterLayoutUtils = new EffectsViewUtils(getActivity(), new EffectsViewUtils.onFilterListener() {
            @Override
            public void setFilter(int filterType) {
                mDreamDisplay.setFilter(filterType);
                if (getActivity() instanceof EditingActivity)
                    ((EditingActivity) getActivity()).showMessage(EffectsFactory.FilterType2Name(filterType));
            }
        });
        mFilterLayoutUtils.init(getView());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Re-initialised on each show, so the layout reflects the display's current state.
        if (!hidden)
            mFilterLayoutUtils.init(getView());
    }

    @Override
    protected boolean isChanged() {
        // Filter type 0 is taken to mean that no filter is applied.
        return mFilterLayoutUtils.getFilterType() != 0;
    }

}
