/*
 * Sends POST requests to a web service and turns the replies into typed objects. execute builds
 * the URI by merging the service's own query with encoded parameters and sets headers. It then
 * writes the body map either as JSON or, when any value is a File, as a multipart form that
 * carries the file bytes and every other field as text. Execution listeners see the content before
 * sending, after which a date-stamped SHA-1 signature is added; they see the result again after a
 * successful reply. Replies are parsed and checked for success, failures go to an optional handler
 * in the request options, and selected Set-Cookie values are kept on the client.
 */
package com.elvovik.peoplbrain.client;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.http.HttpRequest;
import com.elvovik.peoplbrain.http.HttpRequestFactory;
import com.elvovik.peoplbrain.http.HttpResponse;
import com.elvovik.peoplbrain.http.constant.ContentEncoding;
import com.elvovik.peoplbrain.http.constant.HttpHeader;
import com.elvovik.peoplbrain.http.constant.HttpMethod;
import com.elvovik.peoplbrain.json.Jackson2Converter;
import com.elvovik.peoplbrain.json.JsonConverter;
import com.elvovik.peoplbrain.util.AlgoUtils;
import com.elvovik.peoplbrain.util.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One client holds a configuration, request factory and JSON converter fixed at construction, plus
 * mutable listener lists, a gzip flag and a cookie string shared by every execute call.
 */
@SuppressWarnings({"unchecked", "rawtypes", "WeakerAccess"})
public class PeoplbrainClient implements Serializable {

    // Typed as Object so the field itself needs no logging classes; it stays null when the logging
    // library can't be loaded, and each log helper checks for null first. Being static, it is
    // reassigned by every new client.
    private static Object logger;
    // Fixed from the current time when the client is built, so every multipart request from this
    // client uses the same separator; it must not occur inside any part's data.
    String boundary = "----WebKitFormBoundarys" + System.currentTimeMillis();
    // Multipart headers and part ends require CRLF, not the platform line separator.
    String lineBreak = "\r\n";

    // Defaults to true; when set, execute asks for gzip replies through Accept-Encoding.
    private boolean gzipContent = true;
    // Replaced, not merged, whenever a reply carries at least one matching cookie.
    private String cookies = null;
    private ArrayList<PeoplbrainExecutionListener> executionListeners = new ArrayList();
    private ArrayList<PeoplbrainTokenListener> tokenListeners = new ArrayList();
    private final PeoplbrainConfiguration configuration;
    private final HttpRequestFactory requestFactory;
    private final JsonConverter jsonConverter;

    public PeoplbrainClient(PeoplbrainConfiguration configuration) {
        this(configuration, new HttpRequestFactory());
    }

    public PeoplbrainClient(PeoplbrainConfiguration configuration, HttpRequestFactory requestFactory) {
        this(configuration, requestFactory, new Jackson2Converter());
    }

    // The shorter constructors chain here with a default HttpRequestFactory and a
    // Jackson2Converter.
    public PeoplbrainClient(PeoplbrainConfiguration configuration, HttpRequestFactory requestFactory, JsonConverter jsonConverter) {
        this.configuration = configuration;
        this.requestFactory = requestFactory;
        this.jsonConverter = jsonConverter;

        try {
            logger = LoggerFactory.getLogger(PeoplbrainClient.class);
        } catch (NoClassDefFoundError ignored) {
            // logging library is optional; without it nothing is logged
        }
    }

    // Emits key=value pairs joined by &, repeating the key once per element of an array or
    // collection, in the map's iteration order. A null map gives an empty string and a null value
    // gives key= with nothing after. For example {a: [1, 2], b: "x y"} gives a=1&a=2&b=x%20y.
    private static String buildQueryString(Map<String, Object> parameters) {

        StringBuilder queryString = new StringBuilder();
        if (parameters == null) {
            return queryString.toString();
        }

        for (Iterator<Map.Entry<String, Object>> iterator = parameters.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Object> entry = iterator.next();
            Collection<Object> values;
            // Object arrays are copied into a list so they can be walked like collections; any
            // other non-collection value, null included, becomes a one-element list.
            if ((entry.getValue() != null) && (entry.getValue().getClass().isArray())) {
                values = new ArrayList<>();
                for (Object value : (Object[]) entry.getValue()) {
                    values.add(value);
                }
            } else if (Collection.class.isInstance(entry.getValue())) {
                values = (Collection<Object>) entry.getValue();
            } else {
                values = Arrays.asList(entry.getValue());
            }

            for (Iterator<Object> valueIterator = values.iterator(); valueIterator.hasNext(); ) {
                Object value = valueIterator.next();

                queryString.append(encodeQueryPart(entry.getKey()));
                queryString.append("=");
                queryString.append(value == null ? "" : encodeQueryPart(value.toString()));
                if (valueIterator.hasNext()) {
                    queryString.append("&");
                }
            }
            if (iterator.hasNext()) {
                queryString.append("&");
            }
        }
        return queryString.toString();
    }

