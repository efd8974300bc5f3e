/*
 * Builds and runs one HTTP exchange. The constructor fixes the URL, verb, referer, encoded form
 * data, multipart parts and an optional preloaded body. execute() merges in parameters from
 * ConnectionManager and moves an overlong query into the body. It then opens the connection
 * through the inherited handler or HttpConnectionImpl, sets the headers and writes the body.
 * Session and extra cookies round-trip through ConnectionManager's header store, read from and
 * saved to pseudo-URL keys. The response stream, status and a property table reach the listener,
 * with text responses already buffered in memory, and every run ends by closing the streams and
 * sleeping one second.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

/**
 * One HTTP request, run synchronously by execute(). Results go to the listener through
 * onStreamReceived, onError and onResponseComplete.
 */
public final class HttpRequest extends ListenerHolder {

    /** Encoding character. */
    private static String charset = System.getProperty("microedition.encoding");

    /** Resource URL. */
    private String url = null;

    /** HTTP method verb: GET/PUT/POST etc. */
    private String method = HttpConnection.GET;

    /** Original request. */
    private String referer = null;

    /** Http Request data. */
    private String postData = null;

    /** Multipart form parts. */
    private Hashtable multipartParams = null;

    /** Preloaded response data; when set no connection is opened. */
    private byte[] body = null;

    /**
     * Initializes the HTTP request object.
     *
     * @param resourceUrl the resource URL.
     * @param method the HTTP method verb: GET/PUT/DELETE/...
     * @param postData the request data.
     * @param referer the original request.
     */
    public HttpRequest(String resourceUrl, String method, String referer, boolean timeoutEnabled, String postData, Hashtable multipartParams, byte[] body) {
        // A null URL fails here before any field is set; otherwise the URL is trimmed, and a null
        // verb keeps the GET default.
        if (resourceUrl == null) {
            throw new NullPointerException("Connection URL cannot be null");
        }
        this.url = resourceUrl.trim();
        if (method != null) {
            this.method = method;
        }
        // Only the values of the form data are URL-encoded; null or empty data becomes null, which
        // later means no body unless collected parameters are added to it.
        this.postData = encodeQuery(postData);
        this.referer = referer;
        this.multipartParams = multipartParams;
        this.body = body;
    }

