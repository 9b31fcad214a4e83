/*
 * Unlike the SDK's feed dialog, which loads a web page, this stub never opens a web view: its own
 * Share button sends the post as a Graph request.
 */
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Stand-in for the Facebook SDK's feed dialog: a plain dialog with Share and Cancel. Share posts the
 * params to the graph's /{to}/feed and completes with the answered "post_id"; Cancel completes
 * with a FacebookOperationCanceledException, a failed post with a FacebookException.
 */
public class WebDialog {
	public interface OnCompleteListener {
		public void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			this.context = context;
			this.session = session;
			this.params = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(this);
		}
	}

	private final FeedDialogBuilder builder;

	private WebDialog(FeedDialogBuilder builder) {
		this.builder = builder;
	}

	public void show() {
		final Bundle params = builder.params;
		final OnCompleteListener listener = builder.listener;
		new AlertDialog.Builder(builder.context)
			.setTitle(params.getString("name"))
			.setMessage(params.getString("description"))
			.setPositiveButton("Share", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Request.executeBatchAsync(new Request(builder.session, "/" + params.getString("to") + "/feed", params, HttpMethod.POST, new Request.Callback() {
						public void onCompleted(Response response) {
							if (response.getGraphObject() == null) {
								listener.onComplete(null, new FacebookException("The post failed"));
							} else {
								Bundle values = new Bundle();
								values.putString("post_id", response.getGraphObject().getInnerJSONObject().optString("id", null));
								listener.onComplete(values, null);
							}
						}
					}));
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onComplete(null, new FacebookOperationCanceledException("Cancelled"));
				}
			})
			.show();
	}
}
