/*
 * Stand-in for the Gizwits data-access SDK's data listener (not served by any registry): the
 * callbacks of saveData and loadData. Each does nothing until a caller overrides it.
 */
package com.gizwits.gizdataaccess.listener;

import com.gizwits.gizdataaccess.GizDataAccessSource;
import com.gizwits.gizdataaccess.entity.GizDataAccessErrorCode;

import org.json.JSONArray;

public class GizDataAccessSourceListener {

	public void didSaveData(GizDataAccessSource source, GizDataAccessErrorCode result, String message) {
	}

	public void didLoadData(GizDataAccessSource source, JSONArray data, GizDataAccessErrorCode result,
			String message) {
	}
}
