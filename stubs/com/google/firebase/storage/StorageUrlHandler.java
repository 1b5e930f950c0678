// Stand-in for the download server of Cloud Storage for Firebase (Cloud Storage stand-in, see FirebaseStorage):
// https://firebasestorage.googleapis.com/v0/b/<bucket>/o/<object path> (any bucket; the query is not read) answers
// 200 with Content-Length and the bytes of that object in the bucket folder, or 404 when nothing is stored there.
// Installed once per JVM as the https handler; every other https link goes to the JDK's own handler.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

final class StorageUrlHandler extends URLStreamHandler implements URLStreamHandlerFactory {

    static final String HOST = "firebasestorage.googleapis.com";

    /** An https URL made before this handler was set: new URL(jdk, spec) keeps the JDK's handler. */
    private final URL jdk;

    private StorageUrlHandler(URL jdk) {
        this.jdk = jdk;
    }

    /** Sets this handler for https, unless a factory is already set (by another Robolectric sandbox's copy of this
     *  class, which serves each sandbox's own bucket, or by a library). */
    static void install() {
        try {
            URL.setURLStreamHandlerFactory(new StorageUrlHandler(new URL("https://" + HOST + "/")));
        } catch (Error | IOException alreadySet) {
            // URL.setURLStreamHandlerFactory works once per JVM.
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return "https".equals(protocol) ? this : null;
    }

    @Override
    protected int getDefaultPort() {
        return 443;
    }

    @Override
    protected URLConnection openConnection(URL u) throws IOException {
        return openConnection(u, null);
    }

    @Override
    protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
        int at = u.getPath().indexOf("/o/");
        if (!HOST.equalsIgnoreCase(u.getHost()) || !u.getPath().startsWith("/v0/b/") || at < 0) {
            URL other = new URL(jdk, u.toExternalForm());
            return proxy == null ? other.openConnection() : other.openConnection(proxy);
        }
        return new Connection(u, object(URLDecoder.decode(u.getPath().substring(at + 3), StandardCharsets.UTF_8.name())));
    }

    /** The object's file, from the bucket of the downloading thread's sandbox (its context class loader). */
    private static File object(String path) throws IOException {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Method object = Class.forName(FirebaseStorage.class.getName(), true,
                    loader != null ? loader : StorageUrlHandler.class.getClassLoader()).getDeclaredMethod("object", String.class);
            object.setAccessible(true);
            return (File) object.invoke(null, path);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static final class Connection extends HttpsURLConnection {

        private final File file;

        Connection(URL url, File file) {
            super(url);
            this.file = file;
        }

        @Override
        public void connect() {
            connected = true;
            responseCode = file.isFile() ? HTTP_OK : HTTP_NOT_FOUND;
            responseMessage = file.isFile() ? "OK" : "Not Found";
        }

        @Override
        public int getResponseCode() {
            connect();
            return responseCode;
        }

        @Override
        public String getHeaderField(String name) {
            connect();
            // Every header but Content-Length reads null, so getContentType and the like see
            // nothing, unlike a real response.
            return "Content-Length".equalsIgnoreCase(name) && responseCode == HTTP_OK ? String.valueOf(file.length()) : null;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (responseCode != HTTP_OK) {
                throw new FileNotFoundException(url.toString());
            }
            return new FileInputStream(file);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            throw new UnsupportedOperationException("no TLS session: the stand-in reads the bucket folder");
        }

        @Override
        public Certificate[] getLocalCertificates() {
            throw new UnsupportedOperationException("no TLS session: the stand-in reads the bucket folder");
        }

        @Override
        public Certificate[] getServerCertificates() {
            throw new UnsupportedOperationException("no TLS session: the stand-in reads the bucket folder");
        }
    }
}
