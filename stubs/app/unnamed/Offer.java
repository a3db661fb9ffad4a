package unnamed;

import java.io.Serializable;

/**
 * Stand-in for the offer-wall SDK's offer record. type 0 is an app, 1 a web offer;
 * creditDelayType 0 credits at once; status -1 or 0 is open, 1 done.
 */
public class Offer implements Serializable {
	private static final long serialVersionUID = 1L;

	public String offerKey;
	public int type;
	public int creditDelayType;
	public int status;
	public String iconUrl;
	public String title;
	public String rewardLabel;
	public String reward;
	public String description;
}
