/*
 * HTTP helpers built on HttpURLConnection: a conditional file download, a form-encoded POST that
 * returns JSON text, and the login check built from both. requestHttpResponse calls
 * postHttpResponse, which encodes the map through writeParams and its fillParams step. It then
 * reads the reply, gunzipping when the server marks it gzip, and drops text before the first '{'.
 * check joins checkParams with requestHttpResponse. Failures come back as false or an empty string
 * rather than exceptions.
 */
package com.nortalia.xchat.utils;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.evsarex.cleint.request.MainInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;

public class RequestServerUtil
{

	public static boolean dowloadFile(String rurl, String downloadpath)
	{
		return dowloadFile(rurl, downloadpath, null);
	}

	/**
	 * Returns true when the body was saved (200) or the local copy is current (304); a non-blank
	 * fileid is posted as the form body.
	 */
	public static boolean dowloadFile(String rurl, String downloadpath,
			String fileid)
	{
		if (!T.valid(rurl) || !T.valid(downloadpath))
		{
			return false;
		}
		String params = "";
		if (T.valid(fileid))
		{
			params = "fileid=" + fileid;
		}

		HttpURLConnection con = null;
		boolean isok = false;
		File file = null;
		boolean created = false;
		URL url = null;
		try
		{
			url = new URL(rurl);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(60 * 1000);
			con.setReadTimeout(60 * 1000);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(true);

			file = new File(downloadpath);
			if (file.exists())
			{
				// Sends the file's modification time so the server can answer 304 and leave the
				// file as it is.
				con.setIfModifiedSince(file.lastModified());
			} else
			{
				int index = downloadpath.lastIndexOf('/');
				// Creates parent directories only when a slash follows the first character, e.g.
				// "/sdcard/a/b.png" makes "/sdcard/a", while "b.png" makes none.
				if (index > 0)
				{
					new File(downloadpath.substring(0, index)).mkdirs();
				}
				// created records whether this call made the file, which the default branch needs.
				created = file.createNewFile();
			}
			con.connect();
			if (T.valid(params))
			{
				DataOutputStream wr = new DataOutputStream(
						con.getOutputStream());
				wr.writeBytes(params);
			}

			final int readsize = 1024;
			switch (con.getResponseCode())
			{
				default:
					Log.e("getResponseCode " + con.getResponseCode(), rurl);
					// A file this call created stays empty, so it goes; else its timestamp would
					// make the next 304 count as a download.
					if (created)
					{
						file.delete();
					}
					isok = false;
					break;
				case HttpURLConnection.HTTP_NOT_MODIFIED:
					isok = true;
					break;
				// Overwrites the file with the response body in 1024-byte chunks.
				case HttpURLConnection.HTTP_OK:
					InputStream inputStream = (InputStream) con.getContent();

					FileOutputStream outstream = new FileOutputStream(file);

					byte[] buffer = new byte[readsize];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1)
					{
						outstream.write(buffer, 0, len);
					}
					outstream.close();

					isok = true;
					break;
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			// Any file at downloadpath is deleted here, including one that existed before the
			// call.
			if (null != file && file.exists())
			{
				file.delete();
			}
			isok = false;
		}
		return isok;
	}

	/**
	 * Returns "" for a blank URL, a null map, or a reply that is empty or only whitespace.
	 */
	public static String requestHttpResponse(String post_url,
			Map<String, String> map)
	{
		String tmp = "";
		if (T.valid(post_url) && null != map)
		{
			tmp = postHttpResponse(post_url, map);
			if (!T.valid(tmp))
			{
				tmp = "";
			}
		}
		return tmp;
	}

