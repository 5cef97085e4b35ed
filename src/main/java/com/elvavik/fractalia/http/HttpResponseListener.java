package com.elvavik.fractalia.http;

/**
 * Receives the answer of an HttpRequest on the main thread: the HTTP status (200 on success,
 * -1 when no answer came), the body, and the flag the request was made with.
 */
public interface HttpResponseListener {
	void response(int code, String body, int flag);
}
