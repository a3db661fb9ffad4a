package com.braviro.android.market;

public class SellOrder implements Comparable<SellOrder> {

	private int _iQuantity;
	private int _iPrice;
	private long _lUserId;
	private String _sGameId;
	public SellOrder(int iQuantity, int iPrice, long lUserId, String sGameId) {
		_iQuantity = iQuantity;
		_iPrice = iPrice;
		_lUserId = lUserId;
		_sGameId = sGameId;
	}
	
	@Override
	public int compareTo(SellOrder obj) {
		// An identical object or an order with equal fields gives 0. Other orders at the same
		// price sort by user id, then quantity, and different prices put the higher price first.
		return _iPrice == obj._iPrice
			? this == obj
				? 0 // these orders are truly equal
				: equals(obj)
					? 0 // by definition, these orders are equal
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
		return (obj instanceof SellOrder)
			? equals((SellOrder)obj)
			: false;
	}
	
	/**
	 * Equality uses quantity, price and user id only; the game id is ignored.
	 */
	public boolean equals(SellOrder obj) {
		return _iQuantity == obj._iQuantity
		&& _iPrice == obj._iPrice
		&& _lUserId == obj._lUserId;
	}
	
	@Override
	public String toString() {
		return "Sell(" + _iQuantity + " stars, for $" 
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
