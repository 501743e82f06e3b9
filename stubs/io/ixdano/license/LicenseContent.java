package io.ixdano.license;

import java.util.Date;

/**
 * Stand-in for the maker's license content type: the fields of one license entry that the
 * runtime reads.
 */
public class LicenseContent {
	private final String _consumerType;
	private final int _consumerAmount;
	private final Object _extra;
	private final Date _issued;

	public LicenseContent(String consumerType, int consumerAmount, Object extra, Date issued) {
		_consumerType = consumerType;
		_consumerAmount = consumerAmount;
		_extra = extra;
		_issued = issued;
	}

	public String getConsumerType() {
		return _consumerType;
	}

	public int getConsumerAmount() {
		return _consumerAmount;
	}

	public Object getExtra() {
		return _extra;
	}

	public Date getIssued() {
		return _issued;
	}
}