	/**
	 * GET request whose reply lines are each followed by "\r\n"; on an error it returns whatever
	 * was read before it.
	 */
	private static String getHttpResponse(String get_url)
	{
		String tmp = "";
		try
		{
			URL geturl = new URL(get_url);
			HttpURLConnection connection = (HttpURLConnection) geturl
					.openConnection();
			connection.connect();
			InputStream in = connection.getInputStream();
			InputStreamReader reader = new InputStreamReader(in);
			BufferedReader buffer = new BufferedReader(reader);
			String lines;
			while ((lines = buffer.readLine()) != null)
			{
				tmp += lines + "\r\n";
			}
			buffer.close();
			connection.disconnect();
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return tmp;
	}

	private static String postHttpResponse(String post_url,
			Map<String, String> map)
	{
		HttpURLConnection con = null;
		InputStreamReader reader;
		String jsonstr = "";

		try
		{
			URL url = new URL(post_url);
			con = (HttpURLConnection) url.openConnection();
			con.setUseCaches(false);
			con.setDefaultUseCaches(false);
			// Two-second connect and read limits; a timeout is caught silently and yields "".
			con.setConnectTimeout(2000);
			con.setReadTimeout(2000);
			con.setRequestProperty("Host", Uri.parse(post_url).getHost());
			con.addRequestProperty("Accept-Encoding", "gzip");
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Contet-Type",
					"application/x-www-form-urlencoded");
			con.connect();
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			writeParams(map, wr);
			wr.flush();
			wr.close();

			if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return "";
			}
			InputStream inputStream = (InputStream) con.getContent();

			// Decodes gzip only when Content-Encoding is exactly "gzip".
			if ("gzip".equals(con.getContentEncoding()))
			{
				GZIPInputStream gis = new GZIPInputStream(inputStream);
				reader = new InputStreamReader(gis, "utf-8");
			} else
			{
				BufferedInputStream bis = new BufferedInputStream(inputStream);
				reader = new InputStreamReader(bis, "utf-8");
			}

			char buffer[] = new char[512];
			int i;
			StringBuffer jstr = new StringBuffer();
			boolean start = false;
			boolean blank = true;

			int read = 0;
			while ((i = reader.read(buffer)) > 0)
			{
				read += i;

				// read counts chars, not bytes; past 4*1024*1024 the fixed errcode 998 JSON is
				// returned instead of partial text.
				if (read > 4 * 1024 * 1024)
				{
					Log.e("return > 4M ", post_url);
					jsonstr = "{\"errcode\":998,\"msg\":\"return too large.\"}";
					return jsonstr;
				}
				int json_start = 0;
				// Until a '{' is found, json_start ends at its index, or at i when the chunk has
				// none, so that chunk adds nothing. For "ab{x}", json_start is 2, blank turns
				// false, the chunk is logged and "{x}" is kept.
				if (!start)
				{
					// skip any leading text before the JSON object
					for (json_start = 0; json_start < i; ++json_start)
					{
						if (buffer[json_start] == '{')
						{
							start = true;
							break;
						} else if (buffer[json_start] != ' ')
						{
							blank = false;
						}
					}
					if (json_start > 0 && !blank)
					{
						Log.e("postHttpResponse header", new StringBuffer()
								.append(buffer, 0, i).toString());
					}
				}
				// Once started, every later chunk is appended whole, including any text after the
				// closing brace.
				if (start)
				{
					jstr.append(buffer, json_start, i - json_start);
				}
			}
			jsonstr = jstr.toString();
		} catch (SocketTimeoutException e)
		{
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null == jsonstr ? "" : jsonstr;
	}

	public static String writeParams(Map<String, String> map,
			DataOutputStream wr)
	{
		if (null == map)
		{
			Log.e("writeParams", "null == params");
			return "";
		}
		// Runs before encoding, on the caller's own map.
		fillParams(map);

		String param = "";
		try
		{
			param = "";
			String splittag = "";
			Iterator<Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext())
			{
				Entry<String, String> entry = it.next();

				String keystr = entry.getKey();
				String str_value = entry.getValue();
				// Pairs with a blank key or value are skipped; only values are URL-encoded, in map
				// order. For {a:"x y", b:""} the body is "a=x+y".
				if (!T.valid(keystr) || !T.valid(str_value))
				{
					continue;
				}
				param += splittag + keystr + "="
						+ URLEncoder.encode(str_value, "UTF-8");
				splittag = "&";
			}
			// With a null stream it only builds and returns the string; on an IOException it
			// returns "".
			if (null != wr)
			{
				wr.writeBytes(param);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			param = "";
		}
		return param;
	}

	/**
	 * Does nothing here; writeParams calls it with the map before encoding.
	 */
	protected static void fillParams(Map<String, String> map)
	{
	}

	/**
	 * Posts checkParams to url and returns the reply, or "" on any failure.
	 */
	public static String check(String url, String user, String pass)
	{
		return requestHttpResponse(url, checkParams(user, pass));
	}

	/**
	 * The fields check posts: rawuser, pass and user (the account in URL-safe Base64).
	 */
	public static Map<String, String> checkParams(String user, String pass)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put(MainInfo.key_user, user);
		map.put(MainInfo.key_pass, pass);
		// Blank users get no Base64 entry. A null user or pass is stored as null and later skipped
		// by writeParams. For "ab", the entry is "YWI=", since padding is kept, which is posted as
		// "YWI%3D".
		if (T.valid(user))
		{
			String b64 = Base64.encodeToString(user.getBytes(), Base64.URL_SAFE
					| Base64.NO_WRAP);
			map.put(MainInfo.key_base64, b64);
		}

		return map;
	}

}
