/*
 * Stand-in for the Gizwits data-access SDK's account kinds (not served by any registry): the
 * constants DataAccessApi switches on.
 */
package com.gizwits.gizdataaccess.entity;

public enum GizDataAccessAccountType {
	kGizDataAccessAccountTypePhone,
	kGizDataAccessAccountTypeEmail,
	kGizDataAccessAccountTypeNormal
}
