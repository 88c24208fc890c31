/*
 * Base class for the API calls. doRequest builds the URL from the base string resource plus the
 * subclass's entry-point resource, posts form-encoded data with a versioned User-Agent, and
 * decodes the reply into the subclass's response class through RestTemplate. Subclasses supply the
 * response class, the entry point and the form fields, and specifyFormat adds dmr_format=json
 * unless it is overridden. Any exception is logged and yields null, so callers must treat null as
 * failure.
 */
package ru.pelraro.money.wallet.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import ru.pelraro.money.wallet.R;
import ru.pelraro.money.wallet.utils.Utils;

public abstract class DMRApiAbstractDao<RequestType, ResultType> {

    private static final String USER_AGENT = "User-Agent";
    protected static final String TAG = Utils.logTag(DMRApiAbstractDao.class);
    /**
     * Static, so it covers every DAO instance; it is set only after the TLS setup completes, so a
     * failed setup is tried again on the next request.
     */
    private static boolean certVerificationDisabled = false;

    @Inject
    private Context context;

    /**
     * Override to return false to leave the dmr_format field out of the form.
     */
    protected boolean specifyFormat() {
        return true;
    }

    public ResultType doRequest(RequestType request) {
        ResultType output = null;

        try {
            if (context.getString(R.string.api_skip_cert_verification).equals("1") && !certVerificationDisabled) {
                disableCertVerification();
            }
            // The two strings are joined as they are, with no separator, so one of them must carry
            // the slash.
            String url = context.getString(R.string.api_base_uri) + context.getString(getApiEntryPoint(request));

            Log.i(TAG, String.format("URL is: %s", url));

            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

            requestHeaders.set(USER_AGENT, createUserAgentString());

            Log.d(TAG, String.format("User-Agent: %s", requestHeaders.get(USER_AGENT)));

            MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();

            // Subclass fields go in first; LinkedMultiValueMap keeps insertion order, so
            // dmr_format comes last in the body.
            fillFormDataAndHeaders(request, formData, requestHeaders);

            if (specifyFormat()) {formData.add("dmr_format", "json");}

            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(formData, requestHeaders);

            // only field names are logged, values may hold keys and passwords
            Log.i(TAG, String.format("Data is: %s", formData.keySet()));

            RestTemplate restTemplate = createRestTemplate();

            // RestTemplate's default error handling throws on 4xx and 5xx replies, which the catch
            // below turns into a null result.
            ResponseEntity<ResultType> responseEntity = restTemplate.exchange(url, HttpMethod.POST,
                    requestEntity, getResponseClass());
            Log.i(TAG, String.format("Entity is: %s", responseEntity));
            output = responseEntity.getBody();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return output;
    }

    /**
     * versionName stays "0.0.0" when the package lookup fails; version 1.2 gives
     * "DMRWallet/DRD_1.2".
     */
    private String createUserAgentString() {
        String versionName = "0.0.0";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return String.format("DMRWallet/DRD_%s", versionName);
    }

    /**
     * Gson for application/json and a form converter are appended after RestTemplate's default
     * converters, so the defaults are tried first for each type.
     */
    private RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();
        List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();

        GsonHttpMessageConverter json = new GsonHttpMessageConverter();
        List<MediaType> jsonSupportedMediaTypes = new ArrayList<MediaType>();
        jsonSupportedMediaTypes.add(new MediaType("application", "json"));
        json.setSupportedMediaTypes(jsonSupportedMediaTypes);
        messageConverters.add(json);

        FormHttpMessageConverter formConverter = new FormHttpMessageConverter();
        List<MediaType> httpSupportedMediaTypes = new ArrayList<MediaType>();
        httpSupportedMediaTypes.add(new MediaType("application", "x-www-form-urlencoded"));
        formConverter.setSupportedMediaTypes(httpSupportedMediaTypes);
        messageConverters.add(formConverter);

        restTemplate.setMessageConverters(messageConverters);

        return restTemplate;
    }

    /**
     * Builds a TLS context whose trust manager forwards every check to the platform default. It
     * installs that context's socket factory, along with a hostname verifier forwarding to the
     * previous default, as process-wide HttpsURLConnection defaults. Any failure is printed and
     * leaves the flag false.
     */
    private static void disableCertVerification() {
        Log.d(TAG, "Disabling cert verification");
        try {
            SSLContext ssl = SSLContext.getInstance("TLS");
            final X509TrustManager defaultTrustManager = findDefaultTrustManager();
            // Captured before the new verifier is installed, so the new one delegates to the old
            // default rather than to itself.
            final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            TrustManager[] trustManagerArray = { new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    defaultTrustManager.checkClientTrusted(chain, authType);
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    defaultTrustManager.checkServerTrusted(chain, authType);
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager.getAcceptedIssuers();
                }
            } };
            ssl.init(null, trustManagerArray, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return defaultHostnameVerifier.verify(hostname, session);
                }
            });
            certVerificationDisabled = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null KeyStore makes the factory use the platform's default trust store; the first X509
     * manager found is returned.
     */
    private static X509TrustManager findDefaultTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Passed to RestTemplate.exchange as the type the reply body is decoded into.
     */
    protected abstract Class<ResultType> getResponseClass();

    protected abstract void fillFormDataAndHeaders(RequestType request, MultiValueMap<String, Object> formData, HttpHeaders headers);

    /**
     * Must return a string resource id; doRequest resolves it and appends it to the base URI.
     */
    protected abstract int getApiEntryPoint(RequestType request);

}
