/*
 * Binds contact rows to a RecyclerView and narrows them by name. Both lists start as the same
 * list. Rows are counted and bound only from filteredContacts, while the filter always searches
 * the full contacts list, so each query starts from every contact rather than from the last
 * result. swapContacts points both lists at the new one, which drops any filter in force. A tap on
 * a row's lock icon flips that contact's flag, writes it through the contacts DAO on the main
 * thread and rebinds just that row.
 */
package com.example.ark.access.Adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ark.access.Database.AppDatabase;
import com.example.ark.access.Database.Contacts;
import com.example.ark.access.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per contact: its avatar, name, number and lock icon. A tap on the lock icon locks or
 * unlocks the contact in the database.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements Filterable {

    /**
     * The full list; only the constructor and swapContacts replace it.
     */
    private List<Contacts> contacts;
    /**
     * The rows on show, which stay the same list as contacts until a filter publishes its result.
     */
    private List<Contacts> filteredContacts;
    private Context context;

    public MyAdapter(List<Contacts> contacts, Context context) {
        this.contacts = contacts;
        this.filteredContacts = contacts;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // still passed so the row's layout params resolve against it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.contact_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Contacts contact = filteredContacts.get(position);
        holder.name.setText(contact.getName());
        holder.number.setText(contact.getNumber());
        String name = contact.getName();
        // The avatar shows the upper-cased first letter, so "bob" shows "B". A null or empty name
        // gives a blank avatar instead of a substring exception.
        holder.avatar.setText(name == null || name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
        // A fresh oval on each bind, filled with the contact's stored colour int.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(contact.getColor());
        holder.avatar.setBackground(circle);
        holder.isLocked.setImageResource(contact.getLocked() ? R.drawable.locked : R.drawable.unlocked);
        // The listener is set again on each bind and closes over this bind's contact, so a
        // recycled row toggles the contact it now shows.
        holder.isLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped on the object the list holds, so the rebind below reads the
                // new icon state without reloading the list.
                contact.setLocked(!contact.getLocked());
                AppDatabase.getAppDatabase(context).contactsDao().update(contact);
                // getAdapterPosition rather than the bind's position, since the row may have moved
                // after this bind.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    public void swapContacts(List<Contacts> contacts) {
        this.contacts = contacts;
        this.filteredContacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Query and names are both lower-cased, so "an" matches "Anna". A null or empty
                // query keeps every contact that has a name, and a contact with a null name never
                // matches.
                String query = constraint == null ? "" : constraint.toString().toLowerCase();
                List<Contacts> result = new ArrayList<>();
                for (Contacts contact : contacts) {
                    if (contact.getName() != null && contact.getName().toLowerCase().contains(query))
                        result.add(contact);
                }
                FilterResults results = new FilterResults();
                results.values = result;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of Contacts.
                filteredContacts = (List<Contacts>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView avatar, name, number;
        ImageView isLocked;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            number = itemView.findViewById(R.id.number);
            isLocked = itemView.findViewById(R.id.icon_isLocked);
        }
    }
}
