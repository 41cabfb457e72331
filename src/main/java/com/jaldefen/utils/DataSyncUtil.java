/*
 * Makes one synchronous SOAP 1.0 call with ksoap2 and returns the response as text. It blocks for
 * up to the 10-second timeout, so BaseHttpTask calls it from doInBackground.
 */
package com.jaldefen.utils;

import android.util.Log;

import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DataSyncUtil {

	public static String getWebServiceData(String url, String nameSpace,
			String methodName, Map<String, String> requestMap) {
		String result = "";
		try {

			// The SOAPAction value sent with the call.
			String SOAP_ACTION = nameSpace + "/" + methodName;
			// Model of calling webService布置请求集
			SoapObject rpc = new SoapObject(nameSpace, methodName);
			Set<String> keys;
			// A null map sends a call with no parameters. Otherwise the properties follow the
			// map's iteration order.
			if (requestMap != null) {
				keys = requestMap.keySet();
				for (String object : keys) {
					rpc.addProperty(object, requestMap.get(object));
				}
			}
			// The timeout is in milliseconds.
			HttpTransportSE ht = new HttpTransportSE(url, 10000);
			// Request with envelope-- Create an Soap sequence frame
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = rpc;
			envelope.encodingStyle = "UTF-8";
			envelope.dotNet = true;
			envelope.setOutputSoapObject(rpc);
			// Service invocation
			ht.call(SOAP_ACTION, envelope);
			// Result
			result = envelope.getResponse().toString();
		} catch (Exception ex) {
			// Every failure, including a timeout or a SOAP fault, returns the literal "failed".
			// BaseHttpTask then fails to parse it as JSON.
			result = "failed";
			Log.v("Exception Occureed", ex.toString());
		}
		return result;
	}
}
