/*
 * Supplies the rows of the navigation drawer from two parallel lists, labels and drawable ids
 * matched by position. Each row is inflated fresh, and any label that contains the new-feature
 * string is drawn in a highlight colour.
 */
package com.pelronex.tdapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationAdapter extends ArrayAdapter<String>
{

    Context context;
    private ArrayList<String> mValues = new ArrayList<>();
    private ArrayList<Integer> mIcons = new ArrayList<>();

    public NavigationAdapter(Context context, ArrayList<String> values, ArrayList<Integer> icons)
    {
        super(context, R.layout.fragment_navigation_drawer_row, values);
        this.context = context;
        mValues = values;
        mIcons = icons;
    }

    /**
     * The icon list must be at least as long as the label list, since both are indexed by the same
     * position. convertView is ignored, so every call inflates a new row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fragment_navigation_drawer_row, parent, false);

        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(mValues.get(position));

        if(mValues.get(position).contains(context.getString(R.string.new_feature)))
            textView.setTextColor(context.getResources().getColor(R.color.radiant_border));

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setImageDrawable(parent.getResources().getDrawable(mIcons.get(position)));

        return view;
    }
}
