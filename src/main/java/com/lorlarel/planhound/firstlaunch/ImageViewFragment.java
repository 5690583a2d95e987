package com.lorlarel.planhound.firstlaunch;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlarel.planhound.R;
import com.lorlarel.planhound.AppUtils;
import com.lorlarel.planhound.AppConfig;

/**
 * This ImageViewFragment class displays static images with a header title and footer instructions text.
 */
public class ImageViewFragment extends Fragment {

	/**
	 * Views are rebuilt on every onCreateView, so these references belong to the latest inflated
	 * layout.
	 */
	View rootView;
	ImageView fullScreenImageView;
	TextView headerText;
	TextView footerText;
	/**
	 * Defaults until onCreate reads the values that the constructor kept in the arguments.
	 */
	int imageResId = R.drawable.ic_apptour_recharge;
	int headerTextResId = R.string.apptour_connection_header;
	int footerTextResId = R.string.apptour_connection_footer;
	int backgroundColorResId = R.color.planhound_dark_orange;

	String TAG = "ImageViewFragment";
	/**
	 * The no-argument constructor leaves this null until onCreate sets it to the activity; it is
	 * passed to decodeBitmap and applyFont.
	 */
	Context context;

	public ImageViewFragment()
	{}

	public ImageViewFragment(Context context, int imageResId, int headerTextResId, int footerTextResId,
			int backgroundColorResId) {
		this.context = context;
		this.imageResId = imageResId;
		this.headerTextResId = headerTextResId;
		this.footerTextResId = footerTextResId;
		// the passed background color is not used; pages always get a white background
		this.backgroundColorResId = R.color.white;
		// Kept in the arguments too, so a page that the system recreates shows its own image and texts.
		Bundle args = new Bundle();
		args.putInt("imageResId", imageResId);
		args.putInt("headerTextResId", headerTextResId);
		args.putInt("footerTextResId", footerTextResId);
		args.putInt("backgroundColorResId", this.backgroundColorResId);
		setArguments(args);
	}

	public void loadImage(){
		try {
			// Decoding happens on each resume and is sized to the screen dimensions in AppConfig;
			// any failure is logged and leaves the image empty.
			Bitmap bitmap = AppUtils.decodeBitmap(imageResId, AppConfig.screenWidth, AppConfig.screenHeight, context);
			fullScreenImageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		imageResId = getArguments().getInt("imageResId");
		headerTextResId = getArguments().getInt("headerTextResId");
		footerTextResId = getArguments().getInt("footerTextResId");
		backgroundColorResId = getArguments().getInt("backgroundColorResId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflating with a null parent means layout parameters from the root of the XML are not
		// applied.
		rootView = inflater.inflate(R.layout.image_view_fragment, null);
		fullScreenImageView = (ImageView) rootView.findViewById(R.id.full_screen_image_view);
		headerText = (TextView)rootView.findViewById(R.id.apptour_header);
		footerText = (TextView)rootView.findViewById(R.id.apptour_footer);

		headerText.setText(getResources().getString(headerTextResId));
		footerText.setText(getResources().getString(footerTextResId));
		rootView.setBackgroundColor(getResources().getColor(backgroundColorResId));
		AppUtils.applyFont(headerText, context, false);
		AppUtils.applyFont(footerText, context, false);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		loadImage();
	}
}
