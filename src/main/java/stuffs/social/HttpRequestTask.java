package stuffs.social;

import android.os.AsyncTask;

import fileutil.FileUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sends one GET (params: url, unused, post id) in the background; a failed request is reported to the game server. */
final class HttpRequestTask extends AsyncTask<String, Void, Boolean> {
	private int postId = -1;

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// The id is parsed first so a failed request can still be reported; a bad id leaves
			// -1.
			postId = Integer.parseInt(params[2]);
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			try {
				String body = new String(FileUtils.readAll(connection.getInputStream()), "UTF-8");
				// The API answers an error with an <error> element.
				return connection.getResponseCode() == 200 && !body.contains("<error");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean sent) {
		// Runs on the UI thread after the request; only failures are reported, with VK as source.
		if (!sent) StatsReporter.reportResult(postId, (byte) SocialManager.VK);
	}
}
