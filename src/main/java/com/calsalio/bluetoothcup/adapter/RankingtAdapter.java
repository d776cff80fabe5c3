/*
 * Binds a list of PersonModel entries to ranking rows, each showing avatar, name, score and a
 * 1-based rank, with a medal image on the top three. getView inflates ranking_item only for a
 * fresh row and caches its child views in a HolderView tag, so a reused row only has its values
 * reset. The list is kept by reference, so changes made to it show up on the next rebind.
 */
package com.calsalio.bluetoothcup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.app.model.PersonModel;
import com.calsalio.bluetoothcup.R;
import com.calsalio.bluetoothcup.widget.CircleRemoteImageView;

import java.util.List;

/**
 * Descrip  : 排行榜适配器
 */
public class RankingtAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<PersonModel> persons;

    /**
     * Medal images for ranks one to three, indexed by list positions 0 to 2.
     */
    private int[] imgRank = {R.drawable.iv_first, R.drawable.iv_second, R.drawable.iv_third};

    public RankingtAdapter(Context context, List<PersonModel> persons) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.persons = persons;

    }

    @Override
    public int getCount() {
        // Both branches yield persons.size(), so an empty list gives 0 rows and a null list
        // throws.
        return (persons.size() == 0) ? 0 : persons.size();
    }

    @Override
    public PersonModel getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the person, when the list
        // order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView mHolderView;
        PersonModel pm = persons.get(position);
        if (convertView == null) {
            // Runs only for a fresh row; the holder built here is stored as the view's tag and
            // read back whenever the view is reused.
            convertView = inflater.inflate(R.layout.ranking_item, null);
            mHolderView = new HolderView();
            mHolderView.photoIv = (CircleRemoteImageView) convertView.findViewById(R.id.photoIv);
            mHolderView.rankingTv = (TextView) convertView.findViewById(R.id.rankingTv);
            mHolderView.iv_flag = (ImageView) convertView.findViewById(R.id.iv_flag);
            mHolderView.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            mHolderView.scoreTv = (TextView) convertView.findViewById(R.id.scoreTv);
            convertView.setTag(mHolderView);
        } else {
            mHolderView = (HolderView) convertView.getTag();
        }
        String url = pm.getAvatar();
        String name = pm.getUserName();
        int score = pm.getScore();
        mHolderView.photoIv.setImageUrl(url);
        mHolderView.nameTv.setText(name);
        // The score is turned into text by concatenation, since setText with a bare int would be
        // taken as a string resource id.
        mHolderView.scoreTv.setText(""+score);
        // The rank is the 1-based position, e.g. position 0 shows "1" and position 9 shows "10",
        // so the list order is the ranking order.
        mHolderView.rankingTv.setText(""+(position+1));
        // Only the first three rows get a badge; imgRank has exactly three entries, so this bound
        // keeps the index in range. A reused row of a lower rank loses its badge.
        if (position < 3) {
            mHolderView.iv_flag.setImageResource(imgRank[position]);
        } else {
            mHolderView.iv_flag.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
     */
    static class HolderView {
        CircleRemoteImageView photoIv;
        TextView nameTv;
        ImageView iv_flag;
        TextView rankingTv;
        TextView scoreTv;
    }

}
