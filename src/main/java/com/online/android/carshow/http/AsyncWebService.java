/*
 * Runs one SOAP request off the UI thread and hands the reply text to a callback. The caller
 * supplies the operation name and parameters, then calls execute with a request code.
 * doInBackground records that code and calls the static post method. It then reads the property
 * named after the operation plus "Result" from the reply. onPostExecute passes the text and the
 * code to the callback on the UI thread, then prints each parameter.
 */
package com.online.android.carshow.http;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AsyncWebService extends AsyncTask<String, Void, String> {

	/**
	 * Starts as the empty string and is only overwritten when a reply property is read, so an
	 * IOException or XmlPullParserException in doInBackground leaves it empty for the callback.
	 */
	public String backString = "";
	private String method;
	private List<NameValuePair> params;
	private String requestCode;
	private WebServiceCallBack handler;
	private long starTime;

	public AsyncWebService(WebServiceCallBack callBack, String method,
			List<NameValuePair> params) {
		this.handler = callBack;
		this.method = method;
		this.params = params;
	}

	/**
	 * execute() must get at least one argument, because requestCodes[0] is read. It becomes the request
	 * code passed back.
	 */
	@Override
	protected String doInBackground(String... requestCodes) {
		starTime = System.currentTimeMillis();
		// If the first argument is null, requestCode stays null and the callback receives null as
		// its code.
		if (null != requestCodes[0])
			requestCode = requestCodes[0];
		try {
			SoapObject result = post(method, params);
			// For an operation named GetMenu, the property read is GetMenuResult.
			backString = result.getPropertyAsString(method + "Result");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return backString;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null callback skips delivery, but the parameters are still printed.
		if (handler != null)
			handler.callBackFunction(result, requestCode);
		if (params != null && params.size() > 0) {
			for (NameValuePair nv : params) {
				System.out.println("Url:" + nv.getName() + ":" + nv.getValue());
			}
		}
	}

	public interface WebServiceCallBack {
		public void callBackFunction(String result, String requestCode);
	}

	/**
	 * Builds the request body from paramLit in list order, sends it and returns the reply body
	 * only when it is a SoapObject, otherwise null. Either exception type propagates to the
	 * caller.
	 */
	public static SoapObject post(String soapAction, List<NameValuePair> paramLit) throws IOException, XmlPullParserException {

		String nameSpace = "http://tempuri.org/";
		// The system property carshow.service.url overrides the built-in endpoint.
		String endPoint = System.getProperty("carshow.service.url", "http://203.0.113.71:81/DBBaseInfoService.svc?wsdl");
		SoapObject mSoapObject = new SoapObject(nameSpace, soapAction);
		// In ksoap2, 110 is the value of SoapEnvelope.VER11, so a SOAP 1.1 envelope is sent.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
		if (paramLit != null && paramLit.size() > 0) {

			for (int i = 0; i < paramLit.size(); i++) {

				mSoapObject.addPropertyIfValue(paramLit.get(i).getName(), paramLit.get(i).getValue());

			}
		}

		envelope.dotNet = true;
		envelope.bodyOut = mSoapObject;
		envelope.setOutputSoapObject(mSoapObject);
		HttpTransportSE ht = new HttpTransportSE(endPoint);
		ht.debug = true;
		SoapObject mResult = null;
		ht.call(nameSpace + "IDBBaseInfoService/" + soapAction, envelope);

		Object obj = envelope.bodyIn;

		if (obj instanceof SoapObject) {
			mResult = (SoapObject) envelope.bodyIn;
		} else
			System.out.println(envelope.getResponse().toString());

		return mResult;
	}

}