    /**
     * Executes the HTTP request synchronously and passes the response stream to the listener.
     */
    public final void execute() {
        HttpConnection conn = null;
        OutputStream output = null;
        InputStream input = null;
        // The status stays HTTP_OK when a preloaded body is used, since no server answers in that
        // case.
        int statusCode = HttpConnection.HTTP_OK;
        ConnectionManager connMgr = ConnectionManager.getInstance();
        String resourceUrl = url;
        Hashtable properties = new Hashtable();
        boolean bodyOnly = false;
        boolean failed = false;

        String bodyData = postData;
        Hashtable params;
        // Parameters collected for this URL go into the body when body data already exists or the
        // verb is POST. Otherwise they become a query string joined with '?' or '&', depending on
        // whether the URL already has a '?'. Example: a GET of "/list" with {p=2} requests
        // "/list?p=2".
        if ((params = ConnectionManager.getInstance().collectData(url)) != null && params.size() > 0) {
            if (bodyData != null || HttpConnection.POST.equals(method)) {
                bodyData = appendParams(bodyData, params);
            } else {                      
                String queryString = appendParams(null, params);
                resourceUrl += (url.indexOf('?') < 0 ? "?" : "&") + queryString;
            }
        }
        
        // Move the query string into the body when the url is too long
        if (resourceUrl.length() > 240) {
        	// Past 240 characters the whole query string is cut from the URL and appended to the
        	// body, after an '&' if body data exists. Example: with a null body, "...page?a=1"
        	// gives the body "a=1" and a URL without "?a=1", and that non-empty body then forces
        	// POST below. A long URL without '?' is left as it is.
        	int separatorIndex = resourceUrl.indexOf("?");
        	if (separatorIndex >= 0) {
        		bodyData = (bodyData != null) ? bodyData + "&" : "";
                bodyData += resourceUrl.substring(separatorIndex+1);
                resourceUrl = resourceUrl.substring(0, separatorIndex);
        	}
        }

        try {
            // With a preloaded body no connection is opened; the bytes are handed over as the
            // response, and bodyOnly marks this case for the completion callback.
            if (body != null) {
                input = new ByteArrayInputStream(body);
                bodyOnly = true;
            } else {
                if (handler != null) {
                    conn = (HttpConnection) handler.openConnection(resourceUrl);
                } else {
                    if (ConnectionManager.getInstance().isBusy()) {
                        ConnectionManager.getInstance();
                    }
                    conn = new HttpConnectionImpl(resourceUrl, null);
                }
                // A null connection returns at once. The finally block still runs, reports neither
                // an error nor completion, and still sleeps.
                if (conn == null) {
                    return;
                }

                // Any non-empty body makes the request a POST whatever verb was given; otherwise
                // the constructor's verb is used.
                conn.setRequestMethod(((bodyData != null && bodyData.length() > 0) ? HttpConnection.POST : this.method));

                if (referer != null) {
                	conn.setRequestProperty("Referer", referer);
                }

                // Header values come from ConnectionManager's header store under pseudo-URL keys.
                // The User-Agent is replaced by a fixed mobile browser string when the original
                // URL contains one particular host word.
                conn.setRequestProperty("User-Agent", connMgr.getHeader("http://user-agent"));
                // smartphone user agent for Facebook
                if (this.url.indexOf("facebook") >= 0) {
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (SymbianOS/9.2; U; Series60/3.1 NokiaN95/11.0.026; Profile/MIDP-2.0 Configuration/CLDC-1.1 ) AppleWebKit/413 (KHTML, like Gecko) Safari/413");
                }

                // The stored session value is sent in a custom "Mmid" header and the stored extra
                // cookie in a standard Cookie header; both are saved back from the response
                // further down.
                String cookie = connMgr.getHeader("http://cookie/");
                if (cookie != null) {
                    conn.setRequestProperty("Mmid", cookie);
                }

                // set extra cookie
                String extcookie = connMgr.getHeader("http://ext-cookie/");
                if (extcookie != null) {
                    conn.setRequestProperty("Cookie", extcookie);
                }

                // set extra headers
                if (connMgr.getHeader("Accept-Language") != null) {
                    conn.setRequestProperty("Accept-Language", connMgr.getHeader("Accept-Language"));
                }

                // Each body branch below replaces this with the body length.
                conn.setRequestProperty("Content-Length", "0");

                // must post multipart params
                if (multipartParams != null) {

                    // For multipart requests the encoded body data is turned back into a
                    // name/value table, so MultipartWriter can emit each pair as a form field;
                    // without body data the table stays null.
                    Hashtable _postParams = null;
                    if (bodyData != null && bodyData.length() > 0) {
                        _postParams = new Hashtable();
                        String[] parts = DisplayHelper.split(bodyData, '&');
                        for (int i = 0; i < parts.length; i++) {
                            String[] paramEntry;
                            // Parts that do not split into exactly two pieces are skipped, and a
                            // repeated name gathers its values into a Vector in arrival order.
                            // Example: "a=1&a=2&b=3" yields a -> Vector[1, 2] and b -> "3".
                            if ((paramEntry = DisplayHelper.split(parts[i], '=')).length == 2) {
                                Object existingValue;
                                // if two parameters have the same name, collect in Vector
                                if ((existingValue = _postParams.get(paramEntry[0])) == null) {
                                    _postParams.put(paramEntry[0], paramEntry[1]);
                                }
                                else {
                                    Vector values;
                                    if (existingValue instanceof Vector) {
                                        values = (Vector) existingValue;
                                    }
                                    else {
                                        values = new Vector();
                                        values.addElement(existingValue);
                                    }
                                    values.addElement(paramEntry[1]);
                                    _postParams.put(paramEntry[0], values);
                                }
                            }
                        }
                    }
                    MultipartWriter multipartWriter = new MultipartWriter(_postParams, multipartParams);
                    String boundary = "AaB03x";
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    if (charset != null) {
                        conn.setRequestProperty("Charset", charset);
                    }
                    // The body is written first, so its length can be declared before it is sent.
                    ByteArrayOutputStream multipartBody = new ByteArrayOutputStream();
                    multipartWriter.writeBody(multipartBody);
                    conn.setRequestProperty("Content-Length", String.valueOf(multipartBody.size()));
                    output = conn.openOutputStream();
                    output.write(multipartBody.toByteArray());
                }
                else {
                    // Without multipart parts, a non-empty body is sent as form-urlencoded data
                    // with its length taken from the string; an empty body writes nothing and
                    // keeps the Content-Length of 0.
                    if (bodyData != null && bodyData.length() > 0) {
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.setRequestProperty("Content-Length", String.valueOf(bodyData.length()));
                        if (charset != null) {
                            conn.setRequestProperty("Charset", charset);
                        }
                        output = conn.openOutputStream();
                        output.write(bodyData.getBytes());
                    }
                }

                // A 401 status becomes an UnauthorizedException, which the catch below reports
                // through onError. Other codes, such as 404, still reach onStreamReceived along
                // with their code.
                statusCode = conn.getResponseCode();
                String statusMessage = conn.getResponseMessage();
                if (statusCode == HttpConnection.HTTP_UNAUTHORIZED) {
                    throw new UnauthorizedException("The user is not authorized to load the requested page: " + statusMessage);
                }
                input = conn.openInputStream();

                // save session cookie
                String setCookie;
                // Response cookies are stored only when the header is present and non-empty, so a
                // response without them keeps the earlier values for later requests.
                if ((setCookie = conn.getHeaderField("Set-mmid")) != null && setCookie.length() > 0) {
                    connMgr.setHeader("http://cookie/", setCookie);
                }
                // save extra cookie
                if ((setCookie = conn.getHeaderField("Set-Cookie")) != null && setCookie.length() > 0) {
                    connMgr.setHeader("http://ext-cookie/", setCookie);
                }

                String contentEncoding;
                // The encoding comes from the connection first, then from the Content-Encoding
                // header, and falls back to "UTF-8"; it is passed on as the "content.encoding"
                // property.
                if ((contentEncoding = conn.getEncoding()) == null) {
                    contentEncoding = conn.getHeaderField("Content-Encoding");
                }
                if (contentEncoding == null) {
                    contentEncoding = "UTF-8";
                }

                String contentType;
                contentType = conn.getType();
                properties.put("content.type", contentType);
                properties.put("content.encoding", contentEncoding);
                // A length that cannot be read leaves "content.length" out of the properties
                // rather than failing the request.
                try {
                    properties.put("content.length", new Long(conn.getLength()));
                }
                catch (Exception e) {
                }

                // When the connection reports a URL that does not start with the requested one,
                // the field is replaced, so the callbacks and any later execute() use the reported
                // URL.
                if (!conn.getURL().startsWith(url)) {
                    url = conn.getURL();
                }

                // Responses whose type contains "text" are read whole into memory, stopping at the
                // first read that returns zero or less. The network stream is closed and replaced
                // by a byte-array stream over the same bytes, which are also stored as the
                // "content" property.
                if (contentType != null && contentType.indexOf("text") >= 0) {
                    byte[] buffer = new byte[1024];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int read;
                    while ((read = input.read(buffer)) > 0) {
                        baos.write(buffer, 0, read);
                    }
                    byte[] data = baos.toByteArray();
                    try {
                        if (input != null) {
                            input.close();
                        }
                    } catch (Throwable e) {
                    }
                    input = new ByteArrayInputStream(data);
                    // add the content to the properties
                    properties.put("content", data);
                }
            }

            // notify listener
            
            if (listener != null) {
                // The listener has to consume the stream inside this call, because the finally
                // block closes it right after.
                listener.onStreamReceived(url, input, statusCode, properties);
            }
        } catch (Throwable e) {
            // Any Throwable, the 401 case included, marks the run as failed and goes to onError
            // with the current URL.
            failed = true;
            // notify error
            if (listener != null) {
                listener.onError(url, e);
            }
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
            }
            // completion is only reported when no error occurred
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception e) {
                } finally {
                    // onResponseComplete runs after the close attempt, even if close throws, but
                    // only when the run did not fail.
                    if (!failed && listener != null) {
                        listener.onResponseComplete(url);
                    }
                }
            } else if (bodyOnly && !failed) {
                if (listener != null) {
                    listener.onResponseComplete(url);
                }
            }

            // pause before returning
            try {
                // Every call ends with this one-second sleep, whether it succeeded, failed or
                // returned early.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Appends the query string built from params to str, joined by '&'. When that string is null
     * or empty, str comes back unchanged and may be null.
     */
    private static String appendParams(String str, Hashtable params) {
        String bodyParams;
        // build the parameter string if any
        if ((bodyParams = ConnectionManager.buildQueryString(params)) != null && bodyParams.length() > 0) {
            if (str == null) {
                str = bodyParams;
            }
            else {
                str = str + "&" + bodyParams;
            }
        }
        return str;
    }

    /**
     * Encodes values only and leaves names as given. A part is split at its first '='; a part
     * without one is the rest of the value before it, which held an '&'. An empty part is dropped,
     * but its '&' separator is still written.
     */
    private static String encodeQuery(String query) {
        // Null or empty input gives null rather than an empty string.
        if (query == null || query.length() == 0) {
            return null;
        }
        // encode the query
        StringBuffer sb = new StringBuffer();
        String[] parts = DisplayHelper.splitTrimmed(query, '&');
        for (int i = 0; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            // Example: "q=tom&jerry" writes "q=" and the encoded "tom", then appends the encoded
            // "&jerry" with no separator, so it joins q's value. A first part without '=' writes
            // nothing.
            if (eq < 0 && i > 0 && parts[i].length() > 0) {
                sb.append(DisplayHelper.urlEncode("&" + parts[i]));
                continue;
            }
            if (i > 0) {
                sb.append('&');
            }
            // Names are copied as they are; only the text after the first '=' is encoded.
            if (eq >= 0) {
                sb.append(parts[i].substring(0, eq)).append('=').append(DisplayHelper.urlEncode(parts[i].substring(eq + 1)));
            }
        }
        return sb.toString();
    }


}
