/*
 * A JavaMail search term that matches a message by comparing each From address with the filter's
 * address.
 */
package unnamed;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.search.AddressTerm;

/**
 * Matches messages whose From header contains the filter's address.
 */
public final class FromHeaderFilter extends AddressTerm {

	public static final long serialVersionUID = 5214730291502658665L;

	public FromHeaderFilter(Address address) {
		super(address);
	}
	
	@Override
	public boolean equals(Object rhs) {
		// Only another FromHeaderFilter can be equal; its AddressTerm address must then equal this
		// one's.
		if (!(rhs instanceof FromHeaderFilter)) {
			return false;
		}
		return rhs instanceof AddressTerm ?
				((AddressTerm)(rhs)).getAddress().equals(address) :
				false;
	}

	@Override
	public boolean match(Message msg) {
		Address[] msgHdr;
		try {
			// A message with no From header yields null here and counts as no match.
			msgHdr = msg.getFrom();

			if (msgHdr == null) {
				return false;
			}
		} catch (Exception e) {
			// Any failure reading the header is treated as no match instead of being passed on.
			return false;
		}

		for (int i = 0; i < msgHdr.length; i++) {
			// A match needs one From address equal to the filter's address under Address.equals.
			if (msgHdr[i].equals(address)) {
				return true;
			}
		}

		return false;
	}

}
