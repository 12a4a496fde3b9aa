/*
 * Runs the live camera screen: a GL preview with either a selectable color filter or a beauty
 * filter, a brightness slider, flash and camera switching, and a shutter that saves the frame and
 * opens a follow-up activity. onCreate checks whether another app opened the screen through a
 * still-image or image-capture intent, then builds the CameraDisplay before wiring the views and
 * two panel helpers, all of which drive that one display. The mode, filter type and brightness
 * live in fields so the shutter can pass them on as extras. When another app launched the screen,
 * a successful result from request 124 is handed back to that app.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import mobi.dorvemex.editor.camera.CameraEngine;
import mobi.dorvemex.editor.display.BaseDisplay;
import mobi.dorvemex.editor.display.CameraDisplay;
import mobi.dorvemex.editor.effects.FilterFactory;
import mobi.dorvemex.editor.utils.SDKConst;
import mobi.dorvemex.editor.utils.SaveImageTask;
import mobi.dorvemex.selfie_camera.sweetphoto.util.Common;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsFactory;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsViewUtils;
import mobi.dorvemex.selfie_camera.sweetphoto.util.MakeupViewUtils;
import mobi.dorvemex.selfie_camera.sweetphoto.util.MediaStoreHelper;
import mobi.dorvemex.selfie_camera.sweetphoto.views.DualLineSeekBar;

public class CaptureActivity extends Activity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it points at the running screen only between
	 * those two calls.
	 */
	public static CaptureActivity instance = null;

	private ImageView mBtnShutter;
	private ImageView mBtnFlashMode;
	private View vmodeBeautify;
	private View vmodeFilter;
	private TextView tvBeautify;
	private TextView tvFilter;

	private DualLineSeekBar mSeekBarBrightness;
	private ObjectAnimator mShutterAnimator;
	private EffectsViewUtils mFilterLayoutUtils;
	private MakeupViewUtils mBeautifyLayoutUtils;
	private CameraDisplay mBeautifyDisplay;

	private Toast mToast;
	/**
	 * Raw slider value from -100 to 100. It is stored unscaled here and scaled to 0..100 only when
	 * it is applied or passed on.
	 */
	private float mBrightness = 0.0f;
	/**
	 * The last filter the user picked. Switching to beautify mode leaves it unchanged.
	 */
	private int mFilterType = 0;
	private boolean mIsAutoSave = false;
	private boolean mBeautify = false;
	/**
	 * True only when the launching intent's action is a still-image-camera or image-capture
	 * action. It decides whether onActivityResult returns the picture to the caller.
	 */
	private boolean fromCameraApps = false;
	private String fileOutputUri = null;

	public void showMessage(String message) {
		// Cancelling the previous toast first makes quick slider or button changes replace the
		// visible message instead of queueing behind it.
		if (mToast != null)
			mToast.cancel();
		mToast = new Toast(getApplicationContext());
		View layout = getLayoutInflater().inflate(R.layout.message_layout, null);
		TextView text = (TextView) layout.findViewById(R.id.tv_tips);
		text.setText(message);
		mToast.setView(layout);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public void showMessage(int message) {
		showMessage(getString(message));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		// intent detection
		if (getIntent().getAction() != null) {
			String action = getIntent().getAction();
			// check if external camera by intent
			if (action.equals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA) || action.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
				fromCameraApps = true;
				if (getIntent().hasExtra("output"))
					fileOutputUri = getIntent().getExtras().get("output").toString(); // returned picture goes there
			}
		}
		// The display is created first, so mBeautifyDisplay already exists when initFilterLayout
		// builds helpers and listeners that reach it.
		initBeautifyPreview();
		initFilterLayout();
		CaptureActivity.instance = this;
	}

	public void onBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open filter panel, then an open beautify panel. It leaves the
		// activity only when neither helper reports that it hid something.
		if (mFilterLayoutUtils.hide(findViewById(R.id.btn_camera_shutter))) {
			return;
		} else if (mBeautifyLayoutUtils.hide(findViewById(R.id.btn_camera_shutter))) {
			return;
		}
		super.onBackPressed();
	}

	private void initFilterLayout() {
		mBtnShutter = (ImageView) findViewById(R.id.btn_camera_shutter);
		mBtnFlashMode = (ImageView) findViewById(R.id.btn_flash_mode);
		vmodeBeautify = findViewById(R.id.vmode_beautify);
		vmodeFilter = findViewById(R.id.vmode_filter);
		tvBeautify = (TextView) findViewById(R.id.tv_beautify);
		tvFilter = (TextView) findViewById(R.id.tv_filter);
		tvFilter.setSelected(true);
		if (!CameraEngine.hasFrontCamera()) {
			findViewById(R.id.btn_camera_switch).setVisibility(View.INVISIBLE);
		}
		mSeekBarBrightness = (DualLineSeekBar) findViewById(R.id.sb_camera_brightness);
		// Button
		findViewById(R.id.btn_camera_filter).setOnClickListener(btn_camera_filter_listener);
		findViewById(R.id.btn_camera_shutter).setOnClickListener(btn_camera_shutter_listener);
		findViewById(R.id.btn_camera_switch).setOnClickListener(btn_camera_switch_listener);
		findViewById(R.id.btn_camera_beauty).setOnClickListener(btn_camera_beautify_listener);
		findViewById(R.id.btn_flash_mode).setOnClickListener(btn_flash_mode_listener);
		findViewById(R.id.btn_camera_gallery).setOnClickListener(btn_camera_gallery);
		// Seek Bar
		mSeekBarBrightness.reset();
		// Range -100..100, starting at 0, in steps of 1. This matches mBrightness's starting value
		// of 0.
		mSeekBarBrightness.setSeekLength(-100, 100, 0, 1f);
		mSeekBarBrightness.setValue(mBrightness);
		mSeekBarBrightness.setVisibility(View.INVISIBLE);
		// Animation
		mShutterAnimator = ObjectAnimator.ofFloat(mBtnShutter, "rotation", new float[] { 0, 360 });
		mShutterAnimator.setDuration(500);
		// The rotation loops until stopped.
		mShutterAnimator.setRepeatCount(ValueAnimator.INFINITE);
		// Effect View
		mFilterLayoutUtils = new EffectsViewUtils(CaptureActivity.this, new EffectsViewUtils.onFilterListener() {

			@Override
			public void setFilter(int type) {
				// Filter type 0 has no brightness control, so the slider is hidden for it and
				// shown for every other type.
				mSeekBarBrightness.setVisibility(type == 0 ? View.INVISIBLE : View.VISIBLE);
				mBeautifyDisplay.setFilter(type);
				mFilterType = type;
				showMessage(EffectsFactory.FilterType2Name(type));
			}
		});
		mSeekBarBrightness.setOnSeekChangeListener(new DualLineSeekBar.OnSeekChangeListener() {

			@Override
			public void onSeekStopped(float progress, float max) {
			}

			@Override
			public void onSeekChanged(float progress, float max) {
				mBrightness = progress;
				// Maps -100..100 onto 0..100. For example, -100 gives 0, 0 gives 50 and 30 gives
				// round(130 / 2) = 65.
				progress = Math.round((100.0f + progress) / 2.0f);
				SDKConst.brightness = (int) progress;
				// The message shows the unscaled slider value, while the display and SDKConst
				// receive the scaled one.
				showMessage(getString(R.string.edit_brightness) + " " + mBrightness);
				mBeautifyDisplay.adjustFilter((int) progress, 44);
			}
		});
		mFilterLayoutUtils.init();
		// Beautify View
		mBeautifyLayoutUtils = new MakeupViewUtils(CaptureActivity.this, new MakeupViewUtils.OnBeautyLevelChanged() {

			@Override
			public void onLevelChanged(int level) {
				mBeautifyDisplay.setBeautyLevel(level);
				showMessage(getString(R.string.beauty_level, level));
			}

			@Override
			public BaseDisplay getBeautifyDisplay() {
				return mBeautifyDisplay;
			}
		});
		mBeautifyLayoutUtils.init();
		findViewById(R.id.btn_camera_closebeautify).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBeautifyLayoutUtils.closeFilter(findViewById(R.id.btn_camera_shutter));
			}
		});
		findViewById(R.id.btn_camera_closefilter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFilterLayoutUtils.hide(findViewById(R.id.btn_camera_shutter));
			}
		});
		// Hides the flash button when the camera supports FLASH_MODE_ON; the last line of this
		// method then sets the visibility again from isFlashCamera, so that call decides the final state.
		if (CameraEngine.getFlashModes().contains(Camera.Parameters.FLASH_MODE_ON)) {
			mBtnFlashMode.setVisibility(View.GONE);
		}
		MediaStoreHelper.setImageLastTakenPhoto(this, (ImageView) findViewById(R.id.btn_camera_gallery));
		tvBeautify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMode(true);
			}
		});
		tvFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMode(false);
			}
		});
		findViewById(R.id.btn_flash_mode).setVisibility(CameraEngine.isFlashCamera()?View.GONE:View.VISIBLE);
	}
	
	/**
	 * Switching to beautify applies the beauty filter without touching mFilterType, so returning to
	 * filter mode restores the user's last filter.
	 */
	private void setMode(boolean beautify){
		if(beautify){
			mBeautify = true;
			vmodeBeautify.setVisibility(View.VISIBLE);
			vmodeFilter.setVisibility(View.GONE);
			tvBeautify.setSelected(true);
			tvFilter.setSelected(false);
			findViewById(R.id.btn_camera_beauty).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_camera_filter).setVisibility(View.GONE);
			mBeautifyDisplay.setFilter(FilterFactory.BEAUTY);
		}else{
			mBeautify = false;
			tvBeautify.setSelected(false);
			tvFilter.setSelected(true);
			vmodeBeautify.setVisibility(View.GONE);
			vmodeFilter.setVisibility(View.VISIBLE);
			findViewById(R.id.btn_camera_beauty).setVisibility(View.GONE);
			findViewById(R.id.btn_camera_filter).setVisibility(View.VISIBLE);
			mBeautifyDisplay.setFilter(mFilterType);
		}
	}

	/**
	 * Initialize preview screen
	 */
	private void initBeautifyPreview() {
		GLSurfaceView glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview_camera);
		// The preview surface is sized from SDKConst.width and SDKConst.height, not from the
		// layout file.
		FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(SDKConst.width, SDKConst.height);
		glSurfaceView.setLayoutParams(fp);
		mBeautifyDisplay = new CameraDisplay(this, glSurfaceView);
		mBeautifyDisplay.setAutoSave(mIsAutoSave);
	}

	void beautify() {
		String[] items = { "1", "2", "3", "4", "5" };
		// Levels 1 to 5 sit at indices 0 to 4, so the current level is preselected at beautyLevel
		// - 1 and a pick at index which is applied as which + 1. For example, level 3 maps to
		// index 2.
		new AlertDialog.Builder(this).setSingleChoiceItems(items, SDKConst.beautyLevel-1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBeautifyDisplay.setBeautyLevel(which + 1);
				mBeautifyDisplay.setFilter(FilterFactory.BEAUTY);
				dialog.dismiss();
			}
		}).setNegativeButton("Cancel", null).show();
	}

	private View.OnClickListener btn_camera_shutter_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With auto-save the frame goes to the general output media file, otherwise to the
			// cropped media file. onSaved receives the saved path as result.
			mBeautifyDisplay.onTakePicture(mIsAutoSave ? Common.getOutputMediaFile() : Common.getCroppedMediaFile(getApplicationContext()),
					new SaveImageTask.onPictureSaveListener() {
						@Override
						public void onSaved(Uri uri, String result) {
							Intent intent = new Intent();
							if (mIsAutoSave) {
								intent.setClass(getApplicationContext(), FinalActivity.class);
							} else {
								intent.setClass(getApplicationContext(), PostCaptureActivity.class);
								// These extras let PostCaptureActivity rebuild the same look and,
								// for an external capture, know where the caller wants the
								// picture.
								intent.putExtra("action_camera_external", fromCameraApps);
								if (null != fileOutputUri)
									intent.putExtra("extra_output_file_uripath", fileOutputUri);
								intent.putExtra("Whitening", mBeautify);
								intent.putExtra("filter_type", mFilterType);
								// Uses the same scaling as the slider listener, so a slider value
								// of 0 is sent as 50.
								intent.putExtra("brightness", Math.round((mBrightness + 100.0f) / 2.0f));
							}
							if (result != null)
								intent.setData(Uri.fromFile(new File(result)));
							// Request code 124 is the only code onActivityResult acts on.
							startActivityForResult(intent, 124);

						}
					}, null);

		}
	};
	private View.OnClickListener btn_camera_switch_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mBeautifyDisplay.switchCamera();
			// The flash button's visibility is computed again after the switch, because the newly
			// active camera can differ in flash support.
			findViewById(R.id.btn_flash_mode).setVisibility(CameraEngine.isFlashCamera()?View.GONE:View.VISIBLE);
		}
	};

	private View.OnClickListener btn_camera_beautify_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mBeautifyLayoutUtils.openFilter(findViewById(R.id.btn_camera_shutter));
		}
	};
	
	private View.OnClickListener btn_flash_mode_listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int prompt = -1;
			int iconId = R.drawable.ic_flash_on_selector;
			String flashMode = CameraEngine.flashMode;
			// Only "on" switches to "off". Any other current mode is switched to "on".
			if(flashMode.equals("on")){ // toggle light mode
				prompt = R.string.flash_off;
				iconId = R.drawable.ic_flash_off_selector;
				flashMode = "off";
			}else{
				prompt = R.string.flash_on;
				iconId = R.drawable.ic_flash_on_selector;
				flashMode = "on";
			}
			if (flashMode != null) {
				// The icon changes only when CameraEngine reports that it accepted the mode, but
				// the prompt is shown either way.
				if (CameraEngine.setFlashMode(flashMode))
					mBtnFlashMode.setImageResource(iconId);
				if (prompt != -1)
					showMessage(prompt);
			}
		}
	};
	private View.OnClickListener btn_camera_filter_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mFilterLayoutUtils.openFilter(findViewById(R.id.btn_camera_shutter));
		}
	};
	private View.OnClickListener btn_camera_gallery = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			long albumId = -1;
			if (view.getTag() != null) {
				try {
					// A tag that is missing or cannot be parsed leaves albumId at -1, which is
					// sent as is.
					albumId = Long.parseLong(view.getTag().toString());
				} catch (Exception e) {
				}
			}
			// The result for request code 2 is not acted on in onActivityResult.
			startActivityForResult(new Intent(CaptureActivity.this, ImageSelectionActivity.class).putExtra("album_id", albumId), 2);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pause, resume and destroy are forwarded to the display so it can follow the activity
		// lifecycle.
		if (mBeautifyDisplay != null)
			mBeautifyDisplay.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBeautifyDisplay != null)
			mBeautifyDisplay.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static reference here keeps other code from reaching a destroyed activity
		// through instance.
		CaptureActivity.instance = null;
		if (mBeautifyDisplay != null)
			mBeautifyDisplay.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an external capture that returned RESULT_OK from request 124 passes the follow-up
		// activity's data on as this activity's result and closes, returning control to the
		// calling app.
		if (fromCameraApps) {
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 124) {
					setResult(RESULT_OK, data);
					finish();
				}
			}

		}

	}
}
