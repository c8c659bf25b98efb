/*
 * Receives a request's outcome: the raw response bytes on success, or an integer status code on
 * error.
 */
package com.obrilio.nagrand.position.ble.http;

public interface RequestCallBack2 {

		public abstract void onComplete(byte[] response);

		public abstract void onError(int statusCode);

}
