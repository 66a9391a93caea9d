/*
 * Dashboard tile that renders one Instrument. setInstrument tears down any hosted widget fragment,
 * clears its children and inflates either the instrument_button layout, filled according to the
 * instrument's subtype, or an empty layout that may be locked. Application tiles show the
 * instrument's drawable, website tiles show a favicon cached as a file or downloaded on a
 * background task, form tiles show a remote image or a drawn placeholder, and widget tiles host a
 * fragment inside a holder renamed to this view's generated id. refresh rebuilds the tile from the
 * current instrument.
 */
package com.norlebex.drive.dashboard.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlebex.drive.R;
import com.norlebex.drive.dashboard.InstrumentsGridLayout;
import com.norlebex.drive.dashboard.helpers.Helpers;
import com.norlebex.drive.dashboard.objects.ApplicationInstrument;
import com.norlebex.drive.dashboard.objects.FormInstrument;
import com.norlebex.drive.dashboard.objects.Instrument;
import com.norlebex.drive.dashboard.objects.InstrumentKey;
import com.norlebex.drive.dashboard.objects.WebsiteInstrument;
import com.norlebex.drive.dashboard.objects.WidgetInstrument;
import com.norlebex.drive.lib.RemoteLog;
import com.norlebex.drive.lib.helpers.StringHelper;
import com.norlebex.drive.lib.views.IconPlaceholderView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressWarnings("WeakerAccess")
public class InstrumentView extends RelativeLayout {
	/**
	 * Shared by every tile; caching in memory and on disk lets repeated loads of the same image
	 * URL come from the cache.
	 */
	static final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
	private static final String TAG = "instrument-view";
	private Instrument instrument;
	/**
	 * Read only when setInstrument receives null, so it must be set before that call or a refresh
	 * to get the locked empty layout. The constructors run before it can be set, so they always
	 * inflate the unlocked one.
	 */
	public boolean isLocked;
	public boolean isPolicy;
	/**
	 * Generated id for the widget holder, assigned only by the two constructors that take an
	 * instrument.
	 */
	private Integer viewId;
	private Fragment fragment;
    private FragmentManager fragmentManager;

    public InstrumentView(Context context, Instrument instrument, FragmentManager fM) {
        super(context);
        fragmentManager = fM;
        viewId = Helpers.generateViewId();
        setInstrument(instrument);
    }

	public InstrumentView(Context context, Instrument instrument) {
		super(context);
        viewId = Helpers.generateViewId();
		setInstrument(instrument);
	}

	public InstrumentView(Context context) {
		super(context);
		setInstrument(null);
	}

