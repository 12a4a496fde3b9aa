/*
 * Controls the beauty-level panel, a five-step ComboSeekBar that reads and writes the shared
 * SDKConst.beautyLevel and reports each change to OnBeautyLevelChanged. Opening the panel also
 * puts the BEAUTY filter on the listener's beautify display. The panel slides in and out with 200
 * ms translationY animations, and the shutter view is disabled while it is shown. init() must run
 * before openFilter, closeFilter or hide, since it sets mLayout.
 */
package mobi.dorvemex.selfie_camera.sweetphoto.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.infteh.comboseekbar.ComboSeekBar;

import java.util.Arrays;

import mobi.dorvemex.editor.display.BaseDisplay;
import mobi.dorvemex.editor.effects.FilterFactory;
import mobi.dorvemex.editor.utils.SDKConst;
import mobi.dorvemex.selfie_camera.sweetphoto.R;

public class MakeupViewUtils {
    private View mLayout;
    private Activity mContext;

    /**
     * onLevelChanged gets a level from 1 to 5. getBeautifyDisplay supplies the display that
     * openFilter configures.
     */
    public interface OnBeautyLevelChanged {
        void onLevelChanged(int newLevel);

        BaseDisplay getBeautifyDisplay();
    }

    private OnBeautyLevelChanged mListener;


    public MakeupViewUtils(Activity context, OnBeautyLevelChanged listener) {
        mContext = context;
        mListener = listener;
    }

    public void init() {
        mLayout = mContext.findViewById(R.id.layout_beautify);
        ComboSeekBar seekBar = (ComboSeekBar) mContext.findViewById(R.id.sb_camera_beautify);
        seekBar.setAdapter(Arrays.asList("1", "2", "3", "4", "5"));
        // The seek bar index is the level minus one, so level 3 selects the label "3" at index 2.
        // This assumes beautyLevel already lies between 1 and 5.
        seekBar.setSelection(SDKConst.beautyLevel - 1);
        final TextView tvLabel = (TextView) mContext.findViewById(R.id.item_val);
        tvLabel.setText(mContext.getString(R.string.beauty_level, SDKConst.beautyLevel));

        seekBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 to 4 becomes level 1 to 5. The global is written before the label and
                // the listener are updated, so both see the new value.
                SDKConst.beautyLevel = position + 1;
                tvLabel.setText(mContext.getString(R.string.beauty_level, SDKConst.beautyLevel));
                mListener.onLevelChanged(SDKConst.beautyLevel);
            }
        });
    }

    public void openFilter(final View shutter) {
        // Sets the beauty filter on the beautify display each time the panel opens.
        mListener.getBeautifyDisplay().setFilter(FilterFactory.BEAUTY);
        // Slides up from one panel height below to 0 over 200 ms. The shutter is disabled when the
        // animation starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY", mLayout.getHeight(), 0);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                shutter.setClickable(false);
                mLayout.setVisibility(View.VISIBLE);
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

    public void closeFilter(final View shutter) {
        // Slides the panel down by its own height. The panel is hidden and the shutter re-enabled
        // when the animation ends or is cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mLayout, "translationY", 0, mLayout.getHeight());
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLayout.setVisibility(View.INVISIBLE);
                shutter.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel is handled like end, so the shutter becomes clickable again even if the
                // close is interrupted.
                mLayout.setVisibility(View.INVISIBLE);
                shutter.setClickable(true);

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Returns true only when a visible panel started closing, and false otherwise.
     */
    public boolean hide(View v) {
        if (mLayout.getVisibility() == View.VISIBLE) {
            closeFilter(v);
            return true;
        } else {
            return false;
        }
    }
}
