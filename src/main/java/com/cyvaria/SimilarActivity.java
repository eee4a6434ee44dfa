package com.cyvaria;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.bumptech.glide.Glide;
import com.magento.R;
import com.cyvaria.model.Item;
import com.cyvaria.model.RelatesProducts;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The products related to one product; a tap opens one in the same drawer activity.
 */
public class SimilarActivity extends Fragment {

	private static String TAG = SimilarActivity.class.getSimpleName();
	private SingleProductDrawerActivity context;
	private int product_id;
	private String sessionID = "";
	private ProgressDialog pDialog;
	private ArrayList<Item> items = new ArrayList<Item>();

	public SimilarActivity() {
	}

	public SimilarActivity(SingleProductDrawerActivity context, int product_id) {
		this.context = context;
		this.product_id = product_id;
		Bundle args = new Bundle();
		args.putInt("product_id", product_id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.similar_products, container, false);
		context = (SingleProductDrawerActivity) getActivity();
		product_id = getArguments().getInt("product_id");

		SharedPreferences sp = context.getSharedPreferences(context
				.getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
		sessionID = sp.getString(context.getResources().getString(
				R.string.pre_session), "");
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		final GridView gvSimilar = (GridView) v.findViewById(R.id.gvSimilar);
		final View tvEmpty = v.findViewById(R.id.tvSimilar_empty);
		gvSimilar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				context.setFragment(new SingleProductActivity(context, items
						.get(position).product_id));
			}
		});

		pDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/",
						JSONRPCParams.Versions.VERSION_2);
				try {
					String s = client.callString("call", sessionID,
							"productlist.byrelated", product_id);
					items = new ObjectMapper().readValue(s,
							RelatesProducts.class).related_product;
				} catch (Exception e) {
					Log.d(TAG, "Exception :: " + e.toString());
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				pDialog.dismiss();
				if (items == null)
					items = new ArrayList<Item>();
				gvSimilar.setEmptyView(tvEmpty);
				gvSimilar.setAdapter(new SimilarAdapter());
			}
		}.execute();

		return v;
	}

	private class SimilarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return items.get(position).product_id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.single_recent_view_product, parent, false);
			Item item = items.get(position);
			ImageView ivProduct = (ImageView) v
					.findViewById(R.id.img_smilar_product);
			if (item.image != null) {
				Glide.with(context).load(item.image)
						.placeholder(R.drawable.logo1).into(ivProduct);
			}
			((TextView) v.findViewById(R.id.tv_smilar_product_name))
					.setText(item.name);
			((TextView) v.findViewById(R.id.tv_smilar_product_price))
					.setText(String.format(context.getString(R.string.deal_price),
							item.special_price != null ? item.special_price
									: item.price));
			return v;
		}
	}
}
