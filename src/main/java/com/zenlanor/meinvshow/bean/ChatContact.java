/*
 * Contact entry whose equality depends only on masterId, so list lookups and removals match
 * contacts by id.
 */
package com.zenlanor.meinvshow.bean;

public class ChatContact {
	public String masterId;
	public String nickName;
	public boolean isSelected;

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof ChatContact)) {
			return false;
		}
		// masterId must be non-null on the receiver, since equals is called on it directly.
		return masterId.equals(((ChatContact) o).masterId);
	}
}
