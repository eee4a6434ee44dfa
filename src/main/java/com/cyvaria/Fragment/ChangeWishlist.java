/*
 * Lists the customer's wishlist and lets each row remove its product. onCreateView starts a
 * background wishlist.wlist call, and UserDetailsGetter turns the reply into items; only after
 * that is WishlistAdapter created, and it reads items directly. A row's remove button runs remove,
 * which calls wishlist.wremove. On a zero status, remove drops the entry from items and from the
 * shared AppController wishlist and then redraws the list.
 */
package com.cyvaria.Fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;
import com.cyvaria.JSONParser.UserDetailsGetter;
import com.cyvaria.model.wishlist;
import com.cyvaria.volley.AppController;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeWishlist extends Fragment {
	String TAG = ChangeWishlist.class.getSimpleName();
	/**
	 * Replaced as a whole by the load and shrunk by remove; the adapter reads this field rather
	 * than a copy.
	 */
	ArrayList<wishlist> items = new ArrayList<wishlist>();
	WishlistAdapter adapter;
	private ProgressDialog pDialog;

	public ChangeWishlist() {
	}

	public ChangeWishlist(String sessionID) {
		Bundle b = new Bundle();
		b.putString("sessionID", sessionID);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		final ListView lvWishlist = (ListView) v.findViewById(R.id.lv_account_list);
		// The empty view appears whenever the list has no rows, including after a failed load.
		lvWishlist.setEmptyView(v.findViewById(R.id.tv_list_empty));
		pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);
		final String sessionID = getArguments().getString("sessionID");

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
				try {
					// The customer id is sent as a one-element string array.
					String[] param = { AppController.getInstance().CustomerId + "" };
					String s = client.callString("call", sessionID, "wishlist.wlist", param);
					Log.d(TAG, "Wishlist::" + s);
					// This assignment happens on the background thread, and the adapter is built
					// only in onPostExecute, after the write.
					items = new UserDetailsGetter().getWishList(s);
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				pDialog.dismiss();
				// The adapter is set only after loading, so the list has no adapter while the
				// dialog is showing.
				adapter = new WishlistAdapter(getActivity());
				lvWishlist.setAdapter(adapter);
				super.onPostExecute(result);
			}
		}.execute();
		return v;
	}

	private void remove(final wishlist w) {
		final String sessionID = getArguments().getString("sessionID");
		new AsyncTask<Void, Void, String>() {
			String s = "";
			// Stays false unless the reply parses and its status is 0, so an RPC or JSON error
			// counts as a failed removal.
			boolean removed = false;

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
				try {
					// The arguments are the customer id, the product id parsed to an int, and a
					// fixed 1.
					Object[] callArgs = { AppController.getInstance().CustomerId, Integer.parseInt(w.product_id), 1 };
					s = client.callString("call", sessionID, "wishlist.wremove", callArgs);
					Log.d(TAG, "Wishlist remove::" + s);
					removed = new JSONObject(s).getInt("status") == 0;
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {
				pDialog.dismiss();
				if (removed) {
					// items.remove gets the same object the row captured, so exactly that entry
					// leaves the list; the removal from the shared wishlist goes by product_id.
					items.remove(w);
					AppController.getInstance().wishlist.remove(w.product_id);
					adapter.notifyDataSetChanged();
				} else {
					new ErrorParser(getActivity()).showTextError(new MagentoErrorGetter(getActivity()).getError(s).message);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	private class WishlistAdapter extends BaseAdapter {
		Context context;

		public WishlistAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each call inflates a new row and binds its remove button to the entry at that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.single_wishlist_item, null, false);
			final wishlist w = items.get(position);
			((TextView) v.findViewById(R.id.tv_wish_name)).setText(w.product_name);
			((TextView) v.findViewById(R.id.tv_wish_price)).setText(
					String.format(context.getString(R.string.deal_price), w.final_price + ""));
			// Picasso loads the small image URL into the row's image view asynchronously.
			Picasso.with(context).load(w.small_image).into((ImageView) v.findViewById(R.id.iv_wish_image));
			v.findViewById(R.id.btn_wish_remove).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove(w);
				}
			});
			return v;
		}
	}
}
