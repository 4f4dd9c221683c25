package stuffs.social;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Sends one GET (params: url, unused, post id) in the background; a failed request is reported to the game server. */
final class HttpRequestTask extends AsyncTask<String, Void, Boolean> {
	private int postId = -1;

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			postId = Integer.parseInt(params[2]);
			HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
				// The API answers an error with an <error> element.
				return connection.getResponseCode() == 200 && !body.toString("UTF-8").contains("<error");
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
		if (!sent) StatsReporter.reportResult(postId, (byte) SocialManager.VK);
	}
}
