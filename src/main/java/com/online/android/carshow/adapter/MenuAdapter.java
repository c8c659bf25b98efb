/*
 * Lists the menus held in CarShowApplication.menuItems. Each row shows a title styled by the
 * menu's status and a two-column grid of its submenu entries, drawn by the inner RecyAdapter with
 * MyHolder rows. Tapping a submenu entry writes its name and url into static fields on
 * CarShowApplication, posts a usage record through AsyncWebService, picks a target activity from
 * the entry's is_native flag and passes the built Intent to the MenuInterface given through
 * setInstance. Until setInstance is called with a non-null receiver, taps post the record but
 * start nothing, and the web service reply is ignored.
 */
package com.online.android.carshow.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.online.android.carshow.CarShowApplication;
import com.online.android.carshow.R;
import com.online.android.carshow.activity.GameActivity;
import com.online.android.carshow.activity.MainActivity;
import com.online.android.carshow.activity.MyWebViewActivity;
import com.online.android.carshow.activity.QuestionnaireActivity;
import com.online.android.carshow.entity.MenuItem;
import com.online.android.carshow.entity.SubMenuItem;
import com.online.android.carshow.http.AsyncWebService;
import com.online.android.carshow.utils.ContextUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MenuAdapter extends BaseAdapter implements AsyncWebService.WebServiceCallBack {
    private Context context;
    private MenuInterface menuInterface;
    private String SendUserDostring="109";

    public MenuAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Rows are read straight from the shared static list on every call, so that list must be
        // non-null whenever the ListView asks for a count.
        return CarShowApplication.menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return CarShowApplication.menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A null view means no row is available for reuse, so one is inflated and its two child
        // views are cached in a ViewHolder tag; later binds then skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.menu_item,
                    null);
            holder = new ViewHolder();
            holder.menuTxt = (TextView) view.findViewById(R.id.menuTxt);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview);
            view.setTag(holder);


        } else
            holder = (ViewHolder) view.getTag();

        final MenuItem menuItem = CarShowApplication.menuItems.get(pos);
        holder.menuTxt.setText(menuItem.getMenu_name());
        // Status codes: "0" hides the title, "1" shows it on the blue background with white text,
        // and "2" on the gray background with black, disabled text. A reused row may show another
        // menu's state, so each status sets all of it; any other value leaves the view as it was.
        if (menuItem.getStatus().equals("0"))
            holder.menuTxt.setVisibility(View.GONE);
        else if (menuItem.getStatus().equals("1")) {
            holder.menuTxt.setVisibility(View.VISIBLE);
            holder.menuTxt.setBackgroundResource(R.mipmap.item_blue_bg);
            holder.menuTxt.setTextColor(Color.WHITE);
            holder.menuTxt.setEnabled(true);
        }
        else if (menuItem.getStatus().equals("2")) {
            holder.menuTxt.setVisibility(View.VISIBLE);
            holder.menuTxt.setBackgroundResource(R.mipmap.item_gray_bg);
            holder.menuTxt.setTextColor(Color.BLACK);
            holder.menuTxt.setEnabled(false);
        }

        // Each bind gives the grid a new two-column layout manager and a new RecyAdapter over this
        // menu's submenu list, so a recycled row never keeps the previous menu's entries.
        holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        holder.recyclerView.setAdapter(new RecyAdapter( menuItem.subMenuItemList));

        return view;
    }

    static class ViewHolder {
        TextView menuTxt;
        RecyclerView recyclerView;
    }

    /**
     * Builds a single-quoted, JSON-like request that carries the device id and, as OPERATER_TYPE,
     * the tapped entry's name. It wraps the request as the inputParam form field and runs it
     * through AsyncWebService, with this adapter as the callback.
     */
    private void SendUserDostring(String name) {

        List<NameValuePair> params = new ArrayList<>();
        String str = "";
        str = "{'Key':'YOUR_API_KEY','RequestType':{'Type':'2','MaxID':'','MaxTime':''}," +
                "'RequestObjectList':[{'EQUIPMENT_NO':'" + ContextUtil.getDeviceid(context) + "','OPERATER_MODULE':'菜单进入','OPERATER_TYPE':'" + name + "'}]}";

        params.add(new BasicNameValuePair("inputParam", str));

        AsyncWebService asyncWebService = new AsyncWebService(this,
                "SendUserDostring", params);
        asyncWebService.execute(SendUserDostring);
    }

    /**
     * Registers the receiver of each Intent built by a submenu tap.
     */
    public void setInstance(MenuInterface menuInterface) {
        this.menuInterface = menuInterface;
    }

    /**
     * The reply to the usage record request arrives here and is discarded.
     */
    @Override
    public void callBackFunction(String result, String requestCode) {
    }

    /**
     * Lets the hosting screen decide how to start the Intent; the adapter itself never calls
     * startActivity.
     */
    public interface MenuInterface {
        void Action(Intent intent);
    }

    class MyHolder extends RecyclerView.ViewHolder{
        TextView textView,line;
        public MyHolder(View itemView) {
            super(itemView);
            textView= (TextView) itemView.findViewById(R.id.recyTv);
            line= (TextView) itemView.findViewById(R.id.lines);
        }
    }

    /**
     * Keeps the submenu list it is given by reference, binds one MyHolder per entry and handles
     * taps on the entries.
     */
    class RecyAdapter extends RecyclerView.Adapter<MyHolder>{
        private List<SubMenuItem> list;
        public RecyAdapter(List<SubMenuItem> list) {
                this.list=list;
        }
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v= LayoutInflater.from(context).inflate(R.layout.recycle_item,null);
            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            Log.i("msg",list.get(position).getSubmenuitem_name()+"------------------");
            holder.textView.setText(list.get(position).getSubmenuitem_name());
            // In the two-column grid, odd positions fill the right column, so their divider view
            // is hidden; INVISIBLE rather than GONE keeps the space it takes up.
            if (position%2==1){
                holder.line.setVisibility(View.INVISIBLE);
            }
            // Submenu status follows the menu rule: "0" hides the entry, "1" shows it enabled and
            // "2" shows it disabled in gray. The disabled view does not deliver the click set
            // below.
            if (list.get(position).getStatus().equals("0"))
                holder.textView.setVisibility(View.GONE);
            else if (list.get(position).getStatus().equals("1")){
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setEnabled(true);
            }

            else if (list.get(position).getStatus().equals("2")) {
                holder.textView.setEnabled(false);
                holder.textView.setTextColor(Color.GRAY);
                holder.textView.setVisibility(View.VISIBLE);
            }
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Title and url are stored in shared static fields before the target is
                    // chosen, so they change even when the tap ends at the empty-link toast below.
                    CarShowApplication.title=list.get(position).getSubmenuitem_name();
                    CarShowApplication.url=list.get(position).getUrl();
                    // A usage record naming the entry is posted on every tap, including taps that
                    // open nothing.
                    SendUserDostring(CarShowApplication.title);
                    Intent it=new Intent();
                    // is_native "1", "2" and "3" open MainActivity, QuestionnaireActivity and
                    // GameActivity; for example, "3" sets GameActivity as the target. Any other
                    // value marks a web page that needs a url. getIs_native must not return null
                    // here.
                    if (list.get(position).getIs_native().equals("1") || list.get(position).getIs_native().equals("2") || list.get(position).getIs_native().equals("3")){
                        if (list.get(position).getIs_native().equals("1"))
                           it.setClass(context, MainActivity.class);
                        else if (list.get(position).getIs_native().equals("2"))
                            it.setClass(context, QuestionnaireActivity.class);
                        else if (list.get(position).getIs_native().equals("3"))
                            it.setClass(context, GameActivity.class);
                    }else{
                        // isEmpty treats both null and "" as no link; the tap then shows a long
                        // toast and returns before any Intent reaches menuInterface.
                        if (TextUtils.isEmpty(list.get(position).getUrl())){
                            Toast.makeText(context,"无链接！",Toast.LENGTH_LONG).show();
                            return;
                        }
                        it.setClass(context, MyWebViewActivity.class);
                    }
                    // Without a registered MenuInterface, the built Intent is discarded.
                    if (menuInterface!=null)
                        menuInterface.Action(it);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
