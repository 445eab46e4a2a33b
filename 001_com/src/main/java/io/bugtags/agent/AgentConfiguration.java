/*
 * Holds two agent settings: a network URL filter string, null until set, and a transaction limit,
 * zero until set; setters store values without any checks.
 */
package io.bugtags.agent;

public class AgentConfiguration {
	private String trackingNetworkURLFilter = null;
	
	private int transactionLimit;
	

    public void setTransactionLimit(int transactionLimit){
    	this.transactionLimit = transactionLimit;
    }
    
    public int getTransactionLimit() {
    	return this.transactionLimit;
    }

	public void setTrackingNetworkURLFilter(String trackingNetworkURLFilter) {
		this.trackingNetworkURLFilter = trackingNetworkURLFilter;
	}
	
	public String getTrackingNetworkURLFilter() {
		return this.trackingNetworkURLFilter;
	}

	
}
