/*
 * Shows a captured photo on a GL surface and lets the user apply either a beauty level or a colour
 * filter, then save, share or edit it. Every panel callback and save path works on the single
 * shared mBeautifyImageDisplay. The image is decoded on a worker thread and handed back to the UI
 * thread, where the starting filter is applied and a short capture animation plays. Saving ends in
 * one of two ways: an external camera caller gets the URI back through setResult, and otherwise
 * the activity opens FinalActivity. The output file is shared between the shutter and exit saves
 * and is cleared after each hand-off.
 */
package mobi.dorvemex.selfie_camera.sweetphoto;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.util.Utils;

import java.io.File;

import mobi.dorvemex.editor.display.BaseDisplay;
import mobi.dorvemex.editor.display.ImageDisplay;
import mobi.dorvemex.editor.effects.FilterFactory;
import mobi.dorvemex.editor.utils.SaveImageTask;
import mobi.dorvemex.selfie_camera.sweetphoto.util.Common;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsFactory;
import mobi.dorvemex.selfie_camera.sweetphoto.util.EffectsViewUtils;
import mobi.dorvemex.selfie_camera.sweetphoto.util.MakeupViewUtils;

public class PostCaptureActivity extends BaseAdActivity {
	private ImageDisplay mBeautifyImageDisplay;
	private MakeupViewUtils mBeautifyLayoutUtils;
	private EffectsViewUtils mFilterLayoutUtils;
	/**
	 * Target file for the shutter and exit saves. It comes from the intent extra when one is
	 * given, and is otherwise created lazily. It is reset to null after opening FinalActivity or
	 * EditingActivity so the next save gets a fresh file.
	 */
	private File output;
	/**
	 * Chooses the beauty panel or the filter panel for the filter button, and which filter is
	 * applied when the image loads.
	 */
	private boolean isBeautyMode = false;
	/**
	 * When true, a save returns the image URI to the caller and finishes instead of opening
	 * FinalActivity.
	 */
	private boolean fromCameraApps = false;
	@Override
	protected FragmentActivity thisActivity() {
		return this;
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postcapture);
		if (getIntent().hasExtra("Whitening")) {
			isBeautyMode = getIntent().getBooleanExtra("Whitening", false);
		}
		this.fromCameraApps = getIntent().getBooleanExtra("action_camera_external",false);
		
