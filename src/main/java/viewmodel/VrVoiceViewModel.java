/*
 * Holds one voice-dialogue session for the voice screen. It wraps VoiceRecognizer or launches the
 * system recognizer, parses what was heard with CommandParser, and runs POI searches through
 * SearchEngine, keeping the results with a selected index and target. nextStep picks what to show
 * from that state and publishes it twice. uiState keeps the latest value for display, and uiEvent
 * delivers each step once to its collectors. Chosen targets are written to the search history.
 */
package viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.tortafen.R;
import com.tortafen.db.AllHistoryDBAdapter;
import com.tortafen.db.helper.AllHistoryHelper;
import com.tortafen.model.FavItemN3;
import com.tortafen.model.ListItem;
import com.tortafen.n5.VRUtils;
import com.tortafen.navi.SearchEngine;
import com.tortafen.vr.NdbResultConverter;

import java.util.ArrayList;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;
import kr.co.citus.engine.struct.NDB_RESULT;
import speech.CommandParser;
import speech.VoiceRecognizer;

/**
 * The voice screen's session: the recognizer, the spoken query and its search results, and the
 * step the dialogue is at. uiState holds what the screen shows; uiEvent carries each step once,
 * for the screen to speak.
 */
public class VrVoiceViewModel extends AndroidViewModel {

    public enum VrVoiceUiMode { NORMAL, SEARCH, SELECT }

    public enum TargetMode { Normal, HOME, OFFICE }

    public abstract static class VrVoiceState {

        public static class Message extends VrVoiceState {
            public final String title;
            public final String subtitle;

            Message(String title, String subtitle) {
                this.title = title;
                this.subtitle = subtitle;
            }
        }

        public static class SearchList extends VrVoiceState {
            public final ArrayList<ListItem> items;
            public final int selectedIndex;

            SearchList(ArrayList<ListItem> items, int selectedIndex) {
                this.items = items;
                this.selectedIndex = selectedIndex;
            }
        }

        public static class EditRoute extends VrVoiceState {
            public final boolean hasDestination;

            EditRoute(boolean hasDestination) {
                this.hasDestination = hasDestination;
            }
        }

        public static class NoResult extends VrVoiceState {
        }
    }

    public abstract static class SelectedTarget {

        public static class Favorite extends SelectedTarget {
            public final FavItemN3 item;

            Favorite(FavItemN3 item) {
                this.item = item;
            }
        }

        public static class SearchResult extends SelectedTarget {
            public final NDB_RESULT result;

            SearchResult(NDB_RESULT result) {
                this.result = result;
            }
        }
    }

    /** Failed listening attempts, on the voice engine's counter that its hints read. */
    public static class RetryCounter {
        /**
         * All three calls go to static VRUtils.Counter methods, so the count outlives this view
         * model and is shared by every instance.
         */
        public boolean isExceeded() {
            return VRUtils.Counter.isMax();
        }

        public void increase() {
            VRUtils.Counter.addCount();
        }

        public void reset() {
            VRUtils.Counter.resetCount();
        }
    }

    public static class Factory implements ViewModelProvider.Factory {
        private final Application mApplication;

        public Factory(Application application) {
            mApplication = application;
        }

