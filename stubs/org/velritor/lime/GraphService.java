// Stand-in for Facebook's Graph service. There is no network here, so once per JVM it takes the
// https connections of this process and answers those to graph.<Settings.getFacebookDomain()>,
// GET /<version>/<user id>/scores, from the scores that the host gives it; other hosts are refused.
package org.velritor.lime;

import com.facebook.Settings;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GraphService
{
	// user id -> that user's score records, one for each app
	static final Map<String, List<Object>> m_Scores = new HashMap<>();

	static
	{
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler()
		{
			@Override
			protected URLConnection openConnection(URL url) throws IOException
			{
				if (!url.getHost().equals("graph." + Settings.getFacebookDomain()))
					throw new IOException("No network here: " + url.getHost());
				return new Connection(url);
			}
		});
	}

	public static void addScore(String userId, String name, int score, String appId)
	{
		m_Scores.computeIfAbsent(userId, id -> new ArrayList<>()).add(Map.of("score", score,
			"user", Map.of("id", userId, "name", name), "application", Map.of("id", appId)));
	}

	static class Connection extends HttpURLConnection
	{
		private String m_Body;

		Connection(URL url)
		{
			super(url);
		}

		@Override
		public void connect()
		{
			String userId = url.getPath().split("/")[2];
			List<Object> scores = m_Scores.get(userId);
			responseCode = scores != null ? 200 : 400;
			m_Body = new JSONObject(scores != null ? Map.of("data", scores) : Map.of("error", Map.of(
				"message", "Unsupported get request: " + userId, "type", "GraphMethodException", "code", 100))).toString();
		}

		@Override
		public int getResponseCode()
		{
			connect();
			return responseCode;
		}

		@Override
		public InputStream getInputStream()
		{
			return getErrorStream();
		}

		@Override
		public InputStream getErrorStream()
		{
			connect();
			return new ByteArrayInputStream(m_Body.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void disconnect()
		{
		}

		@Override
		public boolean usingProxy()
		{
			return false;
		}
	}
}