		mBeautifyLayoutUtils = new MakeupViewUtils(this,
				new MakeupViewUtils.OnBeautyLevelChanged() {
					@Override
					public void onLevelChanged(int level) {
						mBeautifyImageDisplay.setBeautyLevel(level);
						// Beauty mode always renders with the beauty filter, the same one set when
						// a beauty-mode image is first loaded.
						mBeautifyImageDisplay
								.setFilter(FilterFactory.BEAUTY);
						showMessage(getString(R.string.beauty_level, level));
					}

					@Override
					public BaseDisplay getBeautifyDisplay() {
						return mBeautifyImageDisplay;
					}
				});
		mBeautifyLayoutUtils.init();
		mFilterLayoutUtils = new EffectsViewUtils(this, new EffectsViewUtils.onFilterListener(){

			@Override
			public void setFilter(int filterType) {
				mBeautifyImageDisplay.setFilter(filterType);
				showMessage(EffectsFactory.FilterType2Name(filterType));
			}});
		mFilterLayoutUtils.init();
		// Must come after both panel helpers exist, because loading ends in setImageBitmap, which
		// calls mFilterLayoutUtils.setSelected.
		initBeautifyPreview();
		findViewById(R.id.btn_camera_closebeautify).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mBeautifyLayoutUtils
								.hide(findViewById(R.id.btn_image_shutter));

					}
				});
		((ImageView)findViewById(R.id.btn_image_filter)).setImageResource(isBeautyMode ? R.drawable.ic_camera_beautyf : R.drawable.ic_camera_filter);
		findViewById(R.id.btn_image_filter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isBeautyMode)
							mBeautifyLayoutUtils
									.openFilter(findViewById(R.id.btn_image_shutter));
						else
							mFilterLayoutUtils
							.openFilter(findViewById(R.id.btn_image_shutter));

					}
				});
		findViewById(R.id.btn_camera_closefilter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mFilterLayoutUtils
								.hide(findViewById(R.id.btn_image_shutter));

					}
				});
		findViewById(R.id.btn_image_share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing always saves to a new media file rather than to output, so a shared copy
				// never overwrites the file the shutter writes.
				mBeautifyImageDisplay.saveImage(
						Common.getOutputMediaFile(), new SaveImageTask.onPictureSaveListener() {

							@Override
							public void onSaved(Uri uri, String filepath) {
								// Falls back to a file URI built from the path when the save gives
								// no content URI. When both are null, nothing is shared.
								if (uri == null) {
									if (filepath == null)
										return;
									uri = Uri.fromFile(new File(
											filepath));
								}		
								Common.onShareImage(PostCaptureActivity.this, uri, null);
								
							}
						});
			}
		});
		// An external caller may name where the result must go; the URI is turned into a File so
		// the shutter save writes there.
		if (getIntent().hasExtra("extra_output_file_uripath")) {				
			output = Utils.getFileFromUri(getApplicationContext(), Uri.parse(getIntent().getStringExtra("extra_output_file_uripath")));
		}
		findViewById(R.id.btn_image_shutter).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (output == null)
							output = Common.getOutputMediaFile();
						showProgress();
						mBeautifyImageDisplay.saveImage(
								output, new SaveImageTask.onPictureSaveListener() {

									@Override
									public void onSaved(Uri uri, String filepath) {
										GlobalDialogProgress.dismiss();
										Intent gotoFinal = new Intent();
										// For an external caller the saved URI is the activity
										// result and the screen closes.
										if (fromCameraApps){
											gotoFinal.setData(uri);
											setResult(RESULT_OK, gotoFinal);
											finish();
										}else {
											// Clearing output means that coming back from
											// FinalActivity and saving again writes a new file
											// instead of overwriting the last one.
											output = null;
											gotoFinal.setClass(
													PostCaptureActivity.this, FinalActivity.class);
											gotoFinal.setData(uri);
											startActivityForResult(gotoFinal, 123);																					
										}

									}
								});
					}
				});
	}

	/**
	 * Takes a View so it can serve as a click handler. It saves the current render to a new file
	 * and opens EditingActivity with that URI under request code 123.
	 */
	public void onEdit(View v) {
		showProgress();
		mBeautifyImageDisplay.saveImage(
				Common.getOutputMediaFile(), new SaveImageTask.onPictureSaveListener() {

					@Override
					public void onSaved(Uri uri, String filepath) {
						GlobalDialogProgress.dismiss();
						Intent gotoEdit = new Intent();
						output = null;
						gotoEdit.setClass(
								PostCaptureActivity.this, EditingActivity.class);
						gotoEdit.setData(uri);
						startActivityForResult(gotoEdit, 123);

					}
				});
	}
	@Override
	public void dismissProgress() {		
		GlobalDialogProgress.dismiss();
	}
	public void onBack(View v) {
		onBackPressed();
	}
	@Override
	public void showProgress(){
		GlobalDialogProgress.show(this);
	}
	/**
	 * Back first closes whichever panel is open, since hide returns true only when it closed
	 * something. The exit alert appears only when no panel was open.
	 */
	@Override
	public void onBackPressed() {
		if ( mFilterLayoutUtils != null && mFilterLayoutUtils.hide(findViewById(R.id.btn_image_shutter)))
			return;				
		if ( mFilterLayoutUtils != null && mBeautifyLayoutUtils.hide(findViewById(R.id.btn_image_shutter)))
			return;	
		
		showExitAlert();
	}
	/**
	 * Exit-time save to output, creating the file if needed. An external caller then gets the URI
	 * as the result, and in both cases the activity finishes once the save reports back.
	 */
	@Override
	protected void onSaveOnExit() {	
		GlobalDialogProgress.show(this);
		if (output == null)
			output = Common.getOutputMediaFile();			
		mBeautifyImageDisplay.saveImage(output, new SaveImageTask.onPictureSaveListener() {

			@Override
			public void onSaved(Uri uri, String filepath) {
				GlobalDialogProgress.dismiss();
				Intent gotoFinal = new Intent();
				if (fromCameraApps){
					gotoFinal.setData(uri);
					setResult(RESULT_OK, gotoFinal);
					finish();
				}else {
					finish();
				}
			}
		});
	}
	/**
	 * With no image URI in the intent there is nothing to show, so the activity finishes
	 * immediately.
	 */
	private void initBeautifyPreview() {
		GLSurfaceView glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview_image);
		mBeautifyImageDisplay = new ImageDisplay(this,
				glSurfaceView);		
		if (getIntent().getData()!=null){
			try {
				loadImage(getIntent().getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else finish();
	}
	/**
	 * The progress dialog shown here is dismissed in setImageBitmap, which runs on the UI thread
	 * after the worker thread finishes decoding.
	 */
	private void loadImage(final Uri uri) {
		showProgress();
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Decoded with downsampling bounded by Utils.getMaxSize; the result may be null.
				final Bitmap bmp = Utils.decodeSampledBitmapFromUri(getApplicationContext(), uri, Utils.getMaxSize());
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						setImageBitmap(bmp);						
					}});				
			}})
				.start();
	}
	@SuppressLint("NewApi")
	private void setImageBitmap(Bitmap bmp) {
		// A null bitmap is skipped, but progress is still dismissed and a filter is still set.
		if (bmp != null)
			mBeautifyImageDisplay.setImageBitmap(bmp);		
		dismissProgress();
		if (! isBeautyMode){
			// The starting filter comes from the filter_type extra (default 0), and the filter
			// panel's selection is set to match it.
			int filter = getIntent().getIntExtra("filter_type", 0);
			mBeautifyImageDisplay.setFilter(filter);
			mFilterLayoutUtils.setSelected(filter);
		}		
		else
			mBeautifyImageDisplay
				.setFilter(FilterFactory.BEAUTY);
		// The capture_anim drawable is laid over the image as a one-off effect and started if it
		// is an AnimationDrawable.
		final Drawable effectDrawable = ContextCompat.getDrawable(this, R.drawable.capture_anim);
		final ImageView beautifyView = (ImageView)findViewById(R.id.im_beautify);
			// setBackground exists from API 16; older versions use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				beautifyView.setBackground(effectDrawable);
			else 
				beautifyView.setBackgroundDrawable(effectDrawable);
			if (effectDrawable instanceof AnimationDrawable){
				((AnimationDrawable)effectDrawable).start();				
			}
		// After 1500 ms the overlay is cleared and hidden, however long the animation itself runs.
		new Handler().postDelayed(new Runnable(){

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				beautifyView.setBackgroundColor(Color.TRANSPARENT);
				beautifyView.setVisibility(View.GONE);
			}}, 1500);
	}
	

	/**
	 * Forwards the activity lifecycle to the GL display so its rendering pauses, resumes and is
	 * released along with the activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mBeautifyImageDisplay != null)
			mBeautifyImageDisplay
			.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBeautifyImageDisplay != null)
			mBeautifyImageDisplay
			.onResume();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBeautifyImageDisplay != null)
			mBeautifyImageDisplay.onDestroy();
	}

}
