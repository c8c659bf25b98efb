/*
 * Shows one multiple-choice question per row, taking the header and a body list of option texts
 * from each MenuItem, with two, three or four options handled. The constructor sizes the static
 * answers list to the question count. getView binds a row, sets the static id from the first item
 * and attaches click listeners. These listeners mark one option of the row selected and write its
 * text with the question id into the slot at the row's position. Since both fields are static,
 * building a second adapter with a non-null list replaces the first one's answers.
 */
package com.online.android.carshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.online.android.carshow.R;
import com.online.android.carshow.entity.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {
    private Context context;
    private List<MenuItem> itemList;
    /**
     * Static fields are shared by every instance. list holds one slot per question, its recorded
     * answer or null until it is answered, and id holds the first question item's id.
     */
    public static List<String> list;
    public  static String id;
    /**
     * Keeps itemList by reference; getCount and getView read it on each call.
     */
    public QuestionAdapter(Context context, List<MenuItem> itemList) {
        this.context = context;
        this.itemList=itemList;
        // Only a non-null itemList gives list fresh, empty slots. With null, list keeps whatever
        // an earlier adapter left in it.
        if (itemList!=null)
        list=new ArrayList<>(Collections.nCopies(itemList.size(), (String) null));
    }

    @Override
    public int getCount() {
        // A null itemList gives no rows, so getView, which reads itemList directly, is not reached
        // in that case.
        return itemList==null?0:itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses its cached holder; a new row is inflated with a null parent and
        // its five TextViews are cached in the tag.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.question_item,null);
            holder= new ViewHolder();
            holder.txt= (TextView) convertView.findViewById(R.id.txt);
            holder.txt1= (TextView) convertView.findViewById(R.id.txt1);
            holder.txt2= (TextView) convertView.findViewById(R.id.txt2);
            holder.txt3= (TextView) convertView.findViewById(R.id.txt3);
            holder.txt4= (TextView) convertView.findViewById(R.id.txt4);
            convertView.setTag(holder);
        }else{
            holder= (ViewHolder) convertView.getTag();
        }
        // The id is rewritten on every bind with the first item's id, whichever row is being
        // drawn. Since getView runs only when the count is above zero, itemList holds at least one
        // item here.
        id=itemList.get(0).getId();
        // The listeners capture this final copy, so each one changes the option views of the row
        // it was attached to.
        final ViewHolder holder1=holder;
        // These are the option texts for this question; their count picks the case below.
        List<String> strs=itemList.get(position).getBodylist();
        holder.txt.setText(itemList.get(position).getQuestion_header());
        // The option count decides the layout: 2 hides txt3 and txt4, 3 hides txt4 and shows txt3,
        // and 4 shows both, as a reused row may have hidden them. Any other size sets no text and
        // no listeners, leaving whatever a reused view last showed.
        switch (strs.size()){
            case 2:
                holder.txt1.setText(strs.get(0));
                holder.txt2.setText(strs.get(1));
                // Hidden views keep any listener an earlier bind gave them, but a GONE view takes
                // no taps.
                holder.txt3.setVisibility(View.GONE);
                holder.txt4.setVisibility(View.GONE);
                // Listeners are replaced on each bind and capture this call's position, so a
                // recycled row writes answers for the question it now shows. A tap needs list to
                // have a slot at that position, which the constructor gives when it is built with
                // this itemList.
                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // All four option views are updated, hidden ones included, so exactly one
                        // option of the row reads as selected after a tap.
                        holder1.txt1.setSelected(true);
                        holder1.txt2.setSelected(false);
                        holder1.txt3.setSelected(false);
                        holder1.txt4.setSelected(false);
                        // The entry is the option text, a comma, then the question id; option
                        // "Yes" on question id "12" gives "Yes,12". It is stored in the slot at
                        // index position, replacing an earlier answer to this question.
                        list.set(position,holder1.txt1.getText().toString()+","+itemList.get(position).getQuestion_id());
                    }
                });
                // The second option follows the same pattern: select it, clear the rest and
                // overwrite this question's slot.
                holder.txt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder1.txt2.setSelected(true);
                        holder1.txt1.setSelected(false);
                        holder1.txt3.setSelected(false);
                        holder1.txt4.setSelected(false);
                        list.set(position,holder1.txt2.getText().toString()+","+itemList.get(position).getQuestion_id());
                    }
                });
                break;
            // With three options, the third view also gets its text, is made visible and gets a
            // listener.
            case 3:
                holder.txt1.setText(strs.get(0));
                holder.txt2.setText(strs.get(1));
                holder.txt3.setText(strs.get(2));
                holder.txt3.setVisibility(View.VISIBLE);
                holder.txt4.setVisibility(View.GONE);
                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        holder1.txt1.setSelected(true);
                        holder1.txt2.setSelected(false);
                        holder1.txt3.setSelected(false);
                        holder1.txt4.setSelected(false);
                        list.set(position,holder1.txt1.getText().toString()+","+itemList.get(position).getQuestion_id());
                    }
                });
                holder.txt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder1.txt2.setSelected(true);
                        holder1.txt1.setSelected(false);
                        holder1.txt3.setSelected(false);
                        holder1.txt4.setSelected(false);
                        list.set(position,holder1.txt2.getText().toString()+","+itemList.get(position).getQuestion_id());

                    }
                });
                // The third option's listener is attached only for questions with three or four
                // options.
                holder.txt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder1.txt3.setSelected(true);
                        holder1.txt1.setSelected(false);
                        holder1.txt2.setSelected(false);
                        holder1.txt4.setSelected(false);
                        list.set(position,holder1.txt3.getText().toString()+","+itemList.get(position).getQuestion_id());
                    }
                });
                break;
            // With four options, all four views are used, each with its own listener.
            case 4:
                holder.txt1.setText(strs.get(0));
                holder.txt2.setText(strs.get(1));
                holder.txt3.setText(strs.get(2));
                holder.txt4.setText(strs.get(3));
                holder.txt3.setVisibility(View.VISIBLE);
                holder.txt4.setVisibility(View.VISIBLE);
                holder.txt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        holder1.txt1.setSelected(true);
                        holder1.txt2.setSelected(false);
                        holder1.txt3.setSelected(false);
                        holder1.txt4.setSelected(false);
                        list.set(position,holder1.txt1.getText().toString()+","+itemList.get(position).getQuestion_id());
                    }
                });
                holder.txt2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder1.txt2.setSelected(true);
                        holder1.txt1.setSelected(false);
                        holder1.txt3.setSelected(false);
                        holder1.txt4.setSelected(false);
                        list.set(position,holder1.txt2.getText().toString()+","+itemList.get(position).getQuestion_id());

                    }
                });
                holder.txt3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder1.txt3.setSelected(true);
                        holder1.txt1.setSelected(false);
                        holder1.txt2.setSelected(false);
                        holder1.txt4.setSelected(false);
                        list.set(position,holder1.txt3.getText().toString()+","+itemList.get(position).getQuestion_id());
                    }
                });
                holder.txt4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder1.txt4.setSelected(true);
                        holder1.txt1.setSelected(false);
                        holder1.txt2.setSelected(false);
                        holder1.txt3.setSelected(false);
                        // For option text "D" on question id "5", this stores "D,5" at this row's
                        // index.
                        list.set(position,holder1.txt4.getText().toString()+","+itemList.get(position).getQuestion_id());
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Holds the header view txt and the four option views txt1 to txt4 of one question row.
     */
    class ViewHolder{
        TextView txt;
        TextView txt1;
        TextView txt2;
        TextView txt3;
        TextView txt4;
    }
}
