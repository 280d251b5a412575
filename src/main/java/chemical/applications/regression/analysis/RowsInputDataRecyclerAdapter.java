package chemical.applications.regression.analysis;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RowsInputDataRecyclerAdapter extends RecyclerView.Adapter<RowsInputDataRecyclerAdapter.ViewHolder> {

    List<Row> rowsList;

    private Context context;

    /**
     * -1 means no row has been clicked.
     */
    private int selectedItemPosition = -1; // Posição do item selecionado

    /**
     * -1 means no field has been focused since the adapter was created.
     */
    private int focusedItemPosition = -1;

    /**
     * Callbacks to the host. Every call is skipped while no listener is set.
     */
    public interface customListener {
        void onFocusOn(EditText editText); // Método chamado quando foca
        void onFocusOff(); // Método chamado quando perde o foco
        void onOutputValueUpdated(Double value); // Método chamado quando o outputValue é atualizado
        void onClickRow(Row row); // Método chamado quando o item é clicado
        void onInputValueUpdated(); // Método chamado quando o inputValue é atualizado
    }

    private customListener customListener;

    public void setCustomListener(customListener customListener) {
        this.customListener = customListener;
    }

    public RowsInputDataRecyclerAdapter(Context context, List<Row> rowsList) {
        this.context = context;
        this.rowsList = rowsList;
    }

    @NonNull
    @Override
    public RowsInputDataRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_input_data, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RowsInputDataRecyclerAdapter.ViewHolder holder, int position) {

        Row rowItem = rowsList.get(position);

        String Id = Integer.toString(rowItem.getId());
        String X = rowItem.getX();
        String Y = rowItem.getY();

        // The watchers of an earlier bind of this holder are removed first, and the texts are set
        // before this bind adds its own, so no watcher fires for them.
        holder.X.removeTextChangedListener(holder.xWatcher);
        holder.Y.removeTextChangedListener(holder.yWatcher);
        holder.Id.setText(Id);
        holder.X.setText(X);
        holder.Y.setText(Y);

        holder.X.addTextChangedListener(holder.xWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Writes the field's full text back into the Row, so the list itself holds the user's
            // edits.
            @Override
            public void afterTextChanged(Editable s) {
                // Atualiza o inputValue
                rowItem.setX(String.valueOf(holder.X.getText()));

                // Chame o método de atualização da interface
                if (customListener != null) {
                    customListener.onInputValueUpdated();
                }
            }
        });
        holder.X.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // O EditText ganhou o foco
                    focusedItemPosition = position;
                    if (customListener != null) {
                        customListener.onFocusOn(holder.X);
                    }
                }
            }
        });

        holder.Y.addTextChangedListener(holder.yWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Atualiza o inputValue
                rowItem.setY(String.valueOf(holder.Y.getText()));

                // Chame o método de atualização da interface
                if (customListener != null) {
                    customListener.onInputValueUpdated();
                }
            }
        });
        holder.Y.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // O EditText ganhou o foco
                    focusedItemPosition = position;
                    if (customListener != null) {
                        customListener.onFocusOn(holder.Y);
                    }
                }
            }
        });

        // Focus always goes back to X, even when Y held it before.
        if (focusedItemPosition == position) {
            // O foco estava nesta posição, atribuir o foco novamente
            holder.X.requestFocus();
        }
    }

    /**
     * Only a left swipe removes the row. Any other direction leaves the list unchanged.
     */
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();

        switch (direction) {
            case ItemTouchHelper.LEFT:
                rowsList.remove(position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return rowsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView Id;
        EditText X;
        EditText Y;
        TextView label;
        TextWatcher xWatcher;
        TextWatcher yWatcher;

        public ViewHolder(@NonNull View itemView) {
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
            // Same selection handling as the cases list, but not saved.
            int lastSelectedItemPosition = selectedItemPosition;
            // Desmarcar o item anterior
            selectedItemPosition = getAdapterPosition();
            notifyItemChanged(lastSelectedItemPosition);
            // Marcar o novo item
            notifyItemChanged(selectedItemPosition);

            if (customListener != null) {
                Row row = rowsList.get(getAdapterPosition());
                customListener.onClickRow(row);
            }
        }

    }

    /**
     * After the full refresh, the focused row is notified again only if its index still fits the
     * new list.
     */
    public void updateList(List<Row> rowsList) {
        this.rowsList = rowsList;
        notifyDataSetChanged();
        if (focusedItemPosition >= 0 && focusedItemPosition < this.rowsList.size()) {
            notifyItemChanged(focusedItemPosition);
        }
    }

    /**
     * The id equals the position, so it follows the slot rather than the row's data.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
