/*
 * Lists the customer's orders and shows one order's details in a dialog when its row is tapped.
 * onCreateView loads sales_order.list, filtered by the customer id in AppController, into orders
 * through Jackson, and OrderAdapter draws one row per order from that field. A tap passes the
 * order's increment_id to showDetails. Its task fetches sales_order.info, maps it to OrderDetails
 * and returns it, and the UI step builds the dialog text from the items, totals, both addresses
 * and the status history. The session id for both calls comes from the fragment arguments.
 */
package com.cyvaria.Fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCException;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.model.OrderDetails;
import com.cyvaria.model.OrderItem;
import com.cyvaria.model.OrderList;
import com.cyvaria.model.Order_historie;
import com.cyvaria.model.Place;
import com.cyvaria.volley.AppController;

import java.util.ArrayList;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderHistory extends Fragment {
	String TAG = OrderHistory.class.getSimpleName();
	/**
	 * Replaced by the load. The click listener indexes it by row position, which follows the same
	 * order as OrderAdapter's rows.
	 */
	ArrayList<OrderList> orders = new ArrayList<OrderList>();
	private ProgressDialog pDialog;

	public OrderHistory() {
	}

	public OrderHistory(String sessionID) {
		Bundle b = new Bundle();
		b.putString("sessionID", sessionID);
		setArguments(b);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		final ListView lvOrders = (ListView) v.findViewById(R.id.lv_account_list);
		lvOrders.setEmptyView(v.findViewById(R.id.tv_list_empty));
		// The listener is set before the data arrives and can fire only once rows exist.
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDetails(orders.get(position).increment_id);
			}
		});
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
					// The filter object limits the list to this customer's orders.
					JSONObject filter = new JSONObject();
					filter.put("customer_id", AppController.getInstance().CustomerId);
					String s = client.callString("call", sessionID, "sales_order.list", filter);
					Log.d(TAG, "Orders::" + s);
					// An RPC or parse failure leaves orders as the empty list, so the empty view
					// shows.
					orders = new ObjectMapper().readValue(s, new TypeReference<ArrayList<OrderList>>() {
					});
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				} catch (Exception e) {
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
				lvOrders.setAdapter(new OrderAdapter(getActivity()));
				super.onPostExecute(result);
			}
		}.execute();
		return v;
	}

	private void showDetails(final String increment_id) {
		final String sessionID = getArguments().getString("sessionID");
		new AsyncTask<Void, Void, OrderDetails>() {

			@Override
			protected OrderDetails doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/", JSONRPCParams.Versions.VERSION_2);
				try {
					String s = client.callString("call", sessionID, "sales_order.info", increment_id);
					Log.d(TAG, "Order::" + s);
					// The org.json fields of OrderItem are filled by hand.
					JSONArray items = new JSONObject(s).getJSONArray("items");
					// jobj is a second parse of the same reply, and it is the one that gets
					// edited; items keeps the untouched array.
					JSONObject jobj = new JSONObject(s);
					for (int i = 0; i < items.length(); i++) {
						// Removing these two keys from each item in the copy means Jackson never
						// sees their raw values.
						jobj.getJSONArray("items").getJSONObject(i).remove("super_attribute");
						jobj.getJSONArray("items").getJSONObject(i).remove("attributes_info");
					}
					OrderDetails order = new ObjectMapper().readValue(jobj.toString(), OrderDetails.class);
					// Refilling assumes order.items has the same length and order as the reply's
					// items array. The opt calls give null where an item lacks the key.
					for (int i = 0; i < items.length(); i++) {
						order.items.get(i).super_attribute = items.getJSONObject(i).optJSONObject("super_attribute");
						order.items.get(i).attributes_info = items.getJSONObject(i).optJSONArray("attributes_info");
					}
					return order;
				} catch (JSONRPCException rpcEx) {
					rpcEx.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any failure returns null, which onPostExecute treats as nothing to show.
				return null;
			}

			@Override
			protected void onPreExecute() {
				pDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(OrderDetails order) {
				pDialog.dismiss();
				if (order != null) {
					View v = LayoutInflater.from(getActivity()).inflate(R.layout.order_details, null, false);
					String text = "";
					// Each item adds the line "name (sku)  qty x price = row_total"; for example,
					// qty 2, price 10 and row total 20 give "2 x 10 = 20". It is followed by one
					// indented "label : value" line per attributes_info entry.
					for (OrderItem item : order.items) {
						text += item.name + " (" + item.sku + ")  " + item.qty_ordered + " x " + item.price + " = "
								+ item.row_total + "\n";
						JSONArray info = item.attributes_info;
						for (int i = 0; info != null && i < info.length(); i++)
							text += "   " + info.optJSONObject(i).optString("label") + " : "
									+ info.optJSONObject(i).optString("value") + "\n";
					}
					((TextView) v.findViewById(R.id.tv_order_items)).setText(text.trim());
					((TextView) v.findViewById(R.id.tv_order_totals)).setText(getString(R.string.acc_order_totals,
							order.subtotal, order.shipping_amount, order.discount_amount, order.grand_total,
							order.order_currency_code));
					((TextView) v.findViewById(R.id.tv_order_billing)).setText(address(order.billing_address));
					((TextView) v.findViewById(R.id.tv_order_shipping)).setText(address(order.shipping_address));
					// The text buffer is reused for the history: one line per entry with
					// created_at and status, plus the comment only when it is not null.
					text = "";
					for (Order_historie h : order.status_history)
						text += h.created_at + "  " + h.status + (h.comment != null ? "  " + h.comment : "") + "\n";
					((TextView) v.findViewById(R.id.tv_order_history)).setText(text.trim());
					// The title uses the same acc_order_title string, with increment_id and date,
					// as the list row.
					new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.acc_order_title, order.increment_id, order.created_at))
							.setView(v).setPositiveButton(android.R.string.ok, null).show();
				}
				super.onPostExecute(order);
			}
		}.execute();
	}

	/**
	 * Formats a Place as four lines: name, street, "city - postcode" and "region, country". A null
	 * address gives an empty string, so an order without one shows a blank section.
	 */
	private String address(Place p) {
		if (p == null)
			return "";
		return p.firstname + " " + p.lastname + "\n" + p.street + "\n" + p.city + " - " + p.postcode + "\n" + p.region
				+ ", " + p.country_title;
	}

	private class OrderAdapter extends BaseAdapter {
		Context context;

		public OrderAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return orders.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(R.layout.single_order_item, null, false);
			// The row's total is grand_total formatted with the deal_price string.
			OrderList o = orders.get(position);
			((TextView) v.findViewById(R.id.tv_order_no)).setText(getString(R.string.acc_order_title, o.increment_id,
					o.created_at));
			((TextView) v.findViewById(R.id.tv_order_status)).setText(o.status);
			((TextView) v.findViewById(R.id.tv_order_total)).setText(
					String.format(context.getString(R.string.deal_price), o.grand_total));
			return v;
		}
	}
}
