/*
 * Sends registration data to ET in two posts on a background thread. The first post sends the
 * client auth JSON and gets back an access token; the second sends the device JSON to the
 * registration endpoint with that token added to its query string. sendUpdate starts the task only
 * when both strings are non-empty and a network is connected. Listeners learn how it went through
 * local broadcasts.
 */
package com.renmelia.etpushsdk;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ETDataConnector {

	/**
	 * params[0] is the client auth JSON and params[1] the device JSON, in the order sendUpdate
	 * passes them. The result is the status code of the second post, or 0 if anything throws
	 * before that post returns.
	 */
	private class UpdateETTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			int sCode = 0;
			try {
				Log.d("ETDataConnector", "UpdateETTask: doInBackground executing...");
				LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("ETRequestStarted"));
				Log.d("ETDataConnector", "UpdateETTask: Requesting token...");
				HttpClient authClient = new DefaultHttpClient();
				HttpPost etAuthPost = new HttpPost(ETDataConnector.AUTH_SERVICE_ADDRESS);
				etAuthPost.setEntity(new StringEntity(params[0]));
				etAuthPost.setHeader("Accept", "application/json");
				etAuthPost.setHeader("Content-type", "application/json");
				HttpResponse etAuthPostResponse = authClient.execute(etAuthPost);
				HttpEntity etAuthResponseEntity = etAuthPostResponse.getEntity();
				
				// The auth body must be a JSON object holding "accessToken"; otherwise getString
				// throws and the catch block reports the failure.
				JSONObject etAuthResponse = new JSONObject(EntityUtils.toString(etAuthResponseEntity));
				// The body has already been read into a String, so shutting the client down here
				// loses nothing.
				authClient.getConnectionManager().shutdown();
				Log.d("ETDataConnector", "ETAuthResponse received");
				String authToken = etAuthResponse.getString("accessToken");
				Log.d("ETDataConnector", "UpdateETTask: Sending data...");
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost etPost = new HttpPost(SERVICE_ADDRESS + authToken);
				etPost.setEntity(new StringEntity(params[1]));
				etPost.setHeader("Accept", "application/json");
				etPost.setHeader("Content-type", "application/json");
				HttpResponse etPostResponse = httpClient.execute(etPost);
				sCode = etPostResponse.getStatusLine().getStatusCode();
				httpClient.getConnectionManager().shutdown();
				Log.d("ETDataConnector", "ETPostResponse:StatusCode: " + sCode);
				// Only 200 and 201 count as success; any other code, such as 400, broadcasts
				// ETRequestFailed but is still returned.
				if (sCode == HttpStatus.SC_OK || sCode == HttpStatus.SC_CREATED) {
					LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("ETRequestComplete"));
				} else {
					LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("ETRequestFailed"));
				}
				Log.d("ETDataConnector", "UpdateETTask: doInBackground done.");
			} catch (Exception e) {
				e.printStackTrace();
				// Network, HTTP and JSON errors all end up here.
				LocalBroadcastManager.getInstance(currentContext).sendBroadcast(new Intent("ETRequestFailed"));
			}
			return sCode;
		}  
		
		protected void onProgressUpdate() {
			Log.d("ETDataConnector", "UpdateETTask: onProgressUpdate executing...");
		}
		
		@Override
		protected void onPostExecute(Integer sCode) {
			Log.d("ETDataConnector", "UpdateETTask: onPostExecute executing...");
		}
		
		private Context currentContext;
		
		public UpdateETTask (Context c) {
			this.currentContext = c;
		}
	}
	
	/**
	 * When the device is offline the data is dropped with only a log line, and no broadcast is
	 * sent.
	 */
	public void sendUpdate(Context context, String authData, String data) {
		if ((authData != null && !"".equals(authData)) &&
				(data != null && !"".equals(data))) {
			if( this.isOnline(context)) {
				// Each call builds a new task because an AsyncTask can run only once; the field
				// keeps only the latest one.
				this.updateETTask = new UpdateETTask(context);
				this.updateETTask.execute(authData, data);
			} else {
				Log.d("ETDataConnector", "SendUpdate: Network not available");
			}
		}
		else {
			Log.d("ETDataConnector", "SendUpdate: Missing required data");
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ETRequestNoData"));
		}
	}
	
	public boolean isOnline(Context c) {
		boolean isConnected = false;
		
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		
		if(netInfo != null && netInfo.isConnected()) {
			isConnected = true;
		}
		
		return isConnected;
	}
	
	/**
	 * Both addresses are set when the class loads, so the property must be set before this class
	 * is first used.
	 */
	private static final String SERVICE_ADDRESS = onServer("https://qa.exacttargetapis.com/device/v1/registration?access_token=");
	private static final String AUTH_SERVICE_ADDRESS = onServer("https://auth-qa2s1.exacttargetapis.com/v1/requestToken");

	/**
	 * The system property etpushsdk.server (such as http://127.0.0.1:8080), when set, takes the
	 * place of the address's scheme and host.
	 */
	private static String onServer(String address) {
		String server = System.getProperty("etpushsdk.server");
		return server == null ? address : server + address.substring(address.indexOf('/', "https://".length()));
	}
	private AsyncTask<String, Void, Integer> updateETTask;
	
}
