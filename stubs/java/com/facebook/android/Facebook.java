package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK's Facebook object and for the Graph API servers behind it.
 * Sign-in grants a session at once. Graph requests are answered from a social-graph JSON file
 * (system property facebook.graph, default stubs/graph/sample-graph.json from the working
 * directory) holding "me" (the signed-in user's id), "users" (the profiles, as the Graph API gives
 * them), "friends" (each user's friend ids), "photos" (with their tags), "feed" (each user's wall
 * posts, newest first) and "picture" (the image file beside the graph file that every
 * "<id>/picture" answers, as the URL of that file served over HTTP on loopback).
 */
public class Facebook {
	
	/**
	 * Told the outcome of the sign-in and of a dialog
	 */
	public static interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
	
	/* A granted session lasts 60 days */
	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;
	
	/* The graph is the servers' state, so every Facebook object shares it; it is read again
	 * when facebook.graph names another file */
	private static String graphFile;
	private static JSONObject graph;
	private static HttpServer pictureServer;
	
	/* Number of app requests sent, which gives each its id */
	private static int requestCount;
	
	private String accessToken;
	private long accessExpires;
	
	/* The stand-in serves a single app, so the app id is not kept */
	public Facebook(String appId) {
	}
	
	/**
	 * Signs in at once: the user grants the permissions and a new session starts
	 */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		this.accessToken = UUID.randomUUID().toString();
		this.accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		Bundle values = new Bundle();
		values.putString("access_token", this.accessToken);
		values.putString("expires_in", "" + SESSION_LENGTH / 1000);
		listener.onComplete(values);
	}
	
	/**
	 * No sign-in screen is ever started, so no result is awaited here
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
	
	public boolean isSessionValid() {
		return this.accessToken != null && (this.accessExpires == 0 || System.currentTimeMillis() < this.accessExpires);
	}
	
	public String getAccessToken() {
		return this.accessToken;
	}
	
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	
	public long getAccessExpires() {
		return this.accessExpires;
	}
	
	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}
	
	/**
	 * Shows a dialog. Only the app requests dialog is known: it sends the request to every friend
	 * of the signed-in user, as if all were chosen, and answers the id of each request sent.
	 */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		if (!action.equals("apprequests")) {
			listener.onError(new DialogError("Unknown dialog: " + action));
			return;
		}
		try {
			JSONArray friends = new JSONObject(request("me/friends", new Bundle(), "GET")).getJSONArray("data");
			Bundle values = new Bundle();
			for (int i = 0; i < friends.length(); i++)
				values.putString("request_ids[" + i + "]", "" + (++requestCount));
			listener.onComplete(values);
		} catch (Exception e) {
			listener.onError(new DialogError(e.getMessage()));
		}
	}
	
	public String request(String graphPath, Bundle parameters) throws IOException {
		return request(graphPath, parameters, "GET");
	}
	
	/**
	 * Answers a Graph API request with its JSON: "<id>" or "me" (only the "fields" asked for, if
	 * given), "<id>/friends", "<id>/mutualfriends/<other id>", "<id>/photos" (those the user is
	 * tagged in), "<id>/feed" (a POST puts its "message" on top, from the signed-in user) and
	 * "<id>/picture" (the picture's URL). An unknown id or path answers a Graph error.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		synchronized (Facebook.class) {
			try {
				// The access token is never checked, so requests are answered even without a valid
				// session, unlike the Graph API, which refuses "me" without one.
				JSONObject graph = loadGraph();
				String[] path = graphPath.replaceAll("^/+|/+$", "").split("/");
				String id = path[0].equals("me") ? graph.getString("me") : path[0];
				String fields = parameters.getString("fields");
				JSONObject user = findUser(graph, id);
				if (user == null)
					return error(803, "(#803) Some of the aliases you requested do not exist: " + path[0]);
				if (path.length == 1)
					return select(user, fields).toString();
				
				JSONArray data = new JSONArray();
				if (path.length == 2 && path[1].equals("friends")) {
					data = people(graph, friendIds(graph, id));
				} else if (path.length == 3 && path[1].equals("mutualfriends")) {
					if (findUser(graph, path[2]) == null)
						return error(803, "(#803) Some of the aliases you requested do not exist: " + path[2]);
					JSONArray mine = friendIds(graph, id);
					JSONArray theirs = friendIds(graph, path[2]);
					JSONArray both = new JSONArray();
					for (int i = 0; i < mine.length(); i++)
						for (int j = 0; j < theirs.length(); j++)
							if (mine.getString(i).equals(theirs.getString(j)))
								both.put(mine.getString(i));
					data = people(graph, both);
				} else if (path.length == 2 && path[1].equals("photos")) {
					JSONArray photos = graph.getJSONArray("photos");
					for (int i = 0; i < photos.length(); i++) {
						JSONArray tags = photos.getJSONObject(i).getJSONObject("tags").getJSONArray("data");
						for (int j = 0; j < tags.length(); j++)
							if (tags.getJSONObject(j).getString("id").equals(id)) {
								data.put(select(photos.getJSONObject(i), fields));
								break;
							}
					}
				} else if (path.length == 2 && path[1].equals("feed")) {
					JSONArray feed = graph.getJSONObject("feed").optJSONArray(id);
					if (feed == null)
						feed = new JSONArray();
					if ("POST".equals(httpMethod)) {
						JSONObject me = findUser(graph, graph.getString("me"));
						JSONObject post = new JSONObject();
						post.put("id", id + "_" + (feed.length() + 1));
						post.put("from", new JSONObject().put("name", me.getString("name")).put("id", me.getString("id")));
						post.put("message", parameters.getString("message"));
						JSONArray newFeed = new JSONArray().put(post);
						for (int i = 0; i < feed.length(); i++)
							newFeed.put(feed.get(i));
						// The post changes only the graph held in memory and the file is never
						// written, so the post is lost once facebook.graph names another file,
						// whereas the Graph API keeps posts.
						graph.getJSONObject("feed").put(id, newFeed);
						return new JSONObject().put("id", post.getString("id")).toString();
					}
					for (int i = 0; i < feed.length(); i++)
						data.put(select(feed.getJSONObject(i), fields));
				} else if (path.length == 2 && path[1].equals("picture")) {
					return "http://127.0.0.1:" + pictureServer.getAddress().getPort() + "/" + graph.getString("picture");
				} else {
					return error(100, "(#100) Unknown path components: " + graphPath);
				}
				return new JSONObject().put("data", data).toString();
			} catch (JSONException e) {
				throw new IOException(e.getMessage());
			}
		}
	}
	
	/* Reads the graph file named by facebook.graph, unless it is the one already read, and serves
	 * the folder it is in */
	private static JSONObject loadGraph() throws IOException, JSONException {
		String file = System.getProperty("facebook.graph", "stubs/graph/sample-graph.json");
		if (!file.equals(graphFile)) {
			File path = new File(file).getAbsoluteFile();
			graph = new JSONObject(new String(Files.readAllBytes(path.toPath()), "UTF-8"));
			if (pictureServer != null)
				pictureServer.stop(0);
			pictureServer = serveFolder(path.getParentFile());
			graphFile = file;
		}
		return graph;
	}
	
	/* Serves the files of a folder over HTTP on loopback, on a free port */
	private static HttpServer serveFolder(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}
	
	/* The user of the graph with the given id, or null */
	private static JSONObject findUser(JSONObject graph, String id) throws JSONException {
		JSONArray users = graph.getJSONArray("users");
		for (int i = 0; i < users.length(); i++)
			if (users.getJSONObject(i).getString("id").equals(id))
				return users.getJSONObject(i);
		return null;
	}
	
	/* The ids of a user's friends */
	private static JSONArray friendIds(JSONObject graph, String id) throws JSONException {
		JSONArray ids = graph.getJSONObject("friends").optJSONArray(id);
		return ids != null ? ids : new JSONArray();
	}
	
	/* The name and id of each user of the given ids that the graph knows */
	private static JSONArray people(JSONObject graph, JSONArray ids) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject user = findUser(graph, ids.getString(i));
			if (user != null)
				result.put(new JSONObject().put("name", user.getString("name")).put("id", user.getString("id")));
		}
		return result;
	}
	
	/* The id and the asked fields of an object ("fields" is comma separated), or all of it */
	private static JSONObject select(JSONObject object, String fields) throws JSONException {
		if (fields == null)
			return object;
		JSONObject result = new JSONObject().put("id", object.getString("id"));
		for (String field : fields.split(","))
			if (object.has(field.trim()))
				result.put(field.trim(), object.get(field.trim()));
		return result;
	}
	
	/* A Graph API error body */
	private static String error(int code, String message) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", "OAuthException").put("code", code)).toString();
	}
}
