package com.cyvaria;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.magento.R;
import com.cyvaria.model.ZoomImages;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The product's images full screen, one page each.
 */
public class ZoomInActivity extends Activity {

	private ArrayList<ZoomImages> images;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zoom_in);

		images = getIntent().getParcelableArrayListExtra("imgs");
		((ViewPager) findViewById(R.id.vpZoom)).setAdapter(new ZoomAdapter());
	}

	private class ZoomAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(ZoomInActivity.this);
			image.setScaleType(ScaleType.FIT_CENTER);
			Picasso.with(ZoomInActivity.this).load(images.get(position).image)
					.into(image);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
