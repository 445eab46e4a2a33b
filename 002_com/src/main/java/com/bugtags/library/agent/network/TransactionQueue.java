/*
 * Keeps recent network transactions in a single shared bounded list, and forwards each one to a
 * listener as it arrives. enqueue drops URLs that match the built-in pattern, or that fail the
 * optional filter, before storing the transaction and dispatching its JSON. get writes the stored
 * transactions out as a JSON array, and clear empties the list.
 */
package com.bugtags.library.agent.network;

import com.bugtags.library.agent.Agent;
import io.bugtags.agent.network.Transaction;
import com.bugtags.library.obfuscated.BoundedList;
import com.bugtags.library.obfuscated.JsonWriter;
import com.bugtags.library.obfuscated.LogListener;
import com.bugtags.library.obfuscated.LogSource;
import com.bugtags.library.obfuscated.Logger;

import java.io.IOException;
import java.io.StringWriter;

public class TransactionQueue implements LogSource {

	private static TransactionQueue ourInstance = new TransactionQueue();
	public static TransactionQueue getInstance() {
	    return ourInstance;
	}
	
	private LogListener logDispatcher;
	
	public void setLogDispatcher(LogListener d) {
		this.logDispatcher = d;
	}
	
	private TransactionQueue() {
	}

	/**
	 * The limit is read once, when the static instance is created.
	 */
	private BoundedList<Transaction> transactions = new BoundedList<Transaction>(Agent.transactionLimit());
	private String trackingNetworkURLFilter;
	
	public void setTrackingNetworkURLFilter(String filter) {
		trackingNetworkURLFilter = filter;
	}

	public void enqueue(Transaction transaction) {
		String url = transaction.getUrl();
		Logger.d("url:",url);
		if (url != null && url.matches(".*bugtags[.](com|io).*")) {
			return;
		}

        // String.matches must match the whole URL, so the filter has to cover it from start to
        // end. A null URL skips both checks and is stored.
        if (url != null && trackingNetworkURLFilter != null) {
            // only keep urls that match the filter
            if (!url.matches(trackingNetworkURLFilter)) {
                return;
            }
        }

        // The add is locked on this object, the same lock as get and clear. Dispatch runs outside
        // the lock.
        synchronized (this) {
            transactions.add(transaction);
        }

        dispatchOne(transaction);
	}

	@Override
	public int type() {
		return 5;
	}
	
	public synchronized void clear() {
		transactions.clear();
	}

	public synchronized String get() {
		StringWriter out = new StringWriter();
		JsonWriter json = new JsonWriter(out);

		try {
			json.beginArray();
			for (Transaction transaction : transactions) {
				// Transactions whose jsonString is null are left out of the array.
				if (transaction.jsonString() != null) {
					json.jsonValue(transaction.jsonString());
				}
			}
			json.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out.toString();
	}
	
	public void dispatchAll() {
	}
	
	
	public void dispatchOne(Transaction transaction) {
		if (logDispatcher != null) {
			try {
				// With no dispatcher set, nothing is sent. An exception from the listener is
				// printed and does not reach enqueue.
				logDispatcher.onLog(this, transaction.jsonString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
