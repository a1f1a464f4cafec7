/*
 * Builds the view for one catalog tree row: the entry's title and page number, a lock icon and an
 * expand arrow, with locked entries greyed out. Tapping an unlocked title closes the left drawer
 * and moves the reading fragment to that entry's page, which needs the context to be a
 * BookReadEpcActivity. toggle changes only the arrow, so createNodeView must have run first.
 */
package com.lanvelor.libepc.catalog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvelor.libepc.fragment.EpcFragment;
import com.lanvelor.libepc.view.BookReadEpcActivity;
import com.lanvelor.model.CatalogTreeNode;
import com.lanvelor.uniplugin_pdf.R;
import com.github.johnkil.print.PrintView;
import com.unnamed.b.atv.model.TreeNode;

/**
 * 目录控件
 */
public class CatalogTreeItemHolder extends TreeNode.BaseNodeViewHolder<CatalogTreeNode> {
    private PrintView arrowView;
    private TextView tvValue;
    private TextView pageNumValue;

    public CatalogTreeItemHolder(Context context) {
        super(context);
    }

    @Override
    public View createNodeView(final TreeNode node, final CatalogTreeNode value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.layout_icon_node, null, false);

        tvValue = (TextView) view.findViewById(R.id.node_value);
        tvValue.setText(value.getTitle());

        tvValue.setTextColor(context.getResources().getColor(value.isLock()? R.color.text_lgray:R.color.text_black));

        tvValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locked entries ignore taps, matching the grey text set above.
                if(value.isLock()) return;

                EpcFragment mEpcFragment = (EpcFragment) ((BookReadEpcActivity)context).getFragmentManager().findFragmentById(R.id.fragment_readepc);
                ((BookReadEpcActivity)context).mDrawerLayout.closeDrawer(Gravity.LEFT);
                // pdfnum counts from 1 and pager positions from 0, so pdfnum 5 opens item 4.
                mEpcFragment.setCurrentItem(value.getPdfnum()-1);
                //初始页为0
            }
        });

        pageNumValue = (TextView) view.findViewById(R.id.page_num);
        // Adding an empty string turns the int into text, so setText(int) does not treat it as a
        // resource id.
        pageNumValue.setText(value.getPdfnum()+"");
        pageNumValue.setTextColor(context.getResources().getColor(value.isLock()? R.color.text_lgray:R.color.text_black));

        // INVISIBLE rather than GONE keeps the icons' space in the row layout.
        int visibility_lock = value.isLock() ? View.VISIBLE : View.INVISIBLE;
        int visibility_arrow = value.isHasChildren() ? View.VISIBLE : View.INVISIBLE;

        view.findViewById(R.id.catalog_lock).setVisibility(visibility_lock);

        arrowView = (PrintView) view.findViewById(R.id.arrow_icon);
        arrowView.setVisibility(visibility_arrow);

        return view;
    }

    @Override
    public void toggle(boolean active) {

        arrowView.setIconText(context.getResources().getString(active ? R.string.ic_keyboard_arrow_down : R.string.ic_keyboard_arrow_right));
    }

}
