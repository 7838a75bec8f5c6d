/*
 * Feeds an expandable list in which each group is a question from headings, and its single child
 * is the answer looked up in the map by that question's text. Both kinds of row use the platform's
 * stock one-line layouts and are filled through textRow.
 */
package com.velmevex.volttic.volttic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/** One group a question, with its answer as the group's one child. */
public class FAQExpandedItemAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final List<String> headings;
    private final HashMap<String, String> answers;

    public FAQExpandedItemAdapter(Context context, List<String> headings, HashMap<String, String> answers,
                                  FAQActivity faqActivity) {
        this.inflater = LayoutInflater.from(context);
        this.headings = headings;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        return headings.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every question has exactly one child row, which is its answer.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headings.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The answer is found by the heading's text, not by its position. Two identical headings
        // therefore show the same answer, and a heading that is missing from the map yields null.
        return answers.get(headings.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, this is always 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever headings is reordered.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return textRow(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return textRow(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    private View textRow(int layout, String text, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is replaced. Both stock layouts hold
        // their text in android.R.id.text1.
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
