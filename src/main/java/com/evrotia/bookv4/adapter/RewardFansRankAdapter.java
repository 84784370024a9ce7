/*
 * Fills up to five fixed reward-ranking slots in an existing layout, straight away from the
 * constructor. Entry i goes to slot i+1: its username and total are written into that slot's two
 * text views, and the slot is made visible. Slots past the end of the list, and slots whose entry
 * is null, are left as the layout defines them.
 */
package com.evrotia.bookv4.adapter;

import android.view.View;
import android.widget.TextView;

import com.evrotia.bookv4.been.RewardRank;
import com.evrotia.bookweb3.R;

import java.util.List;

public class RewardFansRankAdapter {
    private View mainView;
    private List<RewardRank> list;

    /**
     * The view must contain all five slot layouts, and the list must not be null because its size
     * is read at once.
     */
    public RewardFansRankAdapter(View view, List<RewardRank> list) {
        this.mainView = view;
        this.list = list;
        iniUI();
    }

    private void iniUI() {
        // Caps the loop at five slots; with three entries, max becomes 3 and only slots 1 to 3 are
        // filled.
        int max = 5;
        if (list.size() < 5)
            max = list.size();
        for (int i = 0; i < max; i++) {
            // A null entry skips only its own slot; later entries still go to the slots matching
            // their index.
            if (list.get(i) != null) {
                System.out.println(list.get(i).username);
                RewardRank info = list.get(i);
                if (i == 0) {
                    // Each slot finds its text views inside its own layout; a null username or
                    // total is written as an empty string.
                    View iv = mainView.findViewById(R.id.lo_reward_top_1);
                    ((TextView) iv.findViewById(R.id.tv_reward_name_1)).setText(info.username != null ? info.username : "");
                    ((TextView) iv.findViewById(R.id.tv_fans_key_1)).setText(info.total != null ? info.total : "");
                    iv.setVisibility(View.VISIBLE);
                }

                if (i == 1) {
                    View iv = mainView.findViewById(R.id.lo_reward_top_2);
                    ((TextView) iv.findViewById(R.id.tv_reward_name_2)).setText(info.username != null ? info.username : "");
                    ((TextView) iv.findViewById(R.id.tv_fans_key_2)).setText(info.total != null ? info.total : "");
                    iv.setVisibility(View.VISIBLE);
                }

                if (i == 2) {
                    View iv = mainView.findViewById(R.id.lo_reward_top_3);
                    ((TextView) iv.findViewById(R.id.tv_reward_name_3)).setText(info.username != null ? info.username : "");
                    ((TextView) iv.findViewById(R.id.tv_fans_key_3)).setText(info.total != null ? info.total : "");
                    iv.setVisibility(View.VISIBLE);
                }

                if (i == 3) {
                    View iv = mainView.findViewById(R.id.lo_reward_top_4);
                    ((TextView) iv.findViewById(R.id.tv_reward_name_4)).setText(info.username != null ? info.username : "");
                    ((TextView) iv.findViewById(R.id.tv_fans_key_4)).setText(info.total != null ? info.total : "");
                    iv.setVisibility(View.VISIBLE);
                }

                if (i == 4) {
                    View iv = mainView.findViewById(R.id.lo_reward_top_5);
                    ((TextView) iv.findViewById(R.id.tv_reward_name_5)).setText(info.username != null ? info.username : "");
                    ((TextView) iv.findViewById(R.id.tv_fans_key_5)).setText(info.total != null ? info.total : "");
                    iv.setVisibility(View.VISIBLE);
                }

            }
        }


    }

}
