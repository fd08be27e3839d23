package lorrevan.com.bodymecanix.model.connection;

/**
 * Receives the result of a background request on the main thread. For SendPost and SendImage the
 * result is the server's answer as a String, "" when the request failed.
 */
public interface CallBack {
    /**
     * Runs on the main thread, once per request, even when the request failed.
     */
    void run(Object result);
}
