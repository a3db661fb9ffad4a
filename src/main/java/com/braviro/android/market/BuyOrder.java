package com.braviro.android.market;

public class BuyOrder implements Comparable<BuyOrder> {

	private int _iQuantity;
	private int _iPrice;
	private long _lUserId;
	private String _sGameId;
	public BuyOrder(int iQuantity, int iPrice, long lUserId, String sGameId) {
		_iQuantity = iQuantity;
		_iPrice = iPrice;
		_lUserId = lUserId;
		_sGameId = sGameId;
	}
	
	@Override
	public int compareTo(BuyOrder obj) {
		// Higher prices sort first. Orders at the same price that are not equal sort by user id,
		// then quantity, so distinct orders never compare as 0 and sorted sets keep them all.
		return _iPrice == obj._iPrice
			? equals(obj)
				? 0 // these orders are truly equal
				: _lUserId != obj._lUserId // they're at the same price, but not duplicate orders
					? (_lUserId < obj._lUserId ? -1 : 1)
					: (_iQuantity < obj._iQuantity ? -1 : 1)
			: obj._iPrice >= _iPrice ? 1 : -1;
		 
	}
	
	public String getGameId() {
		return _sGameId;
	}
	
	@Override
	public boolean equals(Object obj) {
		return (obj instanceof BuyOrder)
			? equals((BuyOrder)obj)
			: false;
	}
	
	/**
	 * Equality uses quantity, price and user id only; the game id is ignored.
	 */
	public boolean equals(BuyOrder obj) {
		return _iQuantity == obj._iQuantity
		&& _iPrice == obj._iPrice
		&& _lUserId == obj._lUserId;
	}
	
	@Override
	public String toString() {
		return "Buy(" + _iQuantity + " stars, for $" 
						+ _iPrice + " each, user: " 
						+ _lUserId + ")";
	}
	
	public int getQuantity() {
		return _iQuantity;
	}
	
	public int getPrice() {
		return _iPrice;
	}
	public void setQuantity(int i) {
		_iQuantity = i;
	}
	
	public long getUserId() {
		return _lUserId;
	}
}
