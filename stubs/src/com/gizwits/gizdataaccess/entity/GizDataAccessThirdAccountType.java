/*
 * Stand-in for the Gizwits data-access SDK's third-party account kinds (not served by any
 * registry): the constants DataAccessApi switches on.
 */
package com.gizwits.gizdataaccess.entity;

public enum GizDataAccessThirdAccountType {
	kGizDataAccessThirdAccountTypeBAIDU,
	kGizDataAccessThirdAccountTypeQQ,
	kGizDataAccessThirdAccountTypeSINA
}
