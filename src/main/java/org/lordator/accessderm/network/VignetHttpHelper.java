/*
 * Base for request helpers that post an XML document to the server's /mobile/ endpoint and return
 * the reply through a callback. A subclass supplies the document through getVignetXML and receives
 * the status line and body through OnResponseReceived. call() invokes both, in that order, on the
 * calling thread. The session value and user agent are static ApplicationData fields shared by all
 * three request methods: each one sends them, and call() also stores any PHPSESSID the server
 * returns. getInputStreamFromURL reuses that session for a plain GET, and uploadImage reuses it
 * for a multipart image upload.
 */
package org.lordator.accessderm.network;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.lordator.accessderm.data.BitmapData;
import org.lordator.accessderm.database.DatabaseHandler;
import org.lordator.accessderm.util.ApplicationData;
import org.lordator.accessderm.util.Constants;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class VignetHttpHelper {
	public static final String SESSION_TIMEOUT_CODE = "1000";
	/** The server's base address, from the system property accessderm.server. */
	public static final String SERVER = System.getProperty("accessderm.server", "https://service.example");
	/**
	 * Host part of SERVER, used as the cookie domain; with the default address this is
	 * service.example. URI.create throws while the class loads if the property holds a malformed
	 * URI.
	 */
	public static final String SERVER_HOST = URI.create(SERVER).getHost();
	private static final String TAG = "VignetHttpHelper";

	/**
	 * Builds the request document; call() invokes it once per request, before anything is sent.
	 */
	public abstract String getVignetXML();
	/**
	 * Receives a status line such as HTTP/1.1 200 OK and the body text; call() invokes it only
	 * after a completed exchange, and uploadImage also passes ERROR with the case ID on failure.
	 */
	public abstract void OnResponseReceived(String resMessage, String data);

	/**
	 * Method to call Vignet servlet and get the response
	 *
	 * @return boolean
	 */
	public boolean call() {
		// Stays false unless the request and the body read both finish; it turns true just before
		// the callback, so a false return means OnResponseReceived was not called for this
		// attempt.
		boolean status = false;
		try {
			HttpPost httpPost = new HttpPost(SERVER + "/mobile/");
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.WEB_TIMEOUT);
			// Read timeout is 180000 ms, three minutes; the connect timeout comes from
			// Constants.WEB_TIMEOUT.
			HttpConnectionParams.setSoTimeout(httpParameters, 180000);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			// The stored session is sent as a PHPSESSID cookie scoped to SERVER_HOST; with no
			// stored value, the client keeps its own empty store.
			if (ApplicationData.sCookieValue != null) {
				CookieStore store = new BasicCookieStore();
				BasicClientCookie bCookie = new BasicClientCookie(
						"PHPSESSID", ApplicationData.sCookieValue);
				bCookie.setDomain(SERVER_HOST);
				store.addCookie(bCookie);
				httpclient.setCookieStore(store);
			}
			if (ApplicationData.sUserAgent != null) {
				httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
						ApplicationData.sUserAgent);
			}
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			String xml = getVignetXML();
			// Text values that XStream escaped go out as raw brackets, so a field holding a<b is
			// sent as a<b, not a&lt;b.
			xml = xml.replaceAll("&lt;", "<");
			xml = xml.replaceAll("&gt;", ">");

			// The whole document travels as one URL-encoded form field named xml_request.
			param.add(new BasicNameValuePair("xml_request", xml));
			httpPost.setEntity(new UrlEncodedFormEntity(param));
			HttpResponse response = httpclient.execute(httpPost);

			// The store still holds the cookie sent above, so if the server sets none, the same
			// value is read back; if several are named PHPSESSID, the last one in the list wins.
			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
			if (!cookies.isEmpty()) {
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					if (cookie.getName().equals("PHPSESSID")) {
						ApplicationData.sCookieValue = cookie.getValue();
					}
				}
			}

			HttpEntity entity = response.getEntity();
			StringBuilder strBuilder = new StringBuilder();
			if (entity != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(entity.getContent()));
				String sResponse;
				// readLine drops line endings, so each line gets one \n back, including after the
				// last line; CRLF replies come out as LF.
				while ((sResponse = reader.readLine()) != null) {
					strBuilder.append(sResponse + "\n");
				}
				reader.close();
			}
			// Releases the connection before the callback runs.
			httpclient.getConnectionManager().shutdown();
			status = true;
			OnResponseReceived(response.getStatusLine().toString(),
					strBuilder.toString());

		} catch (ConnectTimeoutException timeoutError) {
			// request failed; status stays false
		} catch (ClientProtocolException protocolError) {
			// request failed; status stays false
		} catch (IOException ioError) {
			// request failed; status stays false
		}

		return status;
	}

	/**
	 * Method to url and return input stream
	 *
	 * @param urlString
	 * @return InputStream
	 * @throws IOException
	 */
	public InputStream getInputStreamFromURL(String urlString)
			throws IOException {
		// Returns null instead of throwing when the server answers with any code other than 200,
		// so callers must check for null; on success the caller holds the open stream and must
		// close it.
		InputStream in = null;
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, Constants.WEB_TIMEOUT);

		// A URL with a non-HTTP scheme such as file: is rejected here, before any request is made.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");
		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");

			// The session value goes in a raw Cookie header, with SERVER_HOST appended as a domain
			// attribute.
			if (ApplicationData.sCookieValue != null) {
				String cookieString = "PHPSESSID=" + ApplicationData.sCookieValue + "; "
						+ "domain=" + SERVER_HOST;
				httpConn.setRequestProperty("Cookie", cookieString);
			}
			if (ApplicationData.sUserAgent != null) {
				httpConn.setRequestProperty("User-Agent", ApplicationData.sUserAgent);
			}
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception e) {
			// Every failure inside the try, including connect errors and reading the response
			// code, is rethrown with this fixed message and without the original exception.
			throw new IOException("Error connecting");
		} // end try-catch

		return in;
	}

	/**
	 * Method to upload image
	 *
	 * @param data
	 * @param caseID
	 * @param context
	 * @return String
	 */
	public String uploadImage(BitmapData data, String caseID,
							  Context context) {

		HttpPost httpPost = null;
		byte[] byteData = null;
		// Used only on the failure paths below, to mark the image FAILED.
		DatabaseHandler dbHandler = new DatabaseHandler(context);
		try {
			try {
				// Reads the whole file from app-private storage into one array sized from the
				// channel; if the file is missing, byteData stays null and the method returns null
				// without sending, calling back or marking the image.
				FileInputStream fis = context.openFileInput(data
						.getLocalFileName());
				byteData = new byte[(int) fis.getChannel().size()];
				fis.read(byteData);
				fis.close();

			} catch (FileNotFoundException fnfe) {
				Log.e(TAG, "FileNotFoundException ", fnfe);
			} catch (IOException ie) {
				Log.e(TAG, "IOException ", ie);
			}

			httpPost = new HttpPost(SERVER + "//mobile/upload_file.php");
			CookieStore store = new BasicCookieStore();
			BasicClientCookie bCookie = new BasicClientCookie("PHPSESSID",
					ApplicationData.sCookieValue);
			bCookie.setDomain(SERVER_HOST);
			store.addCookie(bCookie);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, Constants.WEB_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParameters, Constants.WEB_TIMEOUT);

			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			httpClient.setCookieStore(store);
			httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					ApplicationData.sUserAgent);

			if (byteData != null) {
				ByteArrayBody body = new ByteArrayBody(byteData, data
						.getLocalFileName());

				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// Multipart fields are case_id, case_file with the bytes named after the local
				// file, an optional caption, and display_order as decimal text.
				reqEntity.addPart("case_id", new StringBody(caseID));
				reqEntity.addPart("case_file", body);
				if (data.getCaption() != null) {
					reqEntity.addPart("caption", new StringBody(data
							.getCaption()));
				}
				reqEntity.addPart("display_order", new StringBody(String
						.valueOf(data.getDisplayOrder())));

				httpPost.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(httpPost);

				final StringBuilder strBuilder = new StringBuilder();
				// The result starts with the local file name and a comma, so a reply body OK for
				// img1.jpg yields img1.jpg,OK followed by a newline.
				strBuilder.append(data.getLocalFileName() + ",");
				if (response.getEntity() != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					String sResponse;
					while ((sResponse = reader.readLine()) != null) {
						strBuilder.append(sResponse + "\n");
					}
					reader.close();
				}
				httpClient.getConnectionManager().shutdown();

				System.gc();
				Log.d(TAG, "status line "
						+ strBuilder.toString());
				// Any text containing lowercase error counts as failure, except the exact File
				// exists message, which is treated as success; failure reports ERROR with the case
				// ID, success reports the status line and the full string, and both return that
				// string.
				if (strBuilder.toString().contains("error")
						&& !strBuilder
						.toString()
						.contains(
								"<error>File exists on the server.</error>")) {
					OnResponseReceived("ERROR", caseID);
				} else {
					OnResponseReceived(response.getStatusLine().toString(),
							strBuilder.toString());
				}
				return strBuilder.toString();
			}

		} catch (ConnectTimeoutException timeoutError) {
			// Timeout, protocol and I/O failures each mark the image FAILED for this case, report
			// ERROR with the case ID, and then return null.
			Log.e("AAD", "", timeoutError);
			dbHandler.updateImageStatus("FAILED", data.getLocalFileName(),
					caseID);
			OnResponseReceived("ERROR", caseID);
		} catch (ClientProtocolException protocolError) {
			Log.e("AAD", "", protocolError);
			dbHandler.updateImageStatus("FAILED", data.getLocalFileName(),
					caseID);
			OnResponseReceived("ERROR", caseID);
		} catch (IOException ioError) {
			Log.e("AAD", "", ioError);
			dbHandler.updateImageStatus("FAILED", data.getLocalFileName(),
					caseID);
			OnResponseReceived("ERROR", caseID);
		}
		return null;
	}
}
