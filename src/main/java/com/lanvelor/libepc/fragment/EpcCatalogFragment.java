/*
 * Shows the book's catalog as an expandable tree inside this fragment's layout, next to a radio
 * button handled by this fragment's click listener. The tree is built once in onCreateView by
 * walking the catalog list from the BookServer callback listener and wrapping each entry in a
 * TreeNode.
 */
package com.lanvelor.libepc.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.lanvelor.libepc.BookServer;
import com.lanvelor.libepc.catalog.CatalogTreeItemHolder;
import com.lanvelor.model.CatalogTreeNode;
import com.lanvelor.uniplugin_pdf.R;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.List;

public class EpcCatalogFragment extends Fragment implements View.OnClickListener {
    RadioButton mRadioButton1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.view_readepc_catalog, container, false);

        mRadioButton1 = (RadioButton) mView.findViewById(R.id.radio1);
        mRadioButton1.setOnClickListener(this);

        // the catalog tree of the book, one CatalogTreeItemHolder row per node
        TreeNode root = TreeNode.root();
        addNodes(root, BookServer.getOnInitCallbackListeren().getCatalogTree());
        ((ViewGroup) mView.findViewById(R.id.catalog_tree)).addView(new AndroidTreeView(getActivity(), root).getView());
        return mView;
    }

    /**
     * Walks the catalog depth first, filling each child's subtree before attaching it to parent; a
     * null list, at the top or for a node without children, adds nothing.
     */
    private void addNodes(TreeNode parent, List<CatalogTreeNode> nodes) {
        if (nodes == null) return;
        for (CatalogTreeNode node : nodes) {
            TreeNode child = new TreeNode(node).setViewHolder(new CatalogTreeItemHolder(getActivity()));
            addNodes(child, node.getChildren());
            parent.addChild(child);
        }
    }

    @Override
    public void onClick(View v) {
        // Unchecks the one held radio button and then checks the tapped one, so tapping
        // mRadioButton1 itself leaves it checked.
        if (v instanceof RadioButton) {
            mRadioButton1.setChecked(false);
            ((RadioButton) v).setChecked(true);
        }
    }

}
