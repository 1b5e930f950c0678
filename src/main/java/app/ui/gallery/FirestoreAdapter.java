package app.ui.gallery;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * Mirrors a query's results in snapshots, applying each change event to the list along with the
 * matching RecyclerView notification.
 */
public abstract class FirestoreAdapter<C, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements d.e.e.u.l_2 {

        public d.e.e.u.w query;
        public d.e.e.u.t registration;
        public ArrayList<Object> snapshots = new ArrayList<>();
        /**
         * While true, startListening and stopListening both return early. setQuery clears it first
         * so both of them run.
         */
        public boolean listening = false;
        public final FirestoreListener listener;
        public Class<C> modelClass;

        public FirestoreAdapter(Class<C> modelClass, FirestoreListener listener) {
            this.listener = listener;
            this.modelClass = modelClass;
        }

        /**
         * On error, snapshots is left as it is. The error is logged and reported, then handed to
         * the listener.
         */
        @Override
        public void a(Object snapshot, FirebaseFirestoreException error) {
            d.e.e.u.y value = (d.e.e.u.y) snapshot;

            // Handle error
            if (error != null) {
                Log.w("FirestoreAdapter", "onEvent:error", error);
                d.e.e.o.i_2.a().c(error);
                this.listener.onError(error);
                Log.w("FirestoreAdapter", "onError", error);
            } else {

                // Dispatch the event
                Log.d("FirestoreAdapter", "onEvent:numChanges:" + value.b().size());
                // Changes are applied in the order delivered, so each position is read against the
                // list as already updated by earlier changes.
                for (d.e.e.u.h_2 change : value.b()) {
                    switch (change.a) {
                        case ADDED:
                            Object snapshotNew = change.b.c(modelClass);
                            this.snapshots.add(change.d, snapshotNew);
                            notifyItemInserted(change.d);
                            break;
                        case REMOVED:
                            this.snapshots.remove(change.c);
                            notifyItemRemoved(change.c);
                            break;
                        case MODIFIED:
                            // Same position: replace in place. Otherwise remove at change.c, then
                            // insert at change.d, reported as a single move.
                            if (change.c == change.d) {
                                // Modified with same position in list, so things are easy
                                Object snapshotMod = change.b.c(modelClass);
                                this.snapshots.set(change.c, snapshotMod);
                                notifyItemChanged(change.c);

                            } else {
                                // Changed and moved:
                                this.snapshots.remove(change.c);
                                Object snapshotChg = change.b.c(modelClass);
                                this.snapshots.add(change.d, snapshotChg);
                                notifyItemMoved(change.c, change.d);
                            }
                            break;
                    }
                }
                // Handle document events
                this.listener.onDocumentsLoaded(value.c(), modelClass);
            }
        }

        /**
         * Order matters: the old registration is removed and the list cleared before the new query
         * starts listening.
         */
        public void setQuery(d.e.e.u.w query) {
            this.listening = false;
            this.stopListening();
            this.snapshots.clear();
            this.query = query;
            // Start listening
            this.startListening();
            notifyDataSetChanged();
        }

        public Object getSnapshot(int index) {
            return this.snapshots.get(index);
        }

        @Override
        public int getItemCount() {
            return snapshots.size();
        }

        public void startListening() {
            if (this.listening)
                return;

            // Registers only when a query is set and none is active, so repeated calls never add a
            // second listener.
            if (this.query != null && this.registration == null) {
                Executor executor = d.e.e.u.n0.q.a;
                d.d.c0.m.d_2.z(executor, "Provided executor must not be null.");
                d.d.c0.m.d_2.z(this, "Provided EventListener must not be null.");
                d.e.e.u.i0.x.a_2 options = new d.e.e.u.i0.x.a_2();
                options.a = false;
                options.b = false;
                options.c = false;
                this.registration = query.a(executor, options, null, this);
            }
        }

        public void stopListening() {
            if (this.listening)
                return;

            if (this.registration != null) {
                this.registration.remove();
                // Nulled so a later startListening can register again.
                this.registration = null;
            }

            this.snapshots.clear();
            notifyDataSetChanged();
        }


    }
