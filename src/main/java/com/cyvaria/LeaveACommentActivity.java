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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.axier.jsonrpclibrary.JSONRPCClient;
import com.axier.jsonrpclibrary.JSONRPCParams;
import com.magento.R;
import com.cyvaria.JSONParser.ErrorParser;
import com.cyvaria.JSONParser.MagentoErrorGetter;

import org.json.JSONObject;

/**
 * A review of one product: nickname, title, text and stars, sent through review.add.
 */
public class LeaveACommentActivity extends Fragment {

	private static String TAG = LeaveACommentActivity.class.getSimpleName();
	private SingleProductDrawerActivity context;
	private int product_id;
	private String sessionID = "";
	private ProgressDialog pDialog;
	private EditText etNickname, etTitle, etReview;
	private RatingBar rbRating;

	public LeaveACommentActivity() {
	}

	public LeaveACommentActivity(SingleProductDrawerActivity context,
			int product_id) {
		this.context = context;
		this.product_id = product_id;
		Bundle args = new Bundle();
		args.putInt("product_id", product_id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.leave_comment, container, false);
		context = (SingleProductDrawerActivity) getActivity();
		product_id = getArguments().getInt("product_id");

		SharedPreferences sp = context.getSharedPreferences(context
				.getResources().getString(R.string.login_Preference), Context.MODE_PRIVATE);
		sessionID = sp.getString(context.getResources().getString(
				R.string.pre_session), "");
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(getResources().getString(R.string.loading));
		pDialog.setCancelable(false);

		etNickname = (EditText) v.findViewById(R.id.etComment_nickname);
		etTitle = (EditText) v.findViewById(R.id.etComment_title);
		etReview = (EditText) v.findViewById(R.id.etComment_review);
		rbRating = (RatingBar) v.findViewById(R.id.rbComment_rating);

		Button bSubmit = (Button) v.findViewById(R.id.bComment_submit);
		bSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addReview();
			}
		});
		return v;
	}

	private void addReview() {
		pDialog.show();
		new AsyncTask<Void, Void, String>() {

			String s = "false";

			@Override
			protected String doInBackground(Void... params) {
				JSONRPCClient client = JSONRPCClient.create(
						"https://shop.example/index.php/api/jsonrpc/",
						JSONRPCParams.Versions.VERSION_2);
				try {
					JSONObject review = new JSONObject();
					review.put("nick_name", etNickname.getText().toString());
					review.put("title", etTitle.getText().toString());
					review.put("detail", etReview.getText().toString());
					review.put("star_rating", (int) rbRating.getRating());

					Object[] param = {product_id + "", review};
					s = client.callString("call", sessionID, "review.add",
							param);
				} catch (Exception e) {
					Log.d(TAG, "Exception :: " + e.toString());
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				pDialog.dismiss();
				if ("true".equals(result)) {
					Toast.makeText(context, R.string.comment_added,
							Toast.LENGTH_SHORT).show();
					context.finishCurrentFragment();
				} else {
					new ErrorParser(context).showTextError(new MagentoErrorGetter(
							context).getError(result).message);
				}
			}
		}.execute();
	}
}