	public InstrumentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInstrument(null);
	}

	public InstrumentView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setInstrument(null);
	}

	private void populateWebsiteInstrument(Instrument instrument) {
		populateFavIcon(instrument);
		setTitle(instrument.title);
	}

	public void populateFavIcon(Instrument wInstrument) {
		String fileName = getCacheFileName(wInstrument);
		File faviconFile = new File(fileName);
		// A cached file named after the instrument id is used directly. Otherwise the icon is
		// fetched asynchronously, and the file is written for next time.
		if (faviconFile.exists()) {
			ImageView iconView = findViewById(R.id.image);
			iconView.setImageBitmap(BitmapFactory.decodeFile(fileName));
			iconView.setAdjustViewBounds(true);
			iconView.setVisibility(View.VISIBLE);
		} else {
			String url = "http://www.google.com/s2/favicons?domain_url=" + wInstrument.id;
			new DownloadFavIconTask(wInstrument, url).execute();
		}
	}

	private void populateFormInstrument(FormInstrument mInstrument) {
		String url = mInstrument.imageUrl;
		ImageView imageView = findViewById(R.id.image);
		if (imageView != null) {
			if (!StringHelper.isNullOrEmpty(url)) {
				ImageLoader.getInstance().displayImage(url, imageView, InstrumentView.imageOptions);
			} else {
				// Without an image URL, a 256 by 256 bitmap is drawn from the title so the tile
				// still shows an icon.
				Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				IconPlaceholderView.draw(canvas, mInstrument.title, null);
				imageView.setImageBitmap(bitmap);
			}
		}
		setTitle(mInstrument.title);
	}

	/**
	 * @param wigInstrument - widget to install in the view holder
	 */
	public void populateWidget(WidgetInstrument wigInstrument) {
		View fragmentHolder = findViewById(R.id.fragmentHolder);
		TextView title = findViewById(R.id.title);
		// Every tile inflates the same layout, so the holder's id is replaced by viewId to give
		// this tile's fragment a container id that no other tile uses.
		fragmentHolder.setId(viewId);
		fragmentHolder.setVisibility(View.VISIBLE);
		title.setVisibility(View.GONE);
		fragment = Fragment.instantiate(getContext(), wigInstrument.widgetFragmentClass.getName());
		Bundle fragArgs = new Bundle();
		// The widget fragment receives the instrument id and title as its arguments, and the title
		// also serves as its fragment tag.
		fragArgs.putString("id", wigInstrument.id);
		fragArgs.putString("title", wigInstrument.title);
		fragment.setArguments(fragArgs);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(fragmentHolder.getId(), fragment, wigInstrument.title);
		// Allowing state loss avoids an exception if the activity state has already been saved.
		// Executing pending transactions attaches the fragment before this method returns.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}

	public void populateIcon(Instrument inst) {
		ImageView iconView = findViewById(R.id.image);
		iconView.setImageDrawable(inst.icon);
		iconView.setAdjustViewBounds(true);
		iconView.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		TextView titleView = findViewById(R.id.title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	@SuppressWarnings("unused")
	public Instrument getInstrument() {
		return instrument;
	}

	public void setInstrument(Instrument instrument) {
		// Any previous widget fragment is removed and flushed first, so it is detached before
		// removeAllViews drops its holder.
		if (fragment != null) {
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
			fragment = null;
		}
		removeAllViews();
		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = null;
		if (instrument != null) {
			// With this view as an attached root, inflate returns this view itself, so v below is
			// the tile.
			v = vi.inflate(R.layout.instrument_button, this);
			if (instrument instanceof ApplicationInstrument) {
				populateIcon(instrument);
				setTitle(instrument.title);
			} else if (instrument instanceof WebsiteInstrument) {
				populateWebsiteInstrument(instrument);
			} else if (instrument instanceof FormInstrument) {
				FormInstrument mInstrument = (FormInstrument) instrument;
				populateFormInstrument(mInstrument);
			} else if (instrument instanceof WidgetInstrument) {

				WidgetInstrument wigInstrument = (WidgetInstrument) instrument;
				populateWidget(wigInstrument);
				// For this one widget id, the tile spans two grid columns and is hidden in
				// portrait.
				if (instrument.id.equals("com.norlebex.drive.clock")) {
					InstrumentsGridLayout.LayoutParams params = new InstrumentsGridLayout.LayoutParams();
					params.visibleInPortrait = false;
					params.columnSpan = 2;
					v.setLayoutParams(params);
				}
			}
		} else if (isLocked) {
			vi.inflate(R.layout.instrument_empty_locked, this);
		} else {
			vi.inflate(R.layout.instrument_empty, this);
		}
		// Stored last, so refresh passes the same instrument back in.
		this.instrument = instrument;
	}

	@SuppressWarnings("UnusedDeclaration")
	public InstrumentKey getInstrumentKey() {
		return instrument != null ? instrument.getInstrumentKey() : null;
	}

	public void showClearIcon() {
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
		anim.setDuration(300);
		View img = findViewById(R.id.close_image);
		img.setVisibility(View.VISIBLE);
		img.startAnimation(anim);
	}

	public void hideClearIcon() {
		findViewById(R.id.close_image).setVisibility(View.GONE);
	}

	public void refresh() {
		// Rebuilds all children from the current instrument, which includes re-adding any widget
		// fragment.
		setInstrument(getInstrument());
	}

	private String getCacheFileName(Instrument mInstrument2) {
		return getContext().getCacheDir() + "/" + mInstrument2.id.replaceAll("[^a-zA-Z0-9.-]", "_");
	}

	private void saveToFile(String fileName, Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			// A null bitmap from a failed decode makes compress throw, and this catch logs it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
		} catch (Exception e) {
			RemoteLog.w(TAG, "Error saving favicon to cache" + e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					RemoteLog.w(TAG, "Error saving favicon to cache" + e.getMessage());
				}
			}
		}
	}

    private FragmentManager getFragmentManager() {
        // Without an injected manager, the context must be an AppCompatActivity or the cast fails.
        return fragmentManager == null ? ((AppCompatActivity) getContext()).getSupportFragmentManager() : fragmentManager;
    }

    public void setFragmentManager(FragmentManager fm) {
        fragmentManager = fm;
    }

	private class DownloadFavIconTask extends AsyncTask<Void, Void, Bitmap> {

		private final String favIconUrl;
		private final Instrument faviconInstrument;

		DownloadFavIconTask(Instrument instrument, String favIconUrl) {
			this.faviconInstrument = instrument;
			this.favIconUrl = favIconUrl;
		}

		@Override
		protected Bitmap doInBackground(Void... voids) {
			InputStream inputStream;
			try {
				URL url = new URL(favIconUrl);
				URLConnection urlConn = url.openConnection();
				inputStream = urlConn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				String fileName = getCacheFileName(faviconInstrument);
				saveToFile(fileName, bitmap);
				return bitmap;
			} catch (IOException e) {
				RemoteLog.w(TAG, "Error retrieving favicon " + e.getMessage());
				return null;
			}

		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				ImageView iconView = findViewById(R.id.image);
				iconView.setImageBitmap(bitmap);
				iconView.setAdjustViewBounds(true);
				iconView.setVisibility(View.VISIBLE);
			}
		}
	}
}
