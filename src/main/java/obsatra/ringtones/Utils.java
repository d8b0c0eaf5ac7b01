/*
 * Wraps the ringtone service's HTTP endpoints in static helpers: form POSTs for login,
 * registration and comments, and GETs whose JSON replies are parsed into Category, Ringtone and
 * Comment lists. Every request builds a fresh proxy-aware client through createHttpClient, reads
 * the whole body with convertStreamToString, then shuts that client's connection manager down.
 * Failures are swallowed: POST helpers and getUrlResponse return null, and list fetchers return
 * null when no body arrived or a possibly partial list when parsing stops early. It also holds
 * form validation patterns, a bitmap loader and a fixed category name-to-id table.
 */
package obsatra.ringtones;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ProxySelector;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    /**
     * These patterns are used with String.matches, which must match the whole input; e.g. "ab"
     * fits MP3_TITLE_PATTERN while "a" or "a-b" do not.
     */
    public static final String EMAIL_PATTERN = "^([a-zA-Z0-9_.-]+)@([a-zA-Z0-9\\.-]{2,})\\.([a-zA-Z0-9]{2,4})$";
    public static final String USERNAME_PATTERN = "^([a-zA-Z0-9]{5,24})$";
    public static final String MP3_TITLE_PATTERN = "^([a-zA-Z0-9 ]{2,})$";  //title need to have 2 charachter or more 
    /**
     * Used with replaceAll to delete runs of characters outside the class; a space is outside it,
     * so spaces are removed as well.
     */
    public static final String MP3_TITLE_TROUBLE_PATTERN = "[^a-z^A-Z^0-9]+";
    public static final String MP3_ARTIST_PATTERN = "^([a-zA-Z0-9 ]{2,})$";  //artist name need to have 2 charachter or more
    public static final String MP3_ARTIST_TROUBLE_PATTERN = "[^a-z^A-Z^0-9]+";
    public static final String THUMBNAIL_URL_PREFIX = "http://203.0.113.7/~tones/rt_i/";
    public static final String THUMBNAIL_URL_PREFIX_FOR_LOCAL_FILE = "http://music.tonesite.example/android/thumb.php";
    public static final String OBSATRA_URL = "http://www.tonesite.example/android/";
    public static final String OBSATRA_URL2 = "http://203.0.113.7/~tones/android/";
    public static final String OBSATRA_URL3 = "http://203.0.113.7/~tones/android/";
    public static final String MP3_UPLOAD_URL = "http://music.tonesite.example/android/upload_android.php";
    public static final String LOG_TAG = "obsatra.Utils";

    /**
     * A client that routes through the phone's HTTP proxy setting (http.proxyHost and
     * http.proxyPort), as the platform's own client does.
     */
    public static DefaultHttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        client.setRoutePlanner(new ProxySelectorRoutePlanner(
                client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
        return client;
    }

    /**
     * Posts email and password as a form and returns the trimmed reply body; any exception,
     * including a network failure, yields null, so callers must treat null as no answer rather
     * than as a server verdict.
     */
    public static String login(String email, String password) {
        String ret = null;
        try {
            HttpPost httpPost = new HttpPost(OBSATRA_URL + "login.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(formEntity);
            HttpClient httpclient = createHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String r = convertStreamToString(entity.getContent());
            // The connection manager is shut down only after the body has been fully read, because
            // shutting it down first would release the connection the entity stream is still
            // reading from.
            httpclient.getConnectionManager().shutdown();
            ret = r.trim();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Same request shape as login, but against the upload endpoint, sending username instead of
     * email plus an isLogin field set to "true".
     */
    public static String loginForUploadMp3(String name, String password) {
        String ret = null;
        try {
            HttpPost httpPost = new HttpPost(MP3_UPLOAD_URL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("username", name));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("isLogin", "true"));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(formEntity);
            HttpClient httpclient = createHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String r = convertStreamToString(entity.getContent());
            httpclient.getConnectionManager().shutdown();
            ret = r.trim();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Posts email, password and username; returns the trimmed reply, or null on any failure.
     */
    public static String register(String email, String password, String username) {
        String ret = null;
        try {
            HttpPost httpPost = new HttpPost(OBSATRA_URL + "register.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("username", username));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(formEntity);
            HttpClient httpclient = createHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String r = convertStreamToString(entity.getContent());
            httpclient.getConnectionManager().shutdown();
            ret = r.trim();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Returns null when the GET failed; otherwise a list built from the categories array, where a
     * malformed entry ends the loop and the categories parsed before it are kept.
     */
    public static ArrayList<Category> getCategories() {
        String data = getUrlResponse(OBSATRA_URL2 + "cat_list.php");
        ArrayList<Category> t = null;
        if (data != null) {
            t = new ArrayList<Category>();
            try {
                JSONObject o = new JSONObject(data);
                JSONArray categories = o.getJSONArray("categories");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject cat = categories.getJSONObject(i);
                    Category c = new Category(cat.getString("cat_id"), cat.getString("category_name"));
                    t.add(c);
                }
            } catch (Exception e) {
            }
        }

        return t;
    }

    /**
     * Null means the request failed; an empty list means the reply held no ringtones that could be
     * parsed.
     */
    public static ArrayList<Ringtone> getFeatured() {
        String data = getUrlResponse(OBSATRA_URL2 + "featured.php");
        ArrayList<Ringtone> t = null;
        if (data != null) {
            t = parseRingtones(data);
        }

        return t;
    }

    /**
     * @param start Starting point of the first array element
     * @param num   How many items to retrieve
     * @param val   Search value/category id
     * @param opt   option parameter, may be null
     * @param sort  sort option, used when opt is null; may be null
     * @return ArrayList of Ringtones
     */
    public static ArrayList<Ringtone> getMoreRingtones(int start, int num, String val, String opt, String sort) {
        // The query takes one of three forms: with opt plus start and count, with sort when opt is
        // null, or with v alone when both are null, which leaves paging to the server. E.g. start
        // 20, num 10, val "5", sort "new" gives list.php?v=5&s=20&n=10&sort=new.
        String url;
        if (opt != null)
            url = OBSATRA_URL2 + "list.php?v=" + URLEncoder.encode(val) + "&s=" + start + "&n=" + num + "&opt=" + opt;
        else if (sort != null)
            url = OBSATRA_URL2 + "list.php?v=" + URLEncoder.encode(val) + "&s=" + start + "&n=" + num + "&sort=" + sort;
        else
            url = OBSATRA_URL2 + "list.php?v=" + URLEncoder.encode(val);

        String data = getUrlResponse(url);
        ArrayList<Ringtone> t = null;
        if (data != null) {
            t = parseRingtones(data);
        }

        return t;
    }

    /**
     * @param start Start position of the array
     * @param num   How many items to retrieve
     * @param val   Search value
     * @return ArrayList of Ringtones
     */
    public static ArrayList<Ringtone> search(int start, int num, String val) {
        // Only val is URL-encoded, so a query such as "hip hop" is sent as v=hip+hop.
        String url = OBSATRA_URL2 + "search.php?v=" + URLEncoder.encode(val) + "&s=" + start + "&n=" + num;
        String data = getUrlResponse(url);
        ArrayList<Ringtone> t = null;
        if (data != null) {
            t = parseRingtones(data);
        }

        return t;
    }

    /**
     * Each field is read with a throwing getter, so a ringtone missing any key, or with a
     * non-numeric id, stops parsing there. The ringtones already added are returned, and a body
     * that is not JSON yields an empty list rather than null.
     */
    private static ArrayList<Ringtone> parseRingtones(String jsonString) {
        ArrayList<Ringtone> t = new ArrayList<Ringtone>();
        try {
            JSONObject o = new JSONObject(jsonString);
            JSONArray ringtones = o.getJSONArray("ringtones");
            for (int i = 0; i < ringtones.length(); i++) {
                JSONObject rt = ringtones.getJSONObject(i);
                Ringtone r = new Ringtone();
                r.setId(rt.getInt("id"));
                r.setTitle(rt.getString("title"));
                r.setArtist(rt.getString("artist"));
                r.setUsername(rt.getString("user_name"));
                r.setRingtone(rt.getString("ringtone"));
                r.setThumbnail(rt.getString("thumbnail"));
                r.setDownloadCount(rt.getString("download_count"));
                r.setCategoryName(rt.getString("category_name"));
                // avg_rating arrives as a double and is narrowed to float for the setter.
                r.setAvgRating((float) rt.getDouble("avg_rating"));
                r.setTotalVotes(rt.getInt("total_votes"));
                t.add(r);
            }
        } catch (Exception e) {

        }

        return t;
    }

    /**
     * Returns the first parsed comment, or null when the request failed or nothing could be
     * parsed.
     */
    public static Comment getLatestComment(int id) {
        String url = OBSATRA_URL + "latest_comment.php?id=" + id;
        String data = getUrlResponse(url);
        if (data != null) {
            ArrayList<Comment> c = parseComments(data);
            if (c.size() > 0)
                return c.get(0);
        }

        return null;
    }

    /**
     * startPos is sent as s for paging; the result is null only when the request failed, and an
     * empty list when the reply held no usable comments.
     */
    public static ArrayList<Comment> getMoreComments(int id, int startPos) {
        String url = OBSATRA_URL + "comments.php?id=" + id + "&s=" + startPos;
        String data = getUrlResponse(url);
        ArrayList<Comment> c = null;
        if (data != null) {
            c = parseComments(data);
        }

        return c;
    }

    /**
     * Comment is built positionally from username, cts and comment in that order; the catch keeps
     * whatever was parsed before the failure.
     */
    private static ArrayList<Comment> parseComments(String jsonString) {
        ArrayList<Comment> comments = new ArrayList<Comment>();
        try {
            JSONObject o = new JSONObject(jsonString);
            JSONArray cms = o.getJSONArray("comments");
            for (int i = 0; i < cms.length(); i++) {
                JSONObject cm = cms.getJSONObject(i);
                Comment c = new Comment(cm.getString("username"), cm.getString("cts"), cm.getString("comment"));
                comments.add(c);
            }
        } catch (Exception e) {

        }
        return comments;
    }

    /**
     * Sends id as a decimal string along with username and comment, and puts Main.phone in the ip
     * field; returns the trimmed reply, or null on any failure.
     */
    public static String addComment(int id, String username, String comment) {
        String ret = null;
        try {
            HttpPost httpPost = new HttpPost(OBSATRA_URL + "add_comment.php");
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("id", id + ""));
            nameValuePairs.add(new BasicNameValuePair("username", username));
            nameValuePairs.add(new BasicNameValuePair("comment", comment));
            nameValuePairs.add(new BasicNameValuePair("ip", Main.phone));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
            httpPost.setEntity(formEntity);
            HttpClient httpclient = createHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String r = convertStreamToString(entity.getContent());
            httpclient.getConnectionManager().shutdown();
            ret = r.trim();
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Shared GET path for every list fetcher. It returns the raw body with a newline after each
     * line, or null when building the request, connecting or reading throws.
     */
    public static String getUrlResponse(String url) {
        String data = null;
        try {
            HttpGet httpget = new HttpGet(url);
            HttpClient httpclient = createHttpClient();
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            data = convertStreamToString(entity.getContent());
            httpclient.getConnectionManager().shutdown();
        } catch (Exception e) {
        }

        return data;
    }

    /**
     * Reads line by line through an 8 KB buffer and appends "\n" after each line, so a body
     * "a\r\nb" comes back as "a\nb\n". The stream is closed in finally on every path, and a
     * failure to close is ignored so it cannot replace the read result.
     */
    private static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            throw e; // a dropped connection is no answer, not a shorter one
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }

        return sb.toString();
    }

    /**
     * Copies the whole response into memory through 4 KB buffers, then decodes the bytes. It
     * returns null on an I/O failure and otherwise returns whatever BitmapFactory.decodeByteArray
     * gives, which is null for bytes it cannot decode.
     */
    public static Bitmap getBitmapFromUrl(URL u) {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(u.openStream(), 4 * 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 4 * 1024);
            copy(in, out);
            // The flush must come before toByteArray, since bytes still held in the
            // BufferedOutputStream have not yet reached dataStream.
            out.flush();

            final byte[] data = dataStream.toByteArray();
            final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
        } finally {
            // Both streams are closed on every path, including the successful return; closeStream
            // skips a stream that was never opened.
            closeStream(in);
            closeStream(out);
        }

        return null;
    }

    /**
     * Copies until read returns -1, writing only the count read in each pass so a short final
     * chunk carries no stale buffer bytes; neither stream is closed here.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] b = new byte[4 * 1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Exact, case-sensitive match of a spinner label to a fixed id, which is why the upload form
     * trims the label before calling. E.g. "R&B/Soul" gives "13", while "rock" falls through to
     * "0".
     */
    public static String getCategoryId(String category) {
        String id = "0";  // default when the category is not listed below
        if (category.equals("Country")) {
            id = "10";
        } else if (category.equals("Hip-Hop")) {
            id = "9";
        } else if (category.equals("Pop")) {
            id = "11";
        } else if (category.equals("Rock")) {
            id = "12";
        } else if (category.equals("R&B/Soul")) {
            id = "13";
        } else if (category.equals("International")) {
            id = "20";
        } else if (category.equals("Techno")) {
            id = "15";
        } else if (category.equals("Comedy")) {
            id = "19";
        } else if (category.equals("Christian and Gospel")) {
            id = "23";
        } else if (category.equals("Latin")) {
            id = "24";
        } else if (category.equals("Holiday")) {
            id = "25";
        } else if (category.equals("Reggae")) {
            id = "26";
        } else if (category.equals("Blues")) {
            id = "27";
        } else if (category.equals("Sound Effects")) {
            id = "28";
        } else if (category.equals("Jazz")) {
            id = "29";
        } else if (category.equals("Video Games")) {
            id = "33";
        } else if (category.equals("Movies and TV")) {
            id = "34";
        } else if (category.equals("Classical")) {
            id = "35";
        } else if (category.equals("Metal")) {
            id = "36";
        }
        return id;
    }

    /**
     * Returns Base64.encode's result for val unchanged.
     */
    public static String encode(String val) {
        return Base64.encode(val);
    }
}
