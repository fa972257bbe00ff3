/*
 * OkHttp interceptor that replaces each request body with its DES-encrypted text form and the
 * response body with its decrypted text. The key is read from ServerConfig on every call, and the
 * same key string serves both directions. Codec turns cipher bytes into text on the way out and
 * text back into bytes on the way in.
 */
package app.vrf.upload.interceptor;

import com.cs.bd.prinerel.util.http.BodyUtils;
import com.cs.bd.prinerel.util.http.Codec;
import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class EncryptionInterceptor implements Interceptor {
    /**
     * Inverse of encrypt: Codec-decodes the text, decrypts it with a DES key built from the key
     * string's bytes, and reads the result as UTF-8.
     */
    static String decrypt(String message, String keyStr) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        // DESKeySpec uses the first 8 bytes of the key and throws InvalidKeyException when fewer
        // are given.
        DESKeySpec desKeySpec = new DESKeySpec(keyStr.getBytes());
        SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
        // A bare "DES" takes the provider's default mode and padding. encrypt uses the same
        // transformation, so the two agree.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, securekey);
        byte[] decryptedBytes = cipher.doFinal(Codec.decode(message));
        return new String(decryptedBytes, "utf-8");
    }

    static String encrypt(String keyStr, String message) throws NoSuchAlgorithmException,
            InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        DESKeySpec desKeySpec = new DESKeySpec(keyStr.getBytes());
        SecretKey securekey = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, securekey);
        // Plain text is encoded as UTF-8 before encryption, matching the UTF-8 decoding in
        // decrypt.
        byte[] encryptedBytes = cipher.doFinal(message.getBytes("utf-8"));
        return Codec.encode(encryptedBytes);
    }

    // Encrypts the request body and decrypts the response body.
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        // Read per request, so a key change in ServerConfig applies to the next call.
        final String KEY = com.cs.bd.prinerel.util.ServerConfig.getInstance(
                app.prinerel.core.PrineRelImpl.getInstance().requireContext()).getDesKey();
        final String TAG = "PrineRel_http";

        Request request = chain.request();

        String json = BodyUtils.bodyToString(request.body());
        String encryptStr = null;

        try {
            // On failure the exception is logged and encryptStr stays null when it is passed to
            // textBody.
            encryptStr = encrypt(KEY, json);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        if (LogUtils.isShowLog()) {
            LogUtils.i(TAG, String.format("", request.url().toString(), encryptStr));
        }

        Request.Builder builder = request.newBuilder();
        // The request is rebuilt as a POST whatever its method was, carrying the encrypted text as
        // its body.
        request = builder.post(BodyUtils.textBody(encryptStr)).build();

        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            throw e;
        }

        ResponseBody responseBody = response.body();
        // string() reads the whole body and closes it, so a new body has to be built below.
        String encryptStrResponse = responseBody.string();
        String decryptStrResponse = null;

        try {
            decryptStrResponse = decrypt(encryptStrResponse, KEY);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // A failed decryption falls back to an empty string instead of null, so
        // ResponseBody.create always gets a value.
        if (decryptStrResponse == null) decryptStrResponse = "";

        if (LogUtils.isShowLog()) {
            LogUtils.i(TAG, String.format("",
                    request.url().toString(), response != null ? response.code() : -1, encryptStrResponse, decryptStrResponse));
        }

        // Keeps the original content type while swapping in the decrypted text. newBuilder carries
        // over the status and headers.
        responseBody = ResponseBody.create(responseBody.contentType(), decryptStrResponse);
        Response.Builder rb = response.newBuilder();
        rb.body(responseBody);
        response = rb.build();

        return response;
    }
}
