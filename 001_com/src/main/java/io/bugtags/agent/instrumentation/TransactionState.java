/*
 * Records one HTTP exchange as it happens: URL, method, headers, bodies, byte counts, status and
 * error codes, and timing from construction to end. A READY, SENT, COMPLETE state gates the
 * setters. URL and method are fixed once bytes are sent, and status code and byte counts are
 * frozen at completion, with a warning logged for late calls. Headers collected as value lists are
 * joined by joinRequestHeaders and joinResponseHeaders. end marks completion and converts
 * everything into one cached TransactionData, and weakly held callbacks are run by execCallback.
 */
package io.bugtags.agent.instrumentation;

import android.text.TextUtils;

import io.bugtags.agent.logging.AgentLog;
import io.bugtags.agent.logging.AgentLogManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TransactionState {
	private static final AgentLog log = AgentLogManager.getAgentLog();

	/**
	 * Callbacks are held weakly so a registration does not keep its owner alive; collected entries
	 * are skipped when callbacks run.
	 */
	private List<WeakReference<Callback>> listeners = new ArrayList<WeakReference<Callback>>();

	private String url;
	private String httpMethod;
	private int statusCode;
	private int errorCode;

	private long bytesSent;
	private long bytesReceived;
	private long startTime = System.currentTimeMillis();
	private long endTime;

	private State state;
	
	private Map<String, List<String>> rawRequestHeaders = new HashMap<String, List<String>>();
	private HashMap<String,String> requestHeaders = new HashMap<String,String>();
	private Map<String, List<String>> rawResponseHeaders = new HashMap<String, List<String>>();
	private HashMap<String,String> responseHeaders = new HashMap<String,String>();
	private String requestBody;
	private String responseData;
	private boolean useCaches;
	private String contentType;
	/**
	 * The status map starts at "0" and switches to "1", with an error_code entry, once any error
	 * code is set.
	 */
	private HashMap<String,String> requestStatus = new HashMap<String,String>();
	private TransactionData transactionData;

	public TransactionState() {
		super();
		requestStatus.put("status", "0");
		state = State.READY;
	}
	
	public void addRequestHeader(String k,String v) {
		List<String> list = rawRequestHeaders.get(k);
		if(list == null) {
			list = new ArrayList<String>();
			rawRequestHeaders.put(k, list);
		}
		list.add(v);
	}
	
	/**
	 * Replaces every value collected for the header with the single value v, unlike
	 * addRequestHeader, which appends.
	 */
	public void setRequestHeader(String k,String v) {
		List<String> list = rawRequestHeaders.get(k);
		if(list == null) {
			list = new ArrayList<String>();
			rawRequestHeaders.put(k, list);
		}
		if(list.size() > 0 ) {
			list.clear();
		}
		list.add(v);
	}
	
	public void setRawRequestHeaders(Map<String, List<String>> requestHeaders) {
		this.rawRequestHeaders = requestHeaders;
	}
	
	//将raw header转换成正确的格式
	public void joinRequestHeaders() {
		// Multiple values are joined with semicolons, e.g. Accept -> ["a", "b"] becomes "a;b";
		// joining again overwrites the earlier joined value for the same name.
		for(String field : rawRequestHeaders.keySet()) {
			List<String> fieldValue = rawRequestHeaders.get(field);
		    requestHeaders.put(field, TextUtils.join(";", fieldValue));
		}
	}
	
	public void addResponseHeader(String k,String v) {
		List<String> list = rawResponseHeaders.get(k);
		if(list == null) {
			list = new ArrayList<String>();
			rawResponseHeaders.put(k, list);
		}
		list.add(v);
	}
	
	public void setResponseHeader(String k,String v) {
		List<String> list = rawResponseHeaders.get(k);
		if(list == null) {
			list = new ArrayList<String>();
			rawResponseHeaders.put(k, list);
		}
		if(list.size() > 0 ) {
			list.clear();
		}
		list.add(v);
	}
	
	public void setRawResponseHeaders(Map<String, List<String>> responseHeaders) {
		this.rawResponseHeaders = responseHeaders;
	}
	
	public void joinResponseHeaders() {
		for(String field : rawResponseHeaders.keySet()) {
			List<String> fieldValue = rawResponseHeaders.get(field);
			responseHeaders.put(field, TextUtils.join(";", fieldValue));
		}
	}

	/** Set the URL of the request; ignored once sent. */
	public void setUrl(String urlString) {
		
		if (urlString == null) {
			return;
		}
		
		if (!isSent()) {
			url = urlString;
		} else {
			log.warning("setUrl(...) called on TransactionState in " + state.toString() + " state");
		}
	}

	/** Set the HTTP method of the request being made over this connection. */
	public void setHttpMethod(String httpMethod) {
		if (!isSent()) {
			this.httpMethod = httpMethod;
		} else {
			log.warning("setHttpMethod(...) called on TransactionState in " + state.toString() + " state");
		}
	}
	
	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}
	
	public void setResponseData(String responseData) {
		this.responseData = responseData;
	}

	public String getUrl() {
		return url;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	/**
	 * Compares enum ordinals, so the declaration order READY, SENT, COMPLETE matters: SENT and
	 * COMPLETE both count as sent, and reordering State would change every guard.
	 */
	public boolean isSent() {
		return state.ordinal() >= State.SENT.ordinal();
	}

	public boolean isComplete() {
		return state.ordinal() >= State.COMPLETE.ordinal();
	}

	public interface Callback {
		public void call(TransactionState state);
	}

	public void addCallback(Callback callback) {
		WeakReference<Callback> ref = new WeakReference<Callback>(callback);
		listeners.add(ref);
	}

	public void execCallback() {
		for (Iterator<WeakReference<Callback>> iter = listeners.iterator(); iter.hasNext();) {
			try {
				// An entry is removed once its callback returns or its referent is gone; an
				// exception from call is logged and the loop moves on.
				Callback l = iter.next().get();
				if (l != null) {
					l.call(this);
				}
				iter.remove();
			} catch (Exception e) {
				log.info("Listener threw exception! " + e);
			}
		}
	}

	public void setStatusCode(int code) {
		if (!isComplete()) {
			this.statusCode = code;
		} else {
			log.warning("setStatusCode(...) called on TransactionState in " + state.toString() + " state");
		}
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * Unlike the other setters, this one still applies after completion and also updates the
	 * TransactionData already built, so errors reported after end are kept.
	 */
	public void setErrorCode(int code) {

		if (!isComplete()) {
			this.errorCode = code;
		} else {
			this.errorCode = code;
			if ( transactionData!=null){
				transactionData.setErrorCode(code);
			}
			log.warning("setErrorCode(...) called on TransactionState in " + state.toString() + " state");
		}
		
		requestStatus.put("status", "1");
		requestStatus.put("error_code", String.valueOf(code));
	}

	public int getErrorCode() {
		return errorCode;
	}
	
	public void setUseCaches(boolean useCaches) {
		this.useCaches = useCaches;
	}

	enum State {
		READY, SENT, COMPLETE;
	}

	/**
	 * Recording sent bytes moves the state from READY to SENT, after which setUrl and
	 * setHttpMethod are ignored.
	 */
	public void setBytesSent(long bytesSent) {
		if (!isComplete()) {
			this.bytesSent = bytesSent;
			this.state = State.SENT;
		} else {
			log.warning("setBytesSent(...) called on TransactionState in " + state.toString() + " state");
		}
	}

	public void setBytesReceived(long bytesReceived) {
		if (!isComplete()) {
			this.bytesReceived = bytesReceived;
		} else {
			log.warning("setBytesReceived(...) called on TransactionState in " + state.toString() + " state");
		}
	}

	public long getBytesReceived() {
		return bytesReceived;
	}

	/**
	 * Only the first call sets COMPLETE and stamps endTime; later calls return the data built
	 * earlier.
	 */
	public TransactionData end() {
		if (!isComplete()) {
			state = State.COMPLETE;
			endTime = System.currentTimeMillis();
		}
		return toTransactionData();
	}

	private TransactionData toTransactionData() {
		if (!isComplete()) {
			log.warning("toTransactionData() called on incomplete TransactionState");
		}

		// Without a URL no data is built and null is returned, so the caller must handle a missing
		// result.
		if (url == null) {
			log.error("Attempted to convert a TransactionState instance with no URL into a TransactionData");
			return null;
		}

		// The data is built only once, so later setters other than setErrorCode do not change the
		// returned object.
		if (transactionData == null) {
			String start_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(startTime));
			String end_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date(endTime));
			// Duration is in milliseconds, e.g. a start of 1000 and an end of 1250 give 250; both
			// stamps are formatted with the default locale.
			long duration = endTime - startTime;
			
			transactionData = new TransactionData(url, httpMethod, useCaches, start_date, end_date,duration, statusCode, errorCode,
					bytesSent, bytesReceived, requestBody, responseData, requestHeaders, responseHeaders, contentType, requestStatus);
		}

		return transactionData;
	}
	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

}
