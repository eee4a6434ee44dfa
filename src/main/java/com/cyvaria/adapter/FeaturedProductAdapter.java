/*
 * List adapter over deal products: each row shows a Glide-loaded thumbnail, the name, and a price
 * formatted with deal_price, with the special price shown instead when one is set. Tapping a row
 * opens the product screen with its numeric id and name. getItem and getItemId return only
 * placeholders, so callers get the data from the list the adapter was given.
 */
package com.cyvaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.magento.R;
import com.cyvaria.SingleProductDrawerActivity;
import com.cyvaria.model.hotdeals;

import java.util.ArrayList;

public class FeaturedProductAdapter extends BaseAdapter {
	Context context;
	ArrayList<hotdeals> items;

	public FeaturedProductAdapter(Context context, ArrayList<hotdeals> item) {
		this.context = context;
		this.items = item;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated for every position with no parent and no view reuse.
		View v = inflater.inflate(R.layout.single_recent_view_product, null,
				false);
		String img = items.get(position).thumb_image, name = items.get(position).name;
		String price = items.get(position).price;
		final ImageView iv_product = (ImageView) v
				.findViewById(R.id.img_smilar_product);
		// A row with no thumbnail URL keeps the layout's default image.
		if (img != null) {
			Glide.with(this.context).load(img)
					.placeholder(R.drawable.logo1).into(iv_product);
		}
		TextView tvName = (TextView) v.findViewById(R.id.tv_smilar_product_name);
		tvName.setText(name);

		TextView tvPrice = (TextView) v.findViewById(R.id.tv_smilar_product_price);
		
		// This regular price is overwritten below when a special price exists, so the special
		// price wins.
		tvPrice.setText(String.format(context.getString(R.string.deal_price),
				price));
		
		System.out.println("Special ::"+items.get(position).special+" price::"+  String.format(context.getString(R.string.deal_price),
				price));
		
		if (items.get(position).special != null) {
			Log.d("HotDeals","IS SPECIAL TRUE");
			
			tvPrice.setText(String.format(context.getString(R.string.deal_price),items.get(position).special));
		}

		// position is final so the listener opens the product this row was built for.
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context,
						SingleProductDrawerActivity.class);
				// product_id is stored as text; Integer.parseInt throws NumberFormatException at
				// click time if it is not numeric.
				intent.putExtra("item_id",
						Integer.parseInt(items.get(position).product_id));
				intent.putExtra("item_name", items
						.get(position).name);
				context.startActivity(intent);
			}
		});
		return v;
	}
}
