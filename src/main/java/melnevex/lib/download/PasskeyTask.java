/*
 * Requests a passkey from a fixed SOAP endpoint and turns the reply into a value of type E.
 * onStart runs requestPasskey on a new thread. requestPasskey builds a generatePasskey envelope,
 * posts it, and hands the UTF-8 reply body to the ValueResolver. A non-null resolved value is
 * posted as success; every other outcome posts a single failure asking the user to check the
 * network.
 */
package melnevex.lib.download;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

import melnevex.lib.ShareAndFileUtils;

public class PasskeyTask<E> extends TaskRequest<E> {

	String baseUrl = "http://ws1-carrierbill.ais.co.th/";
	String methodName = "generatePasskey";
	String suffix = "";
	String endpointUrl = baseUrl + "directcharging/gssoweb";
	/**
	 * Converts the raw SOAP reply string into E. Returning null makes the task report failure.
	 */
	ValueResolver<E> callback;

	public PasskeyTask(ValueResolver<E> msisdn) {
		super();
		this.callback = msisdn;
	}

	private void requestPasskey() {

		DefaultHttpClient httpclient = new DefaultHttpClient();
		// The transaction ID is 18 characters: 14 digits of local time down to the second,
		// followed by "0000".
		long now = System.currentTimeMillis();
		Date today = new Date(now);
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
		String currentTime = ft.format(today);
		currentTime += "0000";
		String xmlRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ws=\"http://ws.sso.gsso/\">";
		xmlRequest += "<soapenv:Header/>";
		xmlRequest += "<soapenv:Body>";
		xmlRequest += "<ws:generatePasskey>";

		// msisdn, orderName and orderRef are always sent as empty elements; only transactionID and
		// service carry values.
		xmlRequest += "<msisdn>" + "" + "</msisdn>";
		xmlRequest += "<transactionID>" + currentTime + "</transactionID>";
		xmlRequest += "<service>" + "DirectCharging" + "</service>";
		xmlRequest += "<orderName>" + "" + "</orderName>";
		xmlRequest += "<orderRef>" + "" + "</orderRef>";

		xmlRequest += "</ws:generatePasskey>";
		xmlRequest += "</soapenv:Body>";
		xmlRequest += "</soapenv:Envelope>";
		HttpResponse responce = null;
		byte[] bytes = xmlRequest.getBytes();
		HttpPost httpPost = buildPost(xmlRequest);
		try {
			responce = httpclient.execute(httpPost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A null response (after a caught I/O error) or any non-200 status skips straight to the
		// failure result.
		if (responce != null && responce.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = responce.getEntity();
			InputStream in;
			// A read failure is caught without logging and also ends in the failure result.
			try {
				in = entity.getContent();
				byte[] result = ShareAndFileUtils.readAllBytes(in);
				in.close();
				String gattoken = new String(result,"UTF-8");
 				E value = callback.resolveString(gattoken);
				if (value != null) {
					LoadResult<E> r = new LoadResult<E>(value, "Success.", true);
					postResult(r);
					return;

				}

			} catch (IOException e) {

			}

		}

		LoadResult<E> r = new LoadResult<E>(null, "Please check you network.",
				false);
		postResult(r);

	}

	/**
	 * Posts to endpointUrl with an empty SOAPAction header and a UTF-8 text/xml body. If the
	 * entity cannot be built, se stays null.
	 */
	private HttpPost buildPost(String xml) {
		HttpPost httpPost = new HttpPost(endpointUrl);

		httpPost.setHeader("SOAPAction", "");

		StringEntity se = null;
		try {
			se = new StringEntity(xml, HTTP.UTF_8);
			// Set HTTPEntity attributes
			se.setContentEncoding("UTF-8");
			se.setContentType("text/xml; charset=utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		httpPost.setEntity(se);
		return httpPost;
	}

	@Override
	protected void onStart() {
		new Thread() {
			@Override
			public void run() {
				requestPasskey();
			}
		}.start();

	}

	@Override
	protected void onCancel() {

	}

}
