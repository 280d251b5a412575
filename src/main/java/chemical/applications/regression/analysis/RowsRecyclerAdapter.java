/*
 * Shows a list of Row objects as an id label with editable X and Y fields, writes each edit back
 * into the Row it was bound to, and reports edits, focus and row clicks to one optional
 * ZEventListener. onBindViewHolder attaches the field listeners for each bound row. The adapter
 * keeps the focused and selected positions as shared state that binding and clicks read and
 * update. A left swipe passed to onSwiped removes a row, and updateList replaces the whole backing
 * list.
 */
package chemical.applications.regression.analysis;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RowsRecyclerAdapter extends RecyclerView.Adapter<RowsRecyclerAdapter.ViewHolder> {


    /**
     * Held by reference as given, so field edits and swipes change the caller's list and Row
     * objects.
     */
    List<Row> rowsList;
    private Context context;

    /**
     * Position of the row whose X field last gained focus, or -1 when none; binding asks that row
     * to take focus again.
     */
    private int focusedItemPosition  = -1;

    /**
     * Position of the last clicked row, -1 until the first click.
     */
    private int selectedItemPosition = -1;
    private ZEventListener zEventListener;


    public RowsRecyclerAdapter(Context context, List<Row> rowsList) {
        this.context = context;
        this.rowsList = rowsList;
    }

    public void setZEventListener(ZEventListener zEventListener) {
        this.zEventListener = zEventListener;
    }

    @Override
    public RowsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_input_data, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RowsRecyclerAdapter.ViewHolder holder, int position) {
        // Each bind adds new text watchers and does not remove old ones, so holders are kept out
        // of recycling; a reused holder would also carry watchers that write into an earlier row.
        holder.setIsRecyclable(false);


        Row row = rowsList.get(position);


        String id = Integer.toString(row.getId());
        String X = row.getX();
        String Y = row.getY();


        // The values are loaded before this bind's watchers are attached, so filling the fields
        // does not trigger onInputValueUpdated.
        holder.Id.setText(id);
        holder.X.setText(X);
        holder.Y.setText(Y);

        holder.X.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The whole field text is copied into the row on every change, so the Row
                        // matches the screen before the listener is notified.
                        row.setX(String.valueOf(holder.X.getText()));
                        if (zEventListener != null) zEventListener.onInputValueUpdated();
                    }
                }

        );

        holder.X.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            // Only X focus records the position; Y focus is forwarded to the
                            // listener but not remembered.
                            focusedItemPosition = position;
                            if (zEventListener != null) zEventListener.onFocusOn(holder.X);
                        }
                    }
                });

        holder.X.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (zEventListener != null) zEventListener.onFocusOn(holder.X);

                    }
                });


        holder.Y.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        row.setY(String.valueOf(holder.Y.getText()));
                        if (zEventListener != null) zEventListener.onInputValueUpdated();
                    }
                }

        );

        holder.Y.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && zEventListener != null) {
                            zEventListener.onFocusOn(holder.Y);

                        }
                    }
                });

        holder.Y.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (zEventListener != null) zEventListener.onFocusOn(holder.Y);
                    }
                });

        // When the focused row is bound again, for example after updateList, its item view
        // requests focus so focus stays on that row.
        if (focusedItemPosition == position) holder.itemView.requestFocus();

    }

    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {


        // The position is read when the swipe happens because earlier removals shift later rows.
        int position = viewHolder.getAdapterPosition();

        switch (direction) {

            // Only a left swipe removes the row; any other direction leaves the list unchanged.
            case ItemTouchHelper.LEFT:
                rowsList.remove(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return rowsList.size();
    }

    public void updateList(List<Row> list) {
        rowsList = list;
        // The focused row gets an extra refresh only if its position still fits the new list; with
        // focus at 5 and a new list of 3 rows, the extra refresh is skipped.
        notifyDataSetChanged();
        if (focusedItemPosition >= 0 && focusedItemPosition < rowsList.size())
            notifyItemChanged(focusedItemPosition);
    }

    private String getV1Symbol(Boolean isns) {
        if (isns) return "T:";
        else
            return "P:";
    }

    private String getGPSymbol(boolean b) {
        if (b) return " g";
        else
            return "";
    }

    @Override
    public long getItemId(int position) {
        // The position serves as both the item id and the view type, so every position has its own
        // view type.
        return position;
    }


    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Callbacks from the adapter; the shown code calls only onClickRow, onFocusOn and
     * onInputValueUpdated.
     */
    public interface ZEventListener {
        void onClickRow(Row at);

        void onFocusOn(EditText Id);

        void onFocusOff();

        void onInputValueUpdated();

        void onOutputValueUpdated(Double value);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView Id;
        EditText X;
        EditText Y;

        TextView label;


        public ViewHolder(View itemView) {
            super(itemView);

            Id = itemView.findViewById(R.id.id);
            X = itemView.findViewById(R.id.X);
            Y = itemView.findViewById(R.id.Y);
            label = itemView.findViewById(R.id.a);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A row with no position yet (the list was just replaced) does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The previous selection is saved so that both the old row and the new row are
            // redrawn.
            int oldSelectedItemPosition = selectedItemPosition;
            selectedItemPosition = getAdapterPosition();
            notifyItemChanged(oldSelectedItemPosition);
            notifyItemChanged(selectedItemPosition);
            if (zEventListener != null)
                zEventListener.onClickRow(rowsList.get(getAdapterPosition()));
        }
    }
}
