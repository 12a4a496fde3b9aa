/*
 * Drives the camera's filter strip, a horizontal RecyclerView backed by EffectsAdapter and filled
 * with 43 EffectModel entries, and passes taps on it to onFilterListener while keeping each
 * entry's selection flag up to date. One of the init methods must run first, because it creates
 * the adapter and the list that every other method reads. Only init() also sets mFilterLayout and
 * the linearLayoutManager field, which openFilter, hide and scroll use. openFilter and hide slide
 * the panel up and down with 200 ms translationY animations. While the panel is open, the shutter
 * view is not clickable.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.dorvemex.editor.utils.SDKConst;
import mobi.dorvemex.selfie_camera.sweetphoto.EffectsAdapter;
import mobi.dorvemex.selfie_camera.sweetphoto.R;

public class EffectsViewUtils {
    /**
     * Receives the filter type chosen in the strip. It is called from onFilterChangeListener
     * before the highlight flags are updated.
     */
    public interface onFilterListener {
        void setFilter(int filter);
    }

    /**
     * List order matches adapter positions: index 0 is type 0, index 1 is type -1, and indices 2
     * to 42 are types 1 to 41.
     */
    private List<EffectModel> filterInfos;
    private onFilterListener mFilterListener;
    private EffectsAdapter mAdapter;
    private Activity mContext;

    private LinearLayout mFilterLayout;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last type passed to mFilterListener. It stays 0 until the first tap in the strip.
     */
    private int mFilterType=0;

    public EffectsViewUtils(Activity context, onFilterListener filterListener) {
        mContext = context;
        mFilterListener = filterListener;
    }

    public void init() {
        mFilterLayout = (LinearLayout) mContext.findViewById(R.id.layout_filter);
        linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView filterListView = (RecyclerView) mContext.findViewById(R.id.filter_listView);
        filterListView.setLayoutManager(linearLayoutManager);
        mAdapter = new EffectsAdapter(mContext);
        filterListView.setAdapter(mAdapter);
        // A fresh list is built on every init call, so it must exist before it is handed to the
        // adapter on the next line.
        initFilterInfos();
        mAdapter.setFilterInfos(filterInfos);
        mAdapter.setOnFilterChangeListener(onFilterChangeListener);
    }

    public void setSelected(int filterType) {
        // Clears only the entry at the adapter's last selected position, then marks the first
        // entry with a matching type. If no type matches, nothing is left highlighted.
        // notifyDataSetChanged then redraws every row.
        filterInfos.get(mAdapter.getLastSelected()).setSelected(false);
        for (EffectModel item : filterInfos)
            if (filterType == item.getFilterType()) {
                item.setSelected(true);
                break;
            }
        mAdapter.notifyDataSetChanged();
    }

    public void setRandomSelectAt(){
        // Skips the first three entries. With 43 entries, nextInt(40) yields 0 to 39, so the
        // position falls in 3 to 42. The list needs more than 3 entries or nextInt throws
        // IllegalArgumentException.
        int position = new Random().nextInt(filterInfos.size() - 3) + 3;
        mAdapter.setSelectAtPosition(position);
    }

    /**
     * Same setup as init(), but looks the list up inside the given view and hides its close
     * button. It uses a local layout manager and does not set mFilterLayout, so scroll() does
     * nothing after this method alone.
     */
    public void init(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        RecyclerView filterListView = (RecyclerView) view.findViewById(R.id.filter_listView);
        filterListView.setLayoutManager(linearLayoutManager);
        mAdapter = new EffectsAdapter(mContext);
        filterListView.setAdapter(mAdapter);
        initFilterInfos();
        mAdapter.setFilterInfos(filterInfos);
        mAdapter.setOnFilterChangeListener(onFilterChangeListener);
        view.findViewById(R.id.btn_camera_closefilter).setVisibility(View.GONE);
    }

    /**
     * Created with the object, before either init, so it can be handed to each new adapter.
     */
    private EffectsAdapter.onFilterChangeListener onFilterChangeListener = new EffectsAdapter.onFilterChangeListener() {
        @Override
        public void onFilterChanged(int filterType, int position) {

            // type comes from the list entry at position, while the listener gets filterType from
            // the adapter; the list highlight follows type.
            int type = filterInfos.get(position).getFilterType();

            // The adapter's filterType is forwarded and stored before the flags change, so
            // getFilterType reflects the last tap.
            mFilterListener.setFilter(filterType);
            mFilterType=filterType;

            // Every entry of that type is marked and each flipped entry gets its own
            // notifyItemChanged, so only changed rows redraw.
            for (int i = 0; i < filterInfos.size(); i++) {

                if (filterInfos.get(i).getFilterType() == type) {
                    filterInfos.get(i).setSelected(true);
                    mAdapter.notifyItemChanged(i);
                } else if (filterInfos.get(i).isSelected()) {
                    filterInfos.get(i).setSelected(false);
                    mAdapter.notifyItemChanged(i);
                }
            }
        }
    };

    /**
     * Entry 0 (type 0) starts selected. Type -1 sits at index 1, ahead of the numbered types.
     */
    private void initFilterInfos() {
        filterInfos = new ArrayList<>();
        EffectModel filterInfo = new EffectModel();
        filterInfo.setFilterType(0);
        filterInfo.setSelected(true);
        filterInfos.add(filterInfo);

        filterInfo = new EffectModel();
        filterInfo.setFilterType(-1);
        filterInfos.add(filterInfo);

        // i runs from 1 to 41, adding 41 entries for a total of 43.
        for (int i = 1; i < 42; i++) {
            filterInfo = new EffectModel();

            filterInfo.setFilterType(i);
            filterInfos.add(filterInfo);
        }
    }

    public int getFilterType()
    {
        return mFilterType;
    }


    /**
     * Scrolls the selected row into view unless it is row 0 or already near the start of the
     * visible range. For example, with first visible 10: pos 12 passes both tests (13 > 12 and 7 <
     * 12) and is skipped, while pos 14 fails 13 > 14 and scrolls.
     */
    public void scroll() {
        if (linearLayoutManager != null && mAdapter != null) {
            int pos = mAdapter.getLastSelected();
            if (pos == 0)
                return;
            int fpos = linearLayoutManager.findFirstVisibleItemPosition();
            // Skips the scroll when pos lies less than 3 items from the first visible item.
            if (fpos + 3 > pos && fpos - 3 < pos)
                return;
            // Puts the selected row at an offset of twice SDKConst.topMargin from the list's start
            // edge.
            linearLayoutManager.scrollToPositionWithOffset(pos, 2 * SDKConst.topMargin);
        }
    }

    public void openFilter(final View shutter) {
        scroll();
        // Starts one panel height below its resting place and slides up to 0. The height is read
        // when this method is called.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterLayout, "translationY", mFilterLayout.getHeight(), 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The shutter stays disabled until closeFilter's animation ends or is cancelled.
                shutter.setClickable(false);
                mFilterLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void closeFilter(final View shutter) {
        // Reverse of openFilter: slides from 0 down by the panel's own height.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mFilterLayout, "translationY", 0, mFilterLayout.getHeight());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFilterLayout.setVisibility(View.INVISIBLE);
                shutter.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel does the same as end, so the shutter is not left unclickable after an
                // interrupted close.
                mFilterLayout.setVisibility(View.INVISIBLE);
                shutter.setClickable(true);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Returns true only when the panel was visible and a close animation was started. Otherwise it
     * returns false, so the caller can handle the event itself.
     */
    public boolean hide(View v) {
        if (mFilterLayout.getVisibility() == View.VISIBLE) {
            closeFilter(v);
            return true;
        } else {
            return false;
        }
    }
}
