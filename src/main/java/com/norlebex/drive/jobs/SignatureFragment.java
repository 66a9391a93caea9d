/*
 * Shows a full-screen dialog with an AnnotationView where the user draws a signature, optionally
 * over a background image. That image is given either as a URI loaded through Universal Image
 * Loader or as encoded image bytes. On accept, the drawn bitmap is sent as a base64 JPEG data URI
 * to the hosting activity, which must implement OnSignatureListener. On cancel, the listener is
 * told that nothing was signed. The listener is bound in onAttach and cleared in onDetach.
 */
package com.norlebex.drive.jobs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.norlebex.drive.R;
import com.norlebex.drive.lib.RemoteLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;

public class SignatureFragment extends DialogFragment {

	public static final String ARG_BACKGROUND_IMAGE_URI = "imageUri";
	public static final String ARG_BACKGROUND_IMAGE_DATA = "imageData";
	private static final String TAG = "signature-fragment";

    /**
     * Caches the background image in memory and on disk, and honours EXIF orientation when loading
     * it.
     */
    static final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();

    private OnSignatureListener listener;
	private String imageUri;
	private byte[] imageData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Either argument may be absent; the URI takes priority over the byte array when both are
		// set.
		imageUri = (args != null ? args.getString(ARG_BACKGROUND_IMAGE_URI, null) : null);
		imageData = (args != null ? args.getByteArray(ARG_BACKGROUND_IMAGE_DATA) : null);
	}

	@SuppressLint("InflateParams")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View signature = inflater.inflate(R.layout.fragment_signature, null);
		AnnotationView signatureView = signature.findViewById(R.id.signature);
		if (imageUri != null) {
			ImageLoader.getInstance().displayImage(imageUri, signatureView, options);
			signatureView.setColor(android.graphics.Color.RED);
		} else if (imageData != null && imageData.length > 0) {
			// Bytes that do not decode to a bitmap are ignored, leaving a plain drawing surface;
			// the pen turns red only when a background is shown.
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			if (bitmap != null) {
				signatureView.setImageBitmap(bitmap);
				signatureView.setColor(android.graphics.Color.RED);
			}
		}

		builder.setView(signature)
				.setPositiveButton(R.string.signature_accept, (dialog, id) -> {
					Bitmap bitmap = signatureView.getBitmap();
					// A null bitmap closes the dialog without notifying the listener.
					if (bitmap == null) {
						Log.d("signature", "Signature is null");
					} else if (listener != null) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);

						// Compresses to JPEG at quality 70. The bytes are base64-encoded with
						// default flags (0), which wraps lines, and prefixed so the string forms a
						// data URL.
						listener.onSigned("data:image/jpeg;base64," + Base64.encodeToString(stream.toByteArray(), 0));
					}
				})
				.setNegativeButton(R.string.signature_cancel, (dialog, id) -> {
					dialog.cancel();
					if (listener != null) {
						listener.onNotSigned();
					}
				});

		Dialog dialog = builder.create();

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The full-screen size is applied after show(), replacing the size the window takes when
		// first shown.
		dialog.show();
		dialog.getWindow().setAttributes(params);

		return dialog;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the listener makes the fragment fail at attach time
			// rather than on first use.
			listener = (OnSignatureListener) activity;
		} catch (ClassCastException e) {
			RemoteLog.e(TAG, "", e);
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	public interface OnSignatureListener {
		void onSigned(String url);

		void onNotSigned();
	}
}
