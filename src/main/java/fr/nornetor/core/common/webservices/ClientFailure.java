/*
 * Builds a failure record from one of three sources: an HTTP answer whose status is not 2xx, a
 * throwable raised before any answer, or a type chosen directly by the caller.
 * fromRetrofitResponse and fromThrowable also keep the request URL for logs, and only
 * fromThrowable sets the retry flag. The fields are then read through getters, or folded into
 * toString for an Exception.
 */
package fr.nornetor.core.common.webservices;

import java.io.InterruptedIOException;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Why a backend call failed: the HTTP status the callers branch on, a network failure, or an
 * unexpected answer.
 */
public class ClientFailure {

    public enum Type {
        NETWORK,
        BAD_REQUEST,
        UNAUTHORIZED,
        FORBIDDEN,
        NOT_FOUND,
        CONFLICT,
        SERVER,
        UNKNOWN
    }

    // --- FIELDS ---------------------------------------------------------------------------------

    private Type type;

    /**
     * HTTP status, or 0 when the failure did not come from an HTTP answer (failureType and
     * fromThrowable).
     */
    private int code;

    private String message;

    /**
     * Left null by failureType, and by urlOf when the call or its request is null.
     */
    private String url;

    /**
     * Stays false for HTTP answers and for failureType; only fromThrowable may set it.
     */
    private boolean retryable;

    // --- CONSTRUCTORS ---------------------------------------------------------------------------

    public ClientFailure(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public static ClientFailure failureType(Type type, String message) {
        return new ClientFailure(type, 0, message);
    }

    public static ClientFailure fromRetrofitResponse(Call<?> call, Response<?> response) {
        String message = response.message();
        try {
            if (response.errorBody() != null) {
                // The error body replaces the status phrase only when it is non-empty; an OkHttp
                // body can be read only once, so this call consumes it.
                String body = response.errorBody().string();
                if (body != null && !body.isEmpty()) {
                    message = body;
                }
            }
        } catch (IOException e) {
            // the status is enough
        }
        ClientFailure failure = new ClientFailure(typeOfCode(response.code()), response.code(), message);
        failure.url = urlOf(call);
        return failure;
    }

    public static ClientFailure fromThrowable(Call<?> call, Throwable throwable) {
        Type type = (throwable instanceof IOException) ? Type.NETWORK : Type.UNKNOWN;
        // A throwable with no message gives the text "null" here rather than a null message.
        ClientFailure failure = new ClientFailure(type, 0, String.valueOf(throwable.getMessage()));
        failure.url = urlOf(call);
        // A timed-out call may succeed when sent again; a refused connection or a parse error
        // will not.
        failure.retryable = throwable instanceof InterruptedIOException;
        return failure;
    }

    public static Type typeOfCode(int code) {
        switch (code) {
            case 400:
                return Type.BAD_REQUEST;
            case 401:
                return Type.UNAUTHORIZED;
            case 403:
                return Type.FORBIDDEN;
            case 404:
                return Type.NOT_FOUND;
            case 409:
                return Type.CONFLICT;
            default:
                // Unlisted statuses fall through to here: 502 gives SERVER, while 418 or a 3xx
                // such as 301 gives UNKNOWN.
                return code >= 500 ? Type.SERVER : Type.UNKNOWN;
        }
    }

    private static String urlOf(Call<?> call) {
        return (call != null && call.request() != null) ? call.request().url().toString() : null;
    }

    // --- METHODS --------------------------------------------------------------------------------

    public Type getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRetryable() {
        return retryable;
    }

    /**
     * The message carries the whole toString, so type, code and URL show up in a stack trace.
     */
    public Exception toException() {
        return new Exception(toString());
    }

    @Override
    public String toString() {
        return "ClientFailure{" +
                "type=" + type +
                ", code=" + code +
                ", url='" + url + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
