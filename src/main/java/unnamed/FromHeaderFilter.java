package unnamed;

/**
 * Matches messages whose From header contains the filter's address.
 */
public final class FromHeaderFilter extends FilterBase {

	public static final long serialVersionUID = 5214730291502658665L;
	
	@Override
	public boolean equals(Object rhs) {
		if (!(rhs instanceof FromHeaderFilter)) {
			return false;
		}
		// Two filters are equal when their addresses are equal.
		return rhs instanceof FilterBase ?
				((FilterBase)(rhs)).address.equals(address) :
				false;
	}

	@Override
	public boolean match(MailMessage msg) {
		MailAddress[] msgHdr;
		try {
			msgHdr = msg.getFrom();

			// A message without a From header never matches.
			if (msgHdr == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		for (int i = 0; i < msgHdr.length; i++) {
			// Matches when any one sender equals the address exactly.
			if (msgHdr[i].equals(address)) {
				return true;
			}
		}

		return false;
	}

}
