/*
 * Single callback asking an implementer to refresh its user list.
 */
package de.torletec.zepclock.view.userlist;

public interface OnUpdateUserListListener {

	public void updateUserlist();

}
