/*
 * Shows each Case as a list row with its name, regression type label and data count, and styles
 * the row by whether the case is active. The selected position lives in one field that the
 * constructor reads from the "settings" preferences. Each row click changes it, writes it back and
 * passes the clicked Case to the listener. updateList swaps the list reference and redraws every
 * row, keeping the selected position as it was. Colors come from the theme attributes lightFont, D
 * and C, and change only where these resolve in the context's theme.
 */
package chemical.applications.regression.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.util.List;

public class CasesRecyclerAdapter extends RecyclerView.Adapter<CasesRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference and not copied, so changes to the caller's list show only after a notify
     * call.
     */
    List<Case> casesList;

    private Context context;

    /**
     * -1 means nothing is selected; the constructor replaces it with the saved value, which also
     * defaults to -1.
     */
    private int selectedItemPosition = -1; // Posição do item selecionado

    public interface ZEventListener{
        void onZEvent(Case caseCurrent);
    }

    /**
     * Null until setZEventListener is called; clicks then still update and save the selection but
     * tell no one.
     */
    private ZEventListener zEventListener;

    // Método para definir o listener
    public void setZEventListener(ZEventListener listener) {
        this.zEventListener = listener;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
        notifyDataSetChanged();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public CasesRecyclerAdapter(Context context, List<Case> casesList) {
        this.context = context;
        this.casesList = casesList;
        // Reads the same key that onClick writes, so the last tapped row survives a restart; the
        // saved index is not checked against the list size.
        selectedItemPosition = context.getSharedPreferences("settings",Context.MODE_PRIVATE).getInt("selected_item_position", -1); // Recuperar a posição salva
    }

    @NonNull
    @Override
    public CasesRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.case_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CasesRecyclerAdapter.ViewHolder holder, int position) {

        ContextThemeWrapper theme = new ContextThemeWrapper(context, context.getTheme());
        TypedValue t = new TypedValue();

        // With COMPLEX_UNIT_PX the dimension passes through unchanged, so this is getDimension
        // truncated to int, e.g. 24.6 px becomes 24.
        int headerMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.header_margin), context.getResources().getDisplayMetrics());
        int marginA = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.margin_A), context.getResources().getDisplayMetrics());

        // One square icon slot, headerMargin on each side, moved in by marginA and centered; the
        // shown icon gets it and the hidden one is collapsed to 0 by 0.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(headerMargin, headerMargin);
        layoutParams.setMarginStart(marginA);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        Case caseCurrent = casesList.get(position);

        String title = caseCurrent.getCaseName();
        Integer regressionType = caseCurrent.getRegressionType();
        List<Row> rows = caseCurrent.getRows();

        holder.TV1.setText(title);
        holder.TV2.setText(getRegressionType(regressionType));
        // For example, a case with 12 rows shows the data_size string, a space and 12.
        holder.TV3.setText(context.getResources().getString(R.string.data_size)+ " " + rows.size());

        // Highlighting follows isActive, not selectedItemPosition. Each view set in one branch is
        // reset in the other, because a holder can be reused for an active case after an inactive
        // one or the reverse.
        if(caseCurrent.isActive()) {
            holder.IV1.setVisibility(View.GONE);
            holder.IV1.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            holder.IV2.setVisibility(View.VISIBLE);
            holder.IV2.setLayoutParams(layoutParams);
            // Altere a cor do texto para a cor que desejar
            if (context != null && context.getTheme().resolveAttribute(R.attr.lightFont, t, true)) {
                ColorStateList colorTextSelected = ColorStateList.valueOf(t.data);
                holder.TV1.setTextColor(colorTextSelected);
                holder.TV2.setTextColor(colorTextSelected);
                holder.TV3.setTextColor(colorTextSelected);
                holder.IV1.setImageTintList(colorTextSelected);
                holder.IV2.setImageTintList(colorTextSelected);
                holder.IV3.setImageTintList(colorTextSelected);
            }
            if (context != null && context.getTheme().resolveAttribute(R.attr.D, t, true)) {
                ColorStateList colorBg = ColorStateList.valueOf(t.data);
                holder.LL1.setBackgroundTintList(colorBg);
            }
        } else {
            holder.IV1.setVisibility(View.VISIBLE);
            holder.IV1.setLayoutParams(layoutParams);
            holder.IV2.setVisibility(View.GONE);
            holder.IV2.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            VectorDrawableCompat.create(context.getResources(), R.drawable.folder_24px, theme.getTheme());
            if (context != null && context.getTheme().resolveAttribute(R.attr.C, t, true)) {
                ColorStateList colorTextSelected = ColorStateList.valueOf(t.data);
                holder.TV1.setTextColor(colorTextSelected);
                holder.TV2.setTextColor(colorTextSelected);
                holder.TV3.setTextColor(colorTextSelected);
                holder.IV1.setImageTintList(colorTextSelected);
                holder.IV2.setImageTintList(colorTextSelected);
                holder.IV3.setImageTintList(colorTextSelected);
            }

            // Null clears the background tint that the active branch may have left on a reused
            // row.
            holder.LL1.setBackgroundTintList(null);
        }
    }

    @Override
    public int getItemCount() {
        return casesList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout LL1;
        TextView TV1;
        TextView TV2;
        TextView TV3;
        ImageView IV1;
        ImageView IV2;
        ImageView IV3;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            LL1 = itemView.findViewById(R.id.LL1);
            TV1 = itemView.findViewById(R.id.TV1);
            TV2 = itemView.findViewById(R.id.TV2);
            TV3 = itemView.findViewById(R.id.TV3);
            IV1 = itemView.findViewById(R.id.IV1);
            IV2 = itemView.findViewById(R.id.IV2);
            IV3 = itemView.findViewById(R.id.IV3);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row with no position yet (the list was just replaced) does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // With row 2 selected and row 5 tapped, last is 2 and selected becomes 5, rows 2 and 5
            // are rebound, and 5 is saved.
            int lastSelectedItemPosition = selectedItemPosition;
            // Desmarcar o item anterior
            selectedItemPosition = getAdapterPosition();
            notifyItemChanged(lastSelectedItemPosition);
            // Marcar o novo item
            notifyItemChanged(selectedItemPosition);

            // Salvar o item selecionado em SharedPreferences
            SharedPreferences preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("selected_item_position", selectedItemPosition);
            // apply writes in the background, so the click does not wait for storage.
            editor.apply();

            if (zEventListener != null) {
                Case caseCurrent = casesList.get(getAdapterPosition());
                zEventListener.onZEvent(caseCurrent);
            }
        }
    }

    /**
     * The selection index is kept, so it may now point to a different case or past the end of the
     * new list.
     */
    public void updateList(List<Case> casesList) {
        this.casesList = casesList;
        notifyDataSetChanged();
    }

    /**
     * Type 0 gives the linear label and any other value the exponential one; a null type throws
     * when unboxed.
     */
    private String getRegressionType(Integer itemRegressionType) {

        int regressionType = itemRegressionType;

        if (regressionType == 0) {
            return context.getResources().getString(R.string.linear_regression);
        } else {
            return context.getResources().getString(R.string.exponential_regression);
        }
    }
}
