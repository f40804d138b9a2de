/*
 * Lists selectable languages in a RecyclerView and checks the radio button of each entry whose
 * flag is set. The adapter is its own click listener. On bind it attaches itself to both the radio
 * button and the whole row and tags each with the holder. onClick reads the row position back from
 * that tag and reports it to the HostActivity.
 */
package com.solnoto.chillx.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solnoto.chillx.activity.HostActivity;
import com.solnoto.chillx.model.NamedFlag;
import com.solnoto.chillx.premium.R;

import java.util.List;

public class LanguageAdapter extends BaseRewardsAdapter implements View.OnClickListener{

    private static final String TAG = LanguageAdapter.class.getSimpleName();

    private List<NamedFlag> languages;
    private HostActivity listener;


    public LanguageAdapter(HostActivity listener, List<NamedFlag> languages) {

        this.listener = listener;
        this.languages = languages;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return languages != null ? languages.size() : 0;
    }

    @Override
    public void onClick(View v) {
        LanguageViewHolder h = (LanguageViewHolder) v.getTag();
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being removed
        // or a layout is pending; the value is passed on unchanged.
        int position = h.getAdapterPosition();

        // Both the radio button and the row report the same selection, so a tap anywhere on the
        // row behaves alike.
        switch (v.getId()) {
            case R.id.rdSelectYourLanguage:
                    listener.onLanguageSelected(position);
                break;

            case R.id.rlSelectLangRow:
                    listener.onLanguageSelected(position);
                break;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder v, int position) {

        LanguageViewHolder holder = (LanguageViewHolder) v;
        holder.languageName.setText(languages.get(position).name);

        // Both branches are needed because holders are recycled; a reused row would otherwise keep
        // the previous row's checked state.
        if(languages.get(position).flag){
            holder.radioButton.setChecked(true);
        }
        else {
            holder.radioButton.setChecked(false);
        }

        holder.radioButton.setOnClickListener(this);
        // The tag lets the shared onClick find which holder, and so which position, was tapped.
        holder.radioButton.setTag(holder);
        holder.rowLayout.setOnClickListener(this);
        holder.rowLayout.setTag(holder);

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_language_alert_row_item, parent, false);
        final LanguageViewHolder h = new LanguageViewHolder(view);

        return h;
    }

    public static final class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView languageName;
        RadioButton radioButton;
        View rowLayout;

        public LanguageViewHolder(View v) {
            super(v);
            languageName = (TextView) v.findViewById(R.id.selectYourLanguage);
            radioButton = (RadioButton) v.findViewById(R.id.rdSelectYourLanguage);
            rowLayout= v.findViewById(R.id.rlSelectLangRow);

        }


    }


}