    // URLEncoder does form encoding, where a space becomes +; replacing + with %20 gives percent
    // encoding, and a literal + in the input is already %2B, so it is untouched. UTF-8 is always
    // available, so the catch only satisfies the checked exception.
    private static String encodeQueryPart(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private URI buildUri(String service, Map<String, Object> parameters) throws URISyntaxException {
        URI uri = URI.create(service);
        StringBuilder queryBuilder = new StringBuilder();
        if (uri.getRawQuery() != null) {
            queryBuilder.append(uri.getRawQuery());
            queryBuilder.append("&");
        }
        if (parameters != null) {
            queryBuilder.append(buildQueryString(parameters));
        }
        URI base = new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), uri.getPath(),
                null, null);
        return URI.create(base.toString() + "?" + queryBuilder.toString()
                + (uri.getRawFragment() != null ? "#" + uri.getRawFragment() : ""));
    }

    // Goes to debug level through logValue with no argument.
    private static void logMessage(String value) {
        logValue(value, null);
    }

    private static void logException(String value, Exception e) {
        if (logger != null) {
            ((Logger) logger).error(value, e);
        }
    }

    // The argument fills the {} placeholder only when non-null; a null argument logs the message
    // text alone.
    private static void logValue(String value, Object argument) {
        if (logger != null) {
            if (argument != null) {
                ((Logger) logger).debug(value, argument);
            } else {
                ((Logger) logger).debug(value);
            }
        }
    }

    private static void logInfo(String value) {
        if (logger != null) {
            ((Logger) logger).info(value);
        }
    }

    // Listeners are appended, so adding one twice makes it run twice per call.
    public void addExecutionListener(PeoplbrainExecutionListener executionlistener) {
        this.executionListeners.add(executionlistener);
    }

    public void addTokenListener(PeoplbrainTokenListener tokenListener) {
        this.tokenListeners.add(tokenListener);
    }

    // Always sends POST. parameters builds the query and must be non-null, because the signature
    // reads its request entry; object is the body and is changed in place; requestOptions may
    // carry a context error handler; responseClass picks how the reply is read. Returns the parsed
    // response, the body text for String on a 2xx status, or null for any other class.
    public <T> T execute(String service, Map<String, Object> parameters, Map<String, Object> object,
                         Map<String, Object> requestOptions, Class<T> responseClass, Class<?>... parameterClasses) throws PeoplbrainException {
        HttpResponse response = null;
        try {
            final URI uri = buildUri(service, parameters);
            logValue("Preparing Request on {}", uri);
            HttpRequest httpRequest = this.requestFactory.createRequest(uri, HttpMethod.POST);

            // Set on each request so every call asks the server to close the connection
            // afterwards.
            httpRequest.getHeaders().set("Connection", "close");
            httpRequest.getHeaders().set(HttpHeader.USER_AGENT.getKey(), configuration.getAppName());

            if (isGzipContent()) {
                httpRequest.getHeaders().set(HttpHeader.ACCEPT_ENCODING.getKey(), ContentEncoding.GZIP.getValue());
            }

            logInfo("-> Converting Object Request to JSON");
            // A null body becomes an empty map; otherwise the caller's own map is used, so the
            // file placeholders, sig and sed added below remain in it after the call.
            final Map<String, Object> content = object != null ? object : new HashMap<String, Object>();
            Map<String, File> files = new HashMap<>();

            // Each File value moves to the files map and its entry becomes '@' plus the file name,
            // so listeners and the text parts see that placeholder rather than the File object.
            for (Map.Entry<String, Object> e : content.entrySet()) {
                String key = e.getKey();
                Object value = e.getValue();
                if (value instanceof File) {
                    files.put(key, (File) value);
                    content.put(key, "@" + ((File) value).getName());
                }
            }

            // before runs ahead of the signature step, so listeners see the file placeholders but
            // not sig or sed.
            for (PeoplbrainExecutionListener executionListener : this.executionListeners) {
                executionListener.before(content);
            }

            // request signature: SHA-1 over salt, request name and current date
            String sed = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // The digest is Base64-encoded, then URL-encoded, and that text is sent as is in both
            // body formats. The date is local time in yyyyMMdd form and the same sed value is
            // sent, so the two always match. Characters outside ISO-8859-1 become '?' before
            // hashing.
            content.put("sig", URLEncoder.encode(AlgoUtils.encodeBase64(AlgoUtils.sha1(
                    ("SIGNATURE_SALT_PLACEHOLDER" + parameters.get("request") + "&sed=" + sed)
                            .getBytes("ISO-8859-1"))), "UTF-8"));
            content.put("sed", sed);

            // Any File in the body switches to multipart; otherwise the whole map goes out as
            // JSON.
            if(files.size() > 0)
            {
                httpRequest.getHeaders().set("Content-Type", "multipart/form-data; boundary=" + boundary);
                // The DataOutputStream carries raw file bytes and the PrintWriter carries header
                // text over the same stream. The writer must be flushed before bytes are written,
                // or buffered header text would land after the file data.
                DataOutputStream output = new DataOutputStream(httpRequest.getBody());
                PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"), true);
                for(Iterator<Map.Entry<String, File>> i = files.entrySet().iterator(); i.hasNext(); )
                {
                    Map.Entry<String, File> entry = i.next();

                    String paramName = entry.getKey();
                    File uploadFile = entry.getValue();
                    String fileName = uploadFile.getName();

                    writer.append("--" + boundary).append(lineBreak);
                    writer.append("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"")
                            .append(lineBreak);
                    writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(fileName)).append(lineBreak);
                    writer.append("Content-Transfer-Encoding: binary").append(lineBreak);
                    writer.append(lineBreak);
                    writer.flush();

                    FileInputStream uploadFileStream = null;
                    try {
                        uploadFileStream = new FileInputStream(uploadFile);
                        // Copies in 4 KB chunks and flushes once the running count passes 1 MB:
                        // 256 full reads make exactly 1048576, which is not greater, so the flush
                        // follows the 257th read and the count resets.
                        byte[] buffer = new byte[4096];
                        int count = 0;
                        int read;
                        while((read = uploadFileStream.read(buffer)) > -1)
                        {
                            output.write(buffer, 0, read);
                            count += read;

                            if(count > 1024 * 1024)
                            {
                                output.flush();
                                count = 0;
                            }
                        }
                    }
                    finally {
                        // The file is closed and written bytes flushed even when reading fails
                        // partway.
                        if (uploadFileStream != null) {
                            uploadFileStream.close();
                        }
                        output.flush();
                    }

                    // Ends the file part so the next boundary starts on its own line.
                    writer.append(lineBreak);
                    writer.flush();
                }

                // Every non-null field follows as a text part after all file parts, including the
                // file placeholders, sig and sed; null values are left out entirely.
                for (Map.Entry<String, Object> param : content.entrySet())
                {
                    String key = param.getKey();
                    Object value = param.getValue();
                    if (value != null) {
                        writer.append("--" + boundary).append(lineBreak);
                        writer.append("Content-Disposition: form-data; name=\"" + key + "\"").append(lineBreak);
                        writer.append("Content-Type: text/plain; charset=UTF-8").append(lineBreak);
                        writer.append(lineBreak);
                        writer.append(value.toString()).append(lineBreak);
                        writer.flush();
                    }
                }

                // The boundary with a trailing -- ends the form; closing the writer also closes
                // the request body stream.
                writer.append("--" + boundary + "--").append(lineBreak);
                writer.close();
                output.close();
            }
            else {
                // sig and sed are already in the map, so they are serialized with the other
                // fields.
                this.jsonConverter.write(httpRequest, content);
                logInfo("<- Object Request converted");
            }

            logMessage("-> Executing request on Peoplbrain WebService");
            response = httpRequest.execute(this.executionListeners);

            Object responseObject = null;

            logValue("<- Request executed and the response status is {}", response.getStatusCode());

            // Only subclasses of AbstractPeoplbrainResponse are parsed from JSON; a null parse
            // result becomes an error carrying the HTTP reason phrase and status code.
            if (AbstractPeoplbrainResponse.class.isAssignableFrom(responseClass)) {
                logInfo("-> Converting JSON response");
                responseObject = this.jsonConverter.read(response, responseClass, parameterClasses);
                logInfo("<- Response converted");

                if (responseObject == null) {
                    throw new PeoplbrainRequestException(response.getStatusCode().getReasonPhrase(), response.getStatusCode().value());
                }

                AbstractPeoplbrainResponse abstractPeoplbrainResponse = (AbstractPeoplbrainResponse) responseObject;
                // An unsuccessful reply is wrapped in a request exception, handed to the object
                // stored under context when it implements PicomtoErrorHandlerListener, and then
                // thrown.
                if (!abstractPeoplbrainResponse.isSuccess()) {
                    PeoplbrainRequestException peoplbrainRequestException = new PeoplbrainRequestException(abstractPeoplbrainResponse);
                    if (requestOptions != null) {
                        if (requestOptions.containsKey("context")) {
                            if (requestOptions.get("context") instanceof PicomtoErrorHandlerListener) {
                                ((PicomtoErrorHandlerListener) requestOptions.get("context")).onPicomtoRequestException(peoplbrainRequestException);
                            }
                        }
                    }
                    throw peoplbrainRequestException;
                }
            } else if ((String.class.equals(responseClass)) && (response.getStatusCode().is2xxSuccessful())) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();

                IOUtils.copy(response.getBody(), result);
                return (T) result.toString();
            }

            // Keeps only Set-Cookie values starting with the prefix tested below, cuts each at its
            // first ';' so attributes drop away, and joins them as name=value; pairs. Two matches
            // carrying k1=v1; Path=/ and k2=v2; Secure give k1=v1;k2=v2; with the prefix kept on
            // each name.
            if (response.getHeaders() != null) {
                List<String> header = response.getHeaders().get("Set-Cookie");
                if (header != null) {
                    StringBuilder cloudFrontCookies = new StringBuilder();
                    Iterator<String> i = header.iterator();
                    while (i.hasNext()) {
                        String cookie = i.next();
                        if (cookie.startsWith("CloudFront-")) {
                            cloudFrontCookies.append(cookie.substring(0, cookie.indexOf(";")));
                            cloudFrontCookies.append(";");
                        }
                    }

                    if (cloudFrontCookies.length() > 0) {
                        this.setCookies(cloudFrontCookies.toString());
                    }
                }
            }

            // Reached only when sending succeeded and any parsed reply reported success; listeners
            // get the content including sig and sed.
            for (PeoplbrainExecutionListener executionListener : this.executionListeners) {
                executionListener.after(content, parameters, requestOptions, responseObject);
            }

            return (T) responseObject;
        } catch (IOException e) {
            logException("IO Exception", e);
            throw new PeoplbrainException(e.getMessage(), e);
        } catch (URISyntaxException e) {
            logException("URL Syntax problem", e);
            throw new PeoplbrainException(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            logException("NoSuchAlgorithmException", e);
            throw new PeoplbrainException(e.getMessage(), e);
        } catch (PeoplbrainException e) {
            if (requestOptions != null) {
                if (requestOptions.containsKey("context")) {
                    if (requestOptions.get("context") instanceof PicomtoErrorHandlerListener) {
                        ((PicomtoErrorHandlerListener) requestOptions.get("context")).onPicomtoRequestException(e);
                    }
                }
            }
            throw e;
        } finally {
            // response is still null when the failure came before sending.
            IOUtils.closeQuietly(response);
        }
    }

    public String getCookies() {
        return this.cookies;
    }

    // Returns the live list, so changes to it affect later execute calls.
    public ArrayList<PeoplbrainExecutionListener> getExecutionListeners() {
        return this.executionListeners;
    }

    public PeoplbrainConfiguration getPeoplbrainConfiguration() {
        return this.configuration;
    }

    public HttpRequestFactory getRequestFactory() {
        return this.requestFactory;
    }

    public ArrayList<PeoplbrainTokenListener> getTokenListeners() {
        return this.tokenListeners;
    }

    public boolean isGzipContent() {
        return this.gzipContent;
    }

    public void removeExecutionListener(PeoplbrainExecutionListener executionlistener) {
        this.executionListeners.remove(executionlistener);
    }

    public void removeTokenListener(PeoplbrainTokenListener tokenListener) {
        this.tokenListeners.remove(tokenListener);
    }

    // execute overwrites this value whenever a reply carries matching cookies.
    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    // Appends rather than replacing any listener already registered.
    public void setExecutionListener(PeoplbrainExecutionListener executionlistener) {
        addExecutionListener(executionlistener);
    }

    public void setGzipContent(boolean gzipContent) {
        this.gzipContent = gzipContent;
    }

    // Appends like addTokenListener; earlier listeners stay registered.
    public void setTokenListener(PeoplbrainTokenListener tokenListener) {
        addTokenListener(tokenListener);
    }
}
