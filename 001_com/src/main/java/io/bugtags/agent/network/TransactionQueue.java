/*
 * Keeps a bounded, process-wide buffer of recent transactions and forwards each accepted one to a
 * log listener. getInstance returns the single instance, created on first use through the holder
 * class. start applies the configured capacity and URL filter, and enqueue filters, stores and
 * dispatches each transaction. get serializes the buffer for readers of this LogSource. Until
 * start runs, no URL filter applies and the capacity stays at 20.
 */
package io.bugtags.agent.network;

import com.bugtags.library.obfuscated.BoundedList;
import com.bugtags.library.obfuscated.LogListener;
import com.bugtags.library.obfuscated.LogSource;
import com.bugtags.library.obfuscated.JsonStreamWriter;
import com.bugtags.library.obfuscated.Logger;

import io.bugtags.agent.AgentConfiguration;

import java.io.IOException;
import java.io.StringWriter;

public class TransactionQueue implements LogSource {
    /**
     * Default capacity is 20; start swaps in a new list when the configured limit differs.
     */
    private BoundedList<Transaction> transactions = new BoundedList(20);
    private LogListener logDispatcher;
    private String trackingNetworkURLFilter;
    private AgentConfiguration agentConfiguration;

    static class SingletonHolder {
        private SingletonHolder() {
        }

        private static final TransactionQueue INSTANCE = new TransactionQueue();
    }

    public static TransactionQueue getInstance() {
        return TransactionQueue.SingletonHolder.INSTANCE;
    }

    public void setLogDispatcher(LogListener logDispatcher) {
        this.logDispatcher = logDispatcher;
    }

    private TransactionQueue() {

    }

    public void start(AgentConfiguration configuration) {
        this.agentConfiguration = configuration;
        trackingNetworkURLFilter = configuration.getTrackingNetworkURLFilter();
        int transactionLimit = configuration.getTransactionLimit();

        if (transactionLimit != 20) {
            BoundedList<Transaction> buffer = new BoundedList(agentConfiguration.getTransactionLimit());
            if (transactions.size() > 0) {
                // Entries queued before start are copied over, so they survive the change of
                // capacity.
                buffer.addAll(transactions);
                transactions.clear();
            }
            transactions = buffer;

        }
    }

    public void enqueue(Transaction t) {
        String url = t.getUrl();
        Logger.log("url:", url);
        // URLs matching the built-in host pattern are dropped. A null URL passes both this check
        // and the filter below.
        if (url != null && url.matches(".*bugtags[.](com|io).*")) {
            return;
        }

        // String.matches needs the whole URL to fit, so a filter of api passes only the exact
        // string api; a null filter accepts every URL.
        if (url != null && trackingNetworkURLFilter != null && !url.matches(trackingNetworkURLFilter)) {
            return;
        }
        synchronized (this) {
            transactions.add(t);
        }
        // Dispatch runs outside the lock, so a slow listener does not block other threads that are
        // adding.
        dispatchOne(t);
    }

    @Override
    public int type() {
        return 5;
    }

    /**
     * Cleans out the queued transactions.
     */
    public synchronized void clear() {
        transactions.clear();
    }

    public synchronized String get() {
        StringWriter writer = new StringWriter();
        JsonStreamWriter jsonStreamWriter = new JsonStreamWriter(writer);

        try {

            jsonStreamWriter.beginArray();
            // Each element is the stored JSON text written as a JSON string, so the result is an
            // array of strings rather than of objects.
            for (Transaction transaction1 : transactions) {
                if (transaction1.jsonString() != null) {
                    jsonStreamWriter.writeString(transaction1.jsonString());
                }
            }
            jsonStreamWriter.endArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    public void dispatchAll() {
    }

    public void dispatchOne(final Transaction transaction) {
        // With no listener set, transactions are only stored. Listener exceptions are printed and
        // swallowed, so enqueue still returns normally.
        if (logDispatcher != null) {
            try {
                logDispatcher.onLog(this, transaction.jsonString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
