/*
 * areaList is static and shared by every AreaSelect. SetAreaList fills it from PublicSystem and
 * reports whether any area is there. OpenSetArea builds from whatever was loaded last, so it
 * returns null until some load has succeeded. Listeners belong to one instance and get each pick
 * in the order they were added.
 */
package com.sydara.jtls.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sydara.jtls.listener.SetAreaEvent;
import com.sydara.jtls.listener.SetAreaListener;
import com.sydara.jtls.util.AreaData;
import com.sydara.jtls.util.PublicSystem;
import com.sydara.jtls.util.ResultData;

import java.util.ArrayList;
import java.util.List;

/**
 * The area picker: SetAreaList loads the areas from the server (off the main thread), OpenSetArea
 * builds the dialog that lists them, and a pick goes to the SetAreaListeners. The list is kept for
 * the process, so another AreaSelect can open the dialog.
 */
public class AreaSelect {
	private static List<AreaData> areaList;
	private final List<SetAreaListener> listeners = new ArrayList<SetAreaListener>();

	@SuppressWarnings("unchecked")
	public boolean SetAreaList(Context ctx) {
		ResultData rd = new PublicSystem().getAreaList();
		// A failed load keeps the previous list, so true may come from an earlier load.
		if (rd.isSucc()) {
			areaList = (List<AreaData>) rd.getData();
		}
		return areaList != null && areaList.size() > 0;
	}

	/** null when no area is loaded. */
	public AlertDialog.Builder OpenSetArea(Context ctx) {
		// Held locally so a tapped index maps into the same list the names came from, even if
		// SetAreaList replaces the list while the dialog is open.
		final List<AreaData> list = areaList;
		if (list == null || list.size() < 1) {
			return null;
		}
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getTitle();
		}
		return new AlertDialog.Builder(ctx).setTitle("选择地区").setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				AreaData area = list.get(which);
				SetAreaEvent event = new SetAreaEvent(AreaSelect.this, area.getId(), area.getTitle());
				for (SetAreaListener listener : listeners) {
					listener.doAction(event);
				}
			}
		});
	}

	public void addSetAreaListener(SetAreaListener listener) {
		listeners.add(listener);
	}
}
