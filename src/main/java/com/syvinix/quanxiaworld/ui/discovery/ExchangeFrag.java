/*
 * One page of the exchange screen. It reads its type (0 or 1) from the fragment arguments, then on
 * setup and on each refresh fills a divided list with ten rows of fixed text tagged with that
 * type. Each row shows the type label joined to the title, and the description under a prefix.
 */
package com.syvinix.quanxiaworld.ui.discovery;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.bean.DemandSupplyBean;
import com.syvinix.quanxiaworld.ui.base.BaseFragment;
import com.syvinix.quanxiaworld.widget.FullyLinearLayoutManager;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_exchange)
public class ExchangeFrag extends BaseFragment {

    @ViewById(R.id.demand_supply_list)
    RecyclerView demandSupplyList;
    private int type;
    private DemandSupplyAdapter demandSupplyAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be built with an argument bundle
        // as ExchangeActivity does; a bundle without "type" gives 0.
        type = getArguments().getInt("type");
    }

    @AfterViews
    void setUpView() {
        initAdapter();
        refresh();
    }

    private void initAdapter() {
        demandSupplyAdapter = new DemandSupplyAdapter();
        demandSupplyList.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        // ALPHAIN fades rows in as they appear.
        demandSupplyAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN);
        demandSupplyList.setAdapter(demandSupplyAdapter);
        // The divider size of 5 is given in raw pixels, not converted from dp as in the other
        // lists.
        demandSupplyList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(ContextCompat.getColor(getContext(), R.color.colorSeparate))
                .size(5)
                .showLastDivider()
                .build());
    }

    @Override
    public void refresh() {
        List<DemandSupplyBean> temp = new ArrayList<>();
        for (int i = 0; i < 10; i++)
            temp.add(new DemandSupplyBean(type, "xxxxxxxxxxxx", "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"));
        // Guards calls made before setUpView has created the adapter; such a call builds the list
        // and then drops it.
        if (demandSupplyAdapter != null)
            demandSupplyAdapter.setNewData(temp);
    }

    private class DemandSupplyAdapter extends BaseQuickAdapter<DemandSupplyBean, BaseViewHolder> {
        DemandSupplyAdapter() {
            super(R.layout.item_demand_supply);
        }

        @Override
        protected void convert(BaseViewHolder helper, DemandSupplyBean item) {
            helper.setText(R.id.demand_supply_title, transType(item.getType()) + ":" + item.getTitle())
                    .setText(R.id.demand_supply_description, "介绍:" + item.getDescription());
        }

        /**
         * Maps 0 and 1 to their labels and any other value to an empty string; for type 1 and
         * title "abc" convert shows "供应:abc", and for type 5 just ":abc".
         */
        private String transType(int type) {
            String s = "";
            switch (type) {
                case 0:
                    s = "需求";
                    break;
                case 1:
                    s = "供应";
                    break;
            }
            return s;
        }
    }

}