        @SuppressWarnings("unchecked")
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            // Returns a new VrVoiceViewModel for whatever class is requested; because of the
            // unchecked cast, it should only be asked for VrVoiceViewModel.
            return (T) new VrVoiceViewModel(mApplication);
        }
    }

    private static final int SEARCH_COUNT = 10;
    /**
     * The request code passed with the recognizer intent; the activity's onActivityResult receives
     * it back to recognize this result.
     */
    private static final int REQUEST_SYSTEM_RECOGNIZER = 199;

    private final RetryCounter mRetryCounter = new RetryCounter();
    private final MutableLiveData<VrVoiceState> mUiState = new MutableLiveData<VrVoiceState>();
    /**
     * No replay and a 16-slot extra buffer: steps emitted while no collector is active are not
     * kept, and when collectors lag by more than 16 steps, tryEmit in nextStep returns false and
     * that step is lost.
     */
    private final MutableSharedFlow<VrVoiceState> mUiEvent = SharedFlowKt.MutableSharedFlow(0, 16, BufferOverflow.SUSPEND);
    private final VoiceRecognizer mRecognizer = new VoiceRecognizer();
    private final AllHistoryHelper<AllHistoryDBAdapter> mHistoryHelper;

    /**
     * mSelectedIndex points into this list, and mSelectedTarget wraps the entry at that index, or
     * is null when the list is empty.
     */
    private ArrayList<NDB_RESULT> mResults = new ArrayList<NDB_RESULT>();
    private int mSelectedIndex;
    private SelectedTarget mSelectedTarget;
    private TargetMode mTargetMode = TargetMode.Normal;
    /**
     * mEditingRoute switches nextStep to the route-edit step; mDestOnly is only passed into that
     * state as hasDestination.
     */
    private boolean mEditingRoute;
    private boolean mDestOnly;
    private String mTitle;
    private String mLastQuery = "";
    private String mPendingResult = "";

    public VrVoiceViewModel(Application application) {
        super(application);
        mTitle = application.getString(R.string.vr_main_title);
        mHistoryHelper = new AllHistoryHelper<AllHistoryDBAdapter>(application, new AllHistoryDBAdapter(application));
    }

    public RetryCounter getRetryCounter() {
        return mRetryCounter;
    }

    public LiveData<VrVoiceState> getUiState() {
        return mUiState;
    }

    public SharedFlow<VrVoiceState> getUiEvent() {
        return mUiEvent;
    }

    public String getGreeting() {
        return getApplication().getString(R.string.vr_main_speak_target);
    }

    public String getLastQuery() {
        return mLastQuery;
    }

    public String getPendingResult() {
        return mPendingResult;
    }

    public void setPendingResult(String result) {
        mPendingResult = result;
    }

    public TargetMode getTargetMode() {
        return mTargetMode;
    }

    public void setTargetMode(TargetMode mode) {
        mTargetMode = mode;
    }

    public SelectedTarget getSelectedTarget() {
        return mSelectedTarget;
    }

    // ---- recognizer ----

    public void setRecognizerListener(VoiceRecognizer.Listener listener) {
        mRecognizer.setListener(listener);
    }

    public void startRecognizer() {
        mRecognizer.start(getApplication());
    }

    public void stopRecognizer() {
        mRecognizer.stop();
    }

    /**
     * The system activity's answer goes to the activity's onActivityResult with
     * REQUEST_SYSTEM_RECOGNIZER, not to this view model; recognition uses the free-form model and
     * the zh-TW locale.
     */
    public void startSystemRecognizer(Activity activity) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-TW");
        activity.startActivityForResult(intent, REQUEST_SYSTEM_RECOGNIZER);
    }

    public CommandParser.Result parseCommand(String response) {
        // Stored before parsing, so getLastQuery returns the raw sentence even when it parses as
        // Unsupported.
        mLastQuery = response;
        return CommandParser.parse(response);
    }

    // ---- the dialogue ----

    public void showPrompt(String title, String message) {
        // LiveData.setValue must run on the main thread, as with every uiState update here; a
        // prompt is shown but not emitted on uiEvent.
        mUiState.setValue(new VrVoiceState.Message(title, message));
    }

    public void setTitle(String title, String subtitle) {
        mTitle = title;
        mUiState.setValue(new VrVoiceState.Message(title, subtitle));
    }

    /** Opens a listening turn at the step the dialogue is at. */
    public void startSession() {
        nextStep();
    }

    /** Route editing, then the results to choose from, else a new question where to go. */
    public void nextStep() {
        VrVoiceState state;
        if (mEditingRoute) {
            state = new VrVoiceState.EditRoute(mDestOnly);
        } else if (!mResults.isEmpty()) {
            // Results are converted to list items again on each step, with mSelectedIndex marking
            // the one on offer.
            state = new VrVoiceState.SearchList(NdbResultConverter.getListItemOfPoi(mResults), mSelectedIndex);
        } else {
            state = new VrVoiceState.Message(mTitle, "");
        }
        // The state is set for display and also emitted once on uiEvent, so the screen speaks each
        // step once even when uiState is observed again.
        mUiState.setValue(state);
        mUiEvent.tryEmit(state);
    }

    /**
     * Clears the results, selection, target mode and route-edit flags; the title, last query and
     * pending result survive, and nothing is published until the next step.
     */
    public void reset() {
        mResults = new ArrayList<NDB_RESULT>();
        mSelectedIndex = 0;
        mSelectedTarget = null;
        mTargetMode = TargetMode.Normal;
        mEditingRoute = false;
        mDestOnly = false;
    }

    /** The route already has targets: the next step offers to edit it. */
    public void setDestOnly(boolean destOnly) {
        mDestOnly = destOnly;
        mEditingRoute = true;
    }

    public boolean canEditRoute() {
        return mEditingRoute;
    }

    public void search(String keyword, int[] kinds) {
        // The keyword is upper-cased before the engine search, so a null keyword throws here; a
        // null engine answer counts as no result.
        ArrayList<NDB_RESULT> results = SearchEngine.TotalSearch.getTotalPOIItem(keyword.toUpperCase(), SEARCH_COUNT, -1, kinds);
        mResults = results == null ? new ArrayList<NDB_RESULT>() : results;
        mSelectedIndex = 0;
        mSelectedTarget = mResults.isEmpty() ? null : new SelectedTarget.SearchResult(mResults.get(0));
        mEditingRoute = false;
        // Without a result, only NoResult is set on uiState: nothing is emitted on uiEvent and no
        // step runs. With results, route editing has just ended, so nextStep shows the list.
        if (mResults.isEmpty()) {
            mUiState.setValue(new VrVoiceState.NoResult());
            return;
        }
        nextStep();
    }

    public void searchNearby(String keyword) {
        // Searches every kind, the same call that searchAlongRoute makes.
        search(keyword, null);
    }

    public void searchAlongRoute(String keyword) {
        search(keyword, null);
    }

    public boolean hasResult() {
        return !mResults.isEmpty();
    }

    public boolean hasMultipleResults() {
        return mResults.size() > 1;
    }

    /** Name of the chosen result; throws IndexOutOfBoundsException when there is none. */
    public String getTargetName() {
        NDB_RESULT result = mResults.get(mSelectedIndex);
        return result.name1 + result.name2;
    }

    public void selectResult(int item) {
        selectResultAt(item);
    }

    public void selectResultAt(int index) {
        // An out-of-range index is ignored; for example, item 4 of three results keeps the current
        // selection.
        if (index >= 0 && index < mResults.size()) {
            mSelectedIndex = index;
            mSelectedTarget = new SelectedTarget.SearchResult(mResults.get(index));
        }
    }

    /** Keeps only the chosen result. */
    public void confirm() {
        // Needs a selected result, since get on an empty list throws IndexOutOfBoundsException.
        // Afterwards hasMultipleResults is false and nextStep shows only this result.
        NDB_RESULT result = mResults.get(mSelectedIndex);
        mResults = new ArrayList<NDB_RESULT>();
        mResults.add(result);
        mSelectedIndex = 0;
        mSelectedTarget = new SelectedTarget.SearchResult(result);
    }

    /** Drops the offered result and offers the next. */
    public void decline() {
        // Also needs a non-empty list. Removal shifts the next result into the same index; past
        // the end the index wraps, so with three results and index 2, two remain and the index
        // returns to 0. After the last removal, the target is null.
        mResults.remove(mSelectedIndex);
        if (mSelectedIndex >= mResults.size()) {
            mSelectedIndex = 0;
        }
        mSelectedTarget = mResults.isEmpty() ? null : new SelectedTarget.SearchResult(mResults.get(mSelectedIndex));
    }

    public void recordFavorite(FavItemN3 favorite, int poiType) {
        // Both record methods pass the item and its POI type to the history helper built in the
        // constructor on its history database adapter.
        mHistoryHelper.addToHistoryWithType(favorite, poiType);
    }

    public void recordSearchResult(NDB_RESULT result, int poiType) {
        mHistoryHelper.addToHistoryWithType(result, poiType);
    }
}
