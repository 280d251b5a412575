/*
 * Lists Result entries as rows that show a property label and its result text, and passes a tapped
 * row's Result to an optional listener. updateList swaps the list reference and redraws all rows.
 * Three helpers map integer codes to short prefix strings for values. In these helpers a
 * controlType of 0 selects the T branch and any other value the P branch.
 */
package chemical.applications.regression.analysis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ResultsRecyclerAdapter extends RecyclerView.Adapter<ResultsRecyclerAdapter.ViewHolder> {

    /**
     * Kept by reference, so changes to it appear only after a notify call.
     */
    List<Result> resultsList;

    private Context context;

    public interface ZEventListener{
        void onZEvent(Result result);
    }

    private ZEventListener zEventListener;

    // Método para definir o listener
    public void setZEventListener(ZEventListener listener) {
        this.zEventListener = listener;
    }

    public ResultsRecyclerAdapter(Context context, List<Result> resultsList) {
        this.context = context;
        this.resultsList = resultsList;
    }

    @NonNull
    @Override
    public ResultsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.result, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ResultsRecyclerAdapter.ViewHolder holder, int position) {

        Result result = resultsList.get(position);
        holder.TV1.setText(result.getProperty());
        holder.TV2.setText(result.getResult());
    }

    @Override
    public int getItemCount() {
        return resultsList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView TV1;
        TextView TV2;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // TV1 and TV2 come from the V1 and V2 ids of the result layout; binding puts the
            // property in TV1 and the result in TV2.
            TV1 = itemView.findViewById(R.id.V1);
            TV2 = itemView.findViewById(R.id.V2);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // When no listener is set, or the row has no position yet (the list was just
            // replaced), clicks do nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (zEventListener != null) {
                Result result = resultsList.get(getAdapterPosition());
                zEventListener.onZEvent(result);
            }
        }
    }

    /**
     * Every row is rebound because the new list may differ in both size and content.
     */
    public void updateList(List<Result> resultsList) {
        this.resultsList = resultsList;
        notifyDataSetChanged();
    }

    /**
     * Code 0 gives "T: " and any other code gives "P: ".
     */
    private String getV1Symbol(int controlType) {
        if (controlType == 0) {
            return "T: ";
        } else {
            return "P: ";
        }
    }

    /**
     * Property 0 gives whichever of P and T is not the control, and codes 1 to 5 map to x, v, h, s
     * and u in both branches. Codes outside 0 to 5 fall through both switches to an empty prefix.
     * For example, (1, 0) gives "T: ", (0, 3) gives "h: " and (0, 9) gives "".
     */
    public String getV2Symbol(int controlType, int propertyType) {
        if(controlType == 0) { // T
            switch (propertyType) {
                case 0:
                    return "P: ";
                case 1:
                    return "x: ";
                case 2:
                    return "v: ";
                case 3:
                    return "h: ";
                case 4:
                    return "s: ";
                case 5:
                    return "u: ";
            }
        } else { // P
            switch (propertyType) {
                case 0:
                    return "T: ";
                case 1:
                    return "x: ";
                case 2:
                    return "v: ";
                case 3:
                    return "h: ";
                case 4:
                    return "s: ";
                case 5:
                    return "u: ";
            }
        }
        return "";
    }

    /**
     * Adds " g" after a value only when isVapor is true; otherwise nothing is added.
     */
    private String getGPSymbol(boolean isVapor) {
        if (isVapor) {
            return " g";
        } else {
            return "";
        }
    }
}
