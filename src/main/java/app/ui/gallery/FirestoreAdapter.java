/*
 * Keeps a RecyclerView list in step with a Firestore query. setQuery drops any old registration,
 * clears the list and registers this adapter as the query's snapshot listener. Each snapshot's
 * document changes are applied to snapshots by index and reported with the matching notify call.
 * After that, the full document list goes to the FirestoreListener. Errors are logged, recorded in
 * Crashlytics and passed to the listener instead. Subclasses supply the view holders and view
 * types.
 */
package app.ui.gallery;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public abstract class FirestoreAdapter<C, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements EventListener<QuerySnapshot> {

        /**
         * When null, startListening registers nothing.
         */
        public Query query;
        /**
         * Non-null while a snapshot listener is registered; startListening registers only when
         * this is null, so repeated calls never add a second listener.
         */
        public ListenerRegistration registration;
        /**
         * Models converted with modelClass. The old and new indexes of each DocumentChange are
         * used directly as positions here, so this list must match the query's result order for
         * them to line up.
         */
        public ArrayList<Object> snapshots = new ArrayList<>();
        public boolean listening = false;
        public final FirestoreListener listener;
        /**
         * Target type for toObject in every added or modified document.
         */
        public Class<C> modelClass;

        public FirestoreAdapter(Class<C> modelClass, FirestoreListener listener) {
            this.listener = listener;
            this.modelClass = modelClass;
        }

        @Override
        public void onEvent(QuerySnapshot value, FirebaseFirestoreException error) {

            // Handle error
            if (error != null) {
                Log.w("FirestoreAdapter", "onEvent:error", error);
                FirebaseCrashlytics.getInstance().recordException(error);
                this.listener.onError(error);
                Log.w("FirestoreAdapter", "onError", error);
            } else {

                // Dispatch the event
                Log.d("FirestoreAdapter", "onEvent:numChanges:" + value.getDocumentChanges().size());
                // Firestore gives each change's indexes as if the earlier changes in the list were
                // already applied, so they must be applied in this order, one by one.
                for (DocumentChange change : value.getDocumentChanges()) {
                    switch (change.getType()) {
                        case ADDED:
                            // toObject maps the document's fields onto a new modelClass instance
                            // through its no-argument constructor.
                            Object snapshotNew = change.getDocument().toObject(modelClass);
                            // Inserting at the new index shifts later items up by one, matching
                            // notifyItemInserted.
                            this.snapshots.add(change.getNewIndex(), snapshotNew);
                            notifyItemInserted(change.getNewIndex());
                            break;
                        case REMOVED:
                            // remove(int) removes by position, not by object.
                            this.snapshots.remove(change.getOldIndex());
                            notifyItemRemoved(change.getOldIndex());
                            break;
                        case MODIFIED:
                            // Same position: replace in place. Otherwise remove at change.getOldIndex(), then
                            // insert at change.getNewIndex(), reported as a single move.
                            if (change.getOldIndex() == change.getNewIndex()) {
                                // Modified with same position in list, so things are easy
                                Object snapshotMod = change.getDocument().toObject(modelClass);
                                this.snapshots.set(change.getOldIndex(), snapshotMod);
                                notifyItemChanged(change.getOldIndex());

                            } else {
                                // Changed and moved:
                                this.snapshots.remove(change.getOldIndex());
                                Object snapshotChg = change.getDocument().toObject(modelClass);
                                this.snapshots.add(change.getNewIndex(), snapshotChg);
                                // A move of 4 to 1 removes index 4 and inserts at 1, and a single
                                // move notification tells RecyclerView to animate that reorder.
                                notifyItemMoved(change.getOldIndex(), change.getNewIndex());
                            }
                            break;
                    }
                }
                // Handle document events
                this.listener.onDocumentsLoaded(value.getDocuments(), modelClass);
            }
        }

        public void setQuery(Query query) {
            // startListening and stopListening return at once while listening is true, so it is
            // cleared first to let both run.
            this.listening = false;
            // Removes the old registration and empties the list before the new query is stored.
            this.stopListening();
            this.snapshots.clear();
            this.query = query;
            // Start listening
            this.startListening();
            // The list is empty at this point; rows appear only when the first snapshot arrives
            // through onEvent.
            notifyDataSetChanged();
        }

        /**
         * True while settleAfterLayout asks a view type again: the subclasses' ad placement may
         * then change snapshots, since no layout pass is running.
         */
        public boolean settling = false;

        /**
         * RecyclerView asks view types inside its layout pass, where snapshots must not change
         * unseen. This asks the type of position again once the pass is over, lets the ad placement
         * change the list there, and redraws it.
         */
        public void settleAfterLayout(final int position) {
            // A posted Runnable runs on the main thread after the current message, so after the
            // layout pass in progress.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The list may have shrunk before this runs, for example from 10 items to 3
                    // with position 5, and then nothing is done.
                    if (position < snapshots.size()) {
                        settling = true;
                        // The return value is discarded; the call is made so that a subclass,
                        // seeing settling true, may change snapshots.
                        getItemViewType(position);
                        settling = false;
                        // A full refresh follows, because the subclass may have inserted or
                        // removed items anywhere.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public Object getSnapshot(int index) {
            // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
            return this.snapshots.get(index);
        }

        @Override
        public int getItemCount() {
            return snapshots.size();
        }

        public void startListening() {
            if (this.listening)
                return;

            if (this.query != null && this.registration == null) {
                // The adapter itself is the EventListener, so every snapshot and error ends up in
                // onEvent.
                this.registration = query.addSnapshotListener(this);
            }
        }

        public void stopListening() {
            if (this.listening)
                return;

            if (this.registration != null) {
                this.registration.remove();
                this.registration = null;
            }

            // The list is cleared and redrawn even when no registration existed.
            this.snapshots.clear();
            notifyDataSetChanged();
        }


    }
