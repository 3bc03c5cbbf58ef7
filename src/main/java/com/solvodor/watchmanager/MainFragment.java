/*
 * Home screen fragment that fills an icon grid and a menu list from two XML resources, shows the
 * watch connection state and routes taps. Connection broadcasts are registered in onAttach and
 * removed in onDetach; they update the status label and save the connected device address to
 * shared preferences. A tap either opens FragmentActivity with the item's fragment class or, for
 * the unbond item, asks for confirmation and runs unbond on a worker thread. When unbond finishes,
 * the handler dismisses the progress dialog and starts WatchManagerActivity.
 */
package com.solvodor.watchmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvodor.iwds.DeviceDescriptor;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements AdapterView.OnItemClickListener {

  private TextView statusText;

  private AlertDialog unbondDialog;

  private MenuAdapter menuAdapter;

  private MenuAdapter iconAdapter;
  ProgressDialog progressDialog;
  /**
   * Created with no looper argument, so it runs on the thread that constructs the fragment; the
   * worker thread posts what -1 here so dialog and activity calls happen on that thread.
   */
  Handler handler = new Handler() {
      public final void handleMessage(Message msg) {
          switch (msg.what) {
          // Sent only by the unbond worker once unbond returns; other message codes are ignored.
          case -1:
      			if (progressDialog!=null && progressDialog.isShowing()) {
    				progressDialog.dismiss();
    			}
      			
              Intent intent = new Intent(getActivity(), WatchManagerActivity.class);
              startActivity(intent);
              break;
          }
      }
  };

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    IntentFilter filter = new IntentFilter();
    filter.addAction("iwds.uniconnect.action.connected_address");
    filter.addAction("iwds.uniconnect.action.disconnected_address");
    // Registered before the view exists, which is why the receiver null-checks statusText;
    // onDetach unregisters it from the same activity.
    activity.registerReceiver(connectionReceiver, filter);

    // Adapters survive detach and reattach; each attach reuses them and reloads their items from
    // XML.
    if (iconAdapter == null) {
      iconAdapter = new MenuAdapter(activity, R.layout.layout_main_item);
    }
    refreshAdapter(iconAdapter, R.xml.icons);

    if (menuAdapter == null) {
      menuAdapter = new MenuAdapter(activity, R.layout.layout_menu_item);
    }
    refreshAdapter(menuAdapter, R.xml.menus);
  }

  /**
   * Replaces all items at once; with a null adapter nothing happens.
   */
  private void refreshAdapter(MenuAdapter adapter, int resId) {
    if (adapter != null) {
      adapter.clear();
      adapter.addAll(loadItems(resId));
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.frag_main, container, false);

    statusText = (TextView) rootView.findViewById(android.R.id.title);
    // The initial label comes from the application's connection flag; later changes arrive only
    // through connectionReceiver.
    statusText.setText(isWatchConnected() ? R.string.label_connected : R.string.label_connecting);

    GridView gridView = ((GridView) rootView.findViewById(R.id.gridView1));
    gridView.setOnItemClickListener(this);
    gridView.setAdapter(iconAdapter);

    ListView menuList = (ListView) rootView.findViewById(R.id.content);
    menuList.setOnItemClickListener(this);
    menuList.setAdapter(menuAdapter);

    return rootView;
  }

  @Override
  public void onDetach() {
    getActivity().unregisterReceiver(connectionReceiver);
    super.onDetach();
  }

  private boolean isWatchConnected() {
    return ((WatchManagerApplication) getActivity().getApplication()).isConnected();
  }

  /**
   * Walks the parser events and keeps, in document order, every <icon> element whose parseItem
   * result is non-null; only <icon> elements are recognized in either resource. A parse error is
   * printed and the items gathered so far are returned.
   */
  private List<MenuItem2> loadItems(int resId) {
    XmlResourceParser xmlResourceParser = this.getResources().getXml(resId);
    List<MenuItem2> items = new ArrayList<MenuItem2>();

    try {
      int eventType = xmlResourceParser.getEventType();
      MenuItem2 item = null;

      while (eventType != XmlResourceParser.END_DOCUMENT) {
        switch (eventType) {
        case XmlResourceParser.START_TAG:
          if ("icon".equals(xmlResourceParser.getName()))
            item = parseItem(xmlResourceParser);
          break;
        case XmlResourceParser.END_TAG:
          if ("icon".equals(xmlResourceParser.getName())) {
            // item still holds the element parsed at its start tag, so it is added when the
            // matching end tag arrives; a null from parseItem means nothing is added.
            if (item != null)
              items.add(item);
          }
          break;
        default:
          break;
        }
        eventType = xmlResourceParser.next();
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return items;
  }

  /**
   * Reads the id, title, icon and fragment attributes in any order; other attributes are ignored.
   */
  private MenuItem2 parseItem(XmlResourceParser xrp) {
    int resId = 0;
    String title = null;
    int iconRes = 0;
    String fragment = null;

    for (int i = 0, size = xrp.getAttributeCount(); i < size; i++) {
      String attrName = xrp.getAttributeName(i);

      if ("id".equals(attrName)) {
        // A reference such as @id/ota gives its resource id; otherwise the attribute is read as a
        // plain integer, defaulting to 0.
        resId = xrp.getAttributeResourceValue(i, 0);
        if (resId == 0) {
          resId = xrp.getAttributeIntValue(i, 0);
        }
      } else if ("title".equals(attrName)) {
        int resTitle = xrp.getAttributeResourceValue(i, 0);
        // Title may be a string reference resolved here, or a literal string.
        title = resTitle != 0 ? getString(resTitle) : xrp.getAttributeValue(i);
      } else if ("icon".equals(attrName)) {
        iconRes = xrp.getAttributeResourceValue(i, 0);
      } else if ("fragment".equals(attrName)) {
        fragment = xrp.getAttributeValue(i);
      }
    }

    // Without a nonzero id the element is dropped, so the id acts both as a required key and as
    // the adapter's item id.
    if (resId == 0) {
      return null;
    } else {
      MenuItem2 item = new MenuItem2();

      item.resId = resId;
      item.title = title;
      item.iconRes = iconRes;
      item.fragment = fragment;

      return item;
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    MenuItem2 item = (MenuItem2) parent.getItemAtPosition(position);

    // The ota item needs a live connection; tapping it while disconnected only shows a toast.
    if (item.resId == R.id.ota && !isWatchConnected()) {
      Toast.makeText(getActivity(), R.string.conectstate_tip, Toast.LENGTH_SHORT).show();
      return;
    }

    // A fragment attribute is checked before the unbond id, so an unbond item that has a fragment
    // would open that fragment instead.
    if (item.fragment != null) {
      String fragment = item.fragment;
      Intent intent = new Intent(getActivity(), FragmentActivity.class);
      intent.putExtra(FragmentActivity.EXTRA_FRAGMENT, fragment);
      startActivity(intent);
    } else if (item.resId == R.id.unbond) {
      // The dialog is built once and reused; a second show is skipped below while it is visible.
      if (unbondDialog == null) {
        unbondDialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.title_unbonded)
            .setMessage(R.string.msg_unbonded)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // The progress dialog is likewise kept and re-shown on later unbond confirmations.
                if (progressDialog == null) {
                  String title = getString(R.string.title_connection);
                  String text = getString(R.string.text_disconnecting);
                  progressDialog = ProgressDialog.show(getActivity(), title, text,
                      false,
                      false) /* 设置ProgressDialog是否可以按退回键取消 */;
                } else {
                  if (!progressDialog.isShowing()) {
                    progressDialog.show();
                  }
                }

                // unbond runs off the calling thread; completion is reported through the handler
                // instead of touching views here.
                new Thread(new Runnable() {
                  public void run() {
                    ((WatchManagerApplication) MainFragment.this.getActivity().getApplication())
                        .unbond();
                    handler.sendEmptyMessage(-1);
                  }
                }).start();
              }
            })
            .setNegativeButton(android.R.string.no, null).create();
      }

      if (!unbondDialog.isShowing()) {
        unbondDialog.show();
      }
    }
  }

  /**
   * On connect, saves the address from the DeviceDescriptor extra under key deviceAddress in the
   * device_address preferences; commit writes synchronously.
   */
  private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals("iwds.uniconnect.action.connected_address")) {
        DeviceDescriptor descriptor = (DeviceDescriptor) intent
          .getParcelableExtra("DeviceDescriptor");
        // A connected broadcast without the descriptor extra still switches the label to
        // connected.
        if (descriptor != null) {
          SharedPreferences sp = getActivity().getSharedPreferences(
              "device_address",
              Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = sp.edit();
          editor.putString("deviceAddress", descriptor.devAddress);
          editor.commit();
        }

        if (statusText != null) {
          statusText.setText(R.string.label_connected);
        }
      } else if (action.equals("iwds.uniconnect.action.disconnected_address")) {
        if (statusText != null) {
          statusText.setText(R.string.label_disconnected);
        }
      }
    }
  };

  /**
   * iconRes 0 and a null title or fragment mean the attribute was absent from the element.
   */
  private static final class MenuItem2 {
    int resId;
    int iconRes;

    String title;
    String fragment;
  }

  private static final class MenuAdapter extends ArrayAdapter<MenuItem2> {

    private Context context;
    private int layoutId;

    public MenuAdapter(Context context, int layoutId) {
      super(context, layoutId);
      this.context = context;
      this.layoutId = layoutId;
    }

    /**
     * Inflates layoutId only when there is no recycled view and caches the icon and title views in
     * a ViewHolder tag; both layouts must contain android.R.id.icon and android.R.id.title.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(layoutId, parent, false);

        holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
        holder.titleView = (TextView) convertView.findViewById(android.R.id.title);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      MenuItem2 item = getItem(position);
      holder.icon.setImageResource(item.iconRes);
      holder.titleView.setText(item.title);

      return convertView;
    }

    public final long getItemId(int position) {
      return getItem(position).resId;
    }

    private static final class ViewHolder {
      ImageView icon;
      TextView titleView;
    }
  }
}
